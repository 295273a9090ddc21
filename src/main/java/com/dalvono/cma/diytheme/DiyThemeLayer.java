/*
 * Launcher item view for the DIY theme entry. A click records a user event and opens a web page in
 * the preferred browser, adding the device identifier, model and app version to the query. Its top
 * compound drawable is the icon, set on inflation and on each theme apply. The icon comes from the
 * current theme when one is enabled and supplies a bitmap; otherwise it is built from the default
 * home icon. A Boolean tag under the layout id records which source was used, so only theme-made
 * bitmaps are recycled.
 */
package com.dalvono.cma.diytheme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calrenor.elegant.util.DiyThemeUtil;
import com.dalvono.cma.statistics.Utilities;
import com.dalvono.cma.theme.ITheme;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.BubbleTextView;
import com.dalvono.launcherin.FastBitmapDrawable;
import com.dalvono.launcherin.ICmaWidgetLayer;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DiyThemeLayer extends BubbleTextView implements ICmaWidgetLayer,
		View.OnClickListener {

	public DiyThemeLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DiyThemeLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiyThemeLayer(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A null callback means the icon is set immediately on this thread.
		setIcon(null);
		setOnClickListener(this);
	}

	@Override
	public void onDeleteFromWorkspace() {
		UmengUtils.UserEvent(mContext, "icon_delete_DIY_themes");
	}

	@Override
	public void onClick(View v) {
		UmengUtils.UserEvent(mContext, "icon_click_DIY_themes");
		openDiyThemeWebSite();
	}
	
   private void openDiyThemeWebSite(){
		String url = "http://m.diytheme.example/?from=liteLauncher";
		String imei = Utilities.getImei(getContext());
		
		// Example: identifier 123 and model Pixel 7 give a query ending with serial=123,
		// model=Pixel+7 and then the version code. An empty identifier or model skips that part,
		// while version is always appended.
		if (!TextUtils.isEmpty(imei)) {
			url = new String(url + "&serial=" + imei);
		}
		
		if (!TextUtils.isEmpty(Build.MODEL)) {
			String model = Build.MODEL;
		
			try {
				model = URLEncoder.encode(model, "UTF-8");
				url = new String(url + "&model=" + model);
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the raw model is appended unencoded.
				url = new String(url + "&model=" + model);
				e.printStackTrace();
			}

		}
		
		String version = Utilities.getVersionCode(getContext());
		
		url = new String(url + "&version=" + version);
		
		// The view's context must be a Launcher, or this cast throws ClassCastException.
		Launcher launcher = (Launcher) getContext();

		Intent i = DiyThemeUtil.getPreferredBrowserIntent(mContext, url);
		launcher.startActivitySafely(i, " start activity for diy theme ");
   }

	@Override
	public void applyTheme(
			IThemeApply.IThemeCallBack callback,
			IThemeApply.ThemeApplyResource applyResource) {
		setIcon(callback);
	}
	
	private void setIcon(IThemeApply.IThemeCallBack callback) {
		FastBitmapDrawable oldBitmapDrawable = null;
		Object tag = getTag(R.layout.widget_diy_theme_layer);
		// 只有上次使用的是主题图标时才回收旧图
		if (tag != null && tag instanceof Boolean && !((Boolean)tag)) {
			oldBitmapDrawable = (FastBitmapDrawable) getCompoundDrawables()[1];
		}
		
		Bitmap newbitmap = null;
		ITheme mTheme = ThemeFactory.getThemeFactory().getCurrentTheme();
		if (mTheme != null && mTheme.isEnable()) {
			newbitmap  = mTheme.getCmaWidgetBitmap("ic_widget_diy_theme");
			if (newbitmap != null) {
				Drawable d = new BitmapDrawable(getResources(),newbitmap);
				newbitmap= com.dalvono.launcherin.Utilities.createIconBitmap(d, getContext(), 0);
			}
		}
		
		// Reached when no theme is enabled or the theme has no ic_widget_diy_theme bitmap; the tag
		// is set to true so the next call does not recycle this bitmap.
		if (newbitmap == null) {
			newbitmap = com.dalvono.launcherin.Utilities.createIconBitmap(getResources().getDrawable(R.drawable.ic_launcher_home), getContext(), 2);
			setTag(R.layout.widget_diy_theme_layer, true);
		} else {
			setTag(R.layout.widget_diy_theme_layer, false);
		}
		
		if (callback != null) {
			final Bitmap newBitmapFinal = newbitmap;
			// Copied into final locals so the runnable can capture them; the swap then happens
			// whenever the callback's updateUI runs it.
			final FastBitmapDrawable oldDrawable = oldBitmapDrawable;
			callback.updateUI(new Runnable() {
				
				@Override
				public void run() {
					useNewBitmapAndRecycleOldBitmap(oldDrawable, newBitmapFinal);
				}
			});
		} else {
			useNewBitmapAndRecycleOldBitmap(oldBitmapDrawable, newbitmap);
		}
	}

	@Override
	public void onLauncherUiLoaded() {

	}

	@Override
	public void onScreenOn() {

	}

	@Override
	public void onScreenOff() {

	}

	@Override
	public boolean isNotifyPageChange() {
		return false;
	}

	@Override
	public void onPageVisible(int screenVisible, int realPage) {

	}

	@Override
	public void onPageInvisible(int screenVisible, int realPage) {

	}
	
	private void useNewBitmapAndRecycleOldBitmap(FastBitmapDrawable old, Bitmap newbitmap) {
		// The new drawable is installed before the old bitmap is recycled, so the view no longer
		// holds the old bitmap when it is recycled.
		setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(newbitmap), null, null);
		if (old != null) {
			Bitmap oldBtimap = old.getBitmap();
			if (oldBtimap != null && !oldBtimap.isRecycled()) {
				oldBtimap.recycle();
			}
		}
	}

	@Override
	public TextView getInnerTextViewForDockbar() {
		return (TextView) findViewById(R.id.cm_name);
	}

	@Override
	public boolean isPersistForDockbar() {
		return true;
	}


}
