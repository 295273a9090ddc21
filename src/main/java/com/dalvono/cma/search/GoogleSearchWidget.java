/*
 * A launcher workspace widget with a search button and, when the system can handle voice search, a
 * voice button. The constructor casts its context to Launcher, so it must be inflated with the
 * launcher activity. Click listeners are attached only in onLauncherUiLoaded, so taps before that
 * callback do nothing. Each click records a statistic and an analytics event, then routes by view
 * id: search goes to the launcher's search request, and voice starts a WEB_SEARCH intent. Most
 * page, screen and theme callbacks are left empty.
 */
package com.dalvono.cma.search;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvono.cma.statistics.StatisticsItems;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.ICmaWidgetLayer;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;

public class GoogleSearchWidget extends LinearLayout implements View.OnClickListener,
		ICmaWidgetLayer {

	private Launcher mLauncher;

	public GoogleSearchWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Throws ClassCastException if the inflating context is not a Launcher.
		mLauncher = (Launcher) context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onLauncherUiLoaded() {
		
		initSearchButton();
	}

	@Override
	public boolean isNotifyPageChange() {
		return false;
	}

	@Override
	public void onPageVisible(int currentWorkspacePage, int page) {
		
	}

	@Override
	public void onPageInvisible(int currentWorkspacePage, int page) {
		
	}

	@Override
	public void onScreenOn() {
		
	}

	@Override
	public void onScreenOff() {
		
	}

	@Override
	public boolean isPersistForDockbar() {
		return false;
	}

	@Override
	public TextView getInnerTextViewForDockbar() {
		return (TextView) findViewById(R.id.cm_name);
	}

	@Override
	public void onClick(View v) {
		// Both counters fire for every handled click, voice clicks included, before the id switch.
		StatisticsItems.STAT_3005.plus(1);

		UmengUtils.UserEvent(mContext, "widget_click_search");
		// Each container and its inner button are both registered, so a tap on either one reaches
		// the same action.
		switch (v.getId()) {
		case R.id.search_button_container:
		case R.id.search_button:
			onClickSearchButton(v);
			break;
		case R.id.voice_button_container:
		case R.id.voice_button:
			onClickVoiceButton(v);
			break;
		}
	}

	private void onClickSearchButton(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		mLauncher.onSearchRequested();
	}

	private void onClickVoiceButton(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		Intent intent = new Intent("android.speech.action.WEB_SEARCH");
		// NEW_TASK lets the voice activity start in its own task, and EXCLUDE_FROM_RECENTS keeps
		// that task out of the recent apps list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// The intent is also passed as the second argument to startActivitySafely.
		mLauncher.startActivitySafely(intent, intent);
	}

	private void initSearchButton() {

		View searchButtonContainer = findViewById(R.id.search_button_container);
		ImageView searchButton = (ImageView) findViewById(R.id.search_button);
		searchButtonContainer.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		View voiceButtonContainer = findViewById(R.id.voice_button_container);
		View voiceButton = findViewById(R.id.voice_button);
		Intent intent = new Intent("android.speech.action.WEB_SEARCH");
		// resolveActivity returns null when no installed activity handles the WEB_SEARCH action.
		ComponentName activityName = intent.resolveActivity(mLauncher
				.getPackageManager());
		// hide the voice buttons when no activity handles voice search
		if (activityName == null) {
			voiceButtonContainer.setVisibility(View.GONE);
			voiceButton.setVisibility(View.GONE);
		} else {
			voiceButtonContainer.setOnClickListener(this);
			voiceButton.setOnClickListener(this);
		}
	}

	@SuppressLint("NewApi")
	public static boolean isGoogleSearchEnable(Context context) {
		SearchManager searchManager = (SearchManager) context
				.getSystemService(Context.SEARCH_SERVICE);
		// 当前系统未提供搜索组件返回null.
		return searchManager.getGlobalSearchActivity() != null;
	}

	@Override
	public void applyTheme(IThemeApply.IThemeCallBack callback,
			IThemeApply.ThemeApplyResource mCurrentResource) {

	}

	@Override
	public void onDeleteFromWorkspace() {
		// Removing the widget from the workspace logs only an analytics event.
		UmengUtils.UserEvent(mContext, "widget_delete_search");
	}
}
