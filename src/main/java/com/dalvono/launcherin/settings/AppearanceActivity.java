/*
 * Settings screen for the launcher's appearance that toggles drawer background blur and wallpaper
 * scrolling, shows the name of the current page effect, and opens AdvancedActivity to change that
 * effect. onCreate inflates the layout, then initViews binds the views, loads the stored toggles
 * into the checkboxes and reads two parallel effect arrays that updateHint uses to turn the stored
 * effect key into its label. updateHint runs again on every onResume, so the label is refreshed
 * after returning from AdvancedActivity. A "new function" badge on two row titles is shown while a
 * preference flag is set, and onResume clears that flag and removes the badges a second later.
 */
package com.dalvono.launcherin.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.CmaActivity;
import com.dalvono.launcherin.PageEffectFactory;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.WallPaperBlurManager;

public class AppearanceActivity extends CmaActivity implements View.OnClickListener{
	/**
	 * Effect keys as stored in preferences; index i matches the label at EFFECTS_VALUE[i]. Both
	 * arrays are filled in initViews.
	 */
	private String[] EFFECTS_KEY;
	private String[] EFFECTS_VALUE;
	private CheckBox mBlurCheckBox;
	private CheckBox mParticleCheckBox;
	private CheckBox mScrollCheckBox;
	private RelativeLayout mBlurView;
	private RelativeLayout mEffectView;
	private RelativeLayout mParticleView;
	private RelativeLayout mScrollView;
	private TextView mHint;
	private final String SHARE_KEY_EFFECTS_SETTINGS = "effects_settings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadApkUtils.screenNoLimit(this);
		setContentView(R.layout.appearance_setting);
		initViews();
		updateHint();
		changeAdvancedContent(getIntent());
	}

	/**
	 * Must run before updateHint, since it sets mHint and both effect arrays; the checkbox states
	 * come from the stored preferences, not from saved instance state.
	 */
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.folder_name_personalization);

		ImageView menuView = (ImageView) findViewById(R.id.btn_left);
		mHint = (TextView) findViewById(R.id.effect_hint);
		mBlurView = (RelativeLayout) findViewById(R.id.appearance_blur);
		mEffectView = (RelativeLayout) findViewById(R.id.appearance_effect);
		mScrollView = (RelativeLayout) findViewById(R.id.wallpaper_scroll);
		mParticleView = (RelativeLayout) findViewById(R.id.particle_layout);
		mParticleView.setVisibility(View.GONE);
		mBlurCheckBox = (CheckBox) findViewById(R.id.blur_widget);
		mScrollCheckBox = (CheckBox) findViewById(R.id.wall_paper_scroll_checkbox);
		mParticleCheckBox = (CheckBox) findViewById(R.id.particle_checkbox);
		boolean isChecked = BasePreference.getInstance().getDrawerBackgroundBlurEnabled();
		mBlurCheckBox.setChecked(isChecked);
		isChecked = BasePreference.getInstance().getWallpaperScrollEnabled();
		mScrollCheckBox.setChecked(isChecked);

		menuView.setOnClickListener(this);
		mBlurView.setOnClickListener(this);
		mEffectView.setOnClickListener(this);
		mScrollView.setOnClickListener(this);
		mParticleView.setOnClickListener(this);
		EFFECTS_KEY = getResources().getStringArray(R.array.effects_settings_value);
		EFFECTS_VALUE = getResources().getStringArray(R.array.effects_settings_list);

		initNewFunctionTip();
	}

	/**
	 * Puts the badge on the right of the particle and wallpaper-scroll titles only while the tip
	 * flag is set; it is cleared later by invisibleNewFunctionTip.
	 */
	private void initNewFunctionTip() {
		boolean tip = BasePreference.getInstance().getIndividuationTipEnable();
		if(tip) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_new_function_tip);

			TextView particleTitle = (TextView) findViewById(R.id.particle_title);
			setNewSettingTip(particleTitle, drawable);

			TextView scrollTitle = (TextView) findViewById(R.id.wallpaper_scroll_title);
			setNewSettingTip(scrollTitle, drawable);
		}
	}
	
	/**
	 * Clears the flag at once so later resumes skip this, but removes the badges only after 1000
	 * ms. On the first visit, onCreate shows the badge and the following onResume hides it about
	 * one second later.
	 */
	private void invisibleNewFunctionTip() {
		boolean tip = BasePreference.getInstance().getIndividuationTipEnable();
		if(tip) {
			BasePreference.getInstance().setIndividuationTipEnable(false);
			mBlurView.postDelayed(new Runnable() {

				@Override
				public void run() {
					TextView particleTitle = (TextView) findViewById(R.id.particle_title);
					setNewSettingTip(particleTitle, null);

					TextView scrollTitle = (TextView) findViewById(R.id.wallpaper_scroll_title);
					setNewSettingTip(scrollTitle, null);
				}
			}, 1000);
		}
	}

	/**
	 * setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
	 * intrinsic size first; passing null removes the right drawable, and the left, top and bottom
	 * slots are always set to null.
	 */
	private void setNewSettingTip(TextView view, Drawable drawable) {
		if(drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		view.setCompoundDrawables(null, null, drawable, null);
	}

	private void changeAdvancedContent(Intent data) {
		changeBackground(data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateHint();
		invisibleNewFunctionTip();
	}

	/**
	 * Looks up the stored effect key, with PageEffectFactory's default for the key array as the
	 * fallback, then shows the label at the same index. For example, a stored key equal to
	 * EFFECTS_KEY[2] shows EFFECTS_VALUE[2]; a key matching no entry leaves the hint empty. The
	 * mHint check skips the lookup if the views are not bound yet.
	 */
	private void updateHint() {
		if (mHint != null) {
			String value = BasePreference.getInstance().getEffectValue(PageEffectFactory.getDefaultEffect(EFFECTS_KEY));
			String hint = "";
			int length = EFFECTS_KEY.length;
			for (int i = 0; i < length; i++) {
				if (value.equals(EFFECTS_KEY[i])){
					hint = EFFECTS_VALUE[i];
					break;
				}
			}
			mHint.setText(hint);
		}
	}

	/**
	 * Uses the drawable from WallPaperBlurManager as the background of the desktop view.
	 */
	private void changeBackground(Intent data) {
		findViewById(R.id.desktop).setBackgroundDrawable(WallPaperBlurManager.getDrawable(this));
	}

	void loadClass(Class<?> activity) {
		Intent intent = new Intent();
		loadClass(activity, intent);
	}

	/**
	 * Makes the intent explicit for the given activity class while keeping any extras already put
	 * on it.
	 */
	void loadClass(Class<?> activity, Intent intent) {
		intent.setClass(this, activity);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.appearance_blur:
			boolean checked = !mBlurCheckBox.isChecked();
			mBlurCheckBox.setChecked(checked);
			BasePreference.getInstance().setDrawerBackgroundBlurEnabled(checked);
			if (checked){
				UmengUtils.UserEvent(getBaseContext(), "desktop_settings_set_drawer_bg_blur_on");
			} else {
				UmengUtils.UserEvent(getBaseContext(), "desktop_settings_set_drawer_bg_blur_off");
			}
			break;
		case R.id.wallpaper_scroll:
			boolean isChecked = !mScrollCheckBox.isChecked();
			mScrollCheckBox.setChecked(isChecked);
			BasePreference.getInstance().setWallpaperScrollEnabled(isChecked);
			if (isChecked){
				UmengUtils.UserEvent(getBaseContext(), "desktop_settings_set_wallpaper_scroll_on");
			} else {
				UmengUtils.UserEvent(getBaseContext(), "desktop_settings_set_wallpaper_scroll_off");
			}
			break;
		case R.id.particle_layout:
			break;
		case R.id.appearance_effect:
			UmengUtils.UserEvent(this, "desktop_settings_style");
			Intent intent = new Intent();
			// item id of the page effect settings in AdvancedActivity
			intent.putExtra("advanced_item", AdvancedActivity.ADVANCED_EFFECTS);
			// On return, onResume runs updateHint again, so the hint shows any effect chosen
			// there.
			loadClass(AdvancedActivity.class, intent);
			break;
		}
	}
}
