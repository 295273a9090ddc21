/*
 * Dialog that shows a PrivacyView and registers itself as its callback; among the callback
 * methods, only setClick acts, and it dismisses the dialog. Like CleanMemoryDialog, it fades out
 * the children of the background's child groups on start and fades them back on stop. On KitKat or
 * later with a navigation bar, privacy_cover_view is padded at the bottom by the bar height.
 * initViewMode needs the constructor to have bound mView first.
 */
package com.dalvono.launcherin.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.launcherin.ApplicationInfo;
import com.dalvono.launcherin.PrivacyView;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.menu.bitmapfun.Utils;

import java.util.ArrayList;

public class PrivacyDialog extends Dialog implements PrivacyView.PrivacyCallback{
	private PrivacyView mView;

	@Override
	public void hiddenPrivacyView() {
	}

	@Override
	public void startActivitySafly(ApplicationInfo info) {
	}

	@Override
	public void privacyResult(ArrayList<ApplicationInfo> defaultHidden, ArrayList<ApplicationInfo> chose) {
	}
	
	public PrivacyDialog(Context context, ViewGroup background) {
		super(context, R.style.privacy_dialog);
		setContentView(R.layout.privacy_content);
		mView = (PrivacyView) findViewById(R.id.base);
		mView.setPrivacyCallback(this);
		this.background = background;
		if(Utils.hasKitkat() && DownloadApkUtils.hasNavigationBar()) {
			findViewById(R.id.privacy_cover_view).setPadding(0, 0, 0, DownloadApkUtils.getNavigationBarHeight(context));
		}
	}
	
	/**
	 * Must be non-null; it is read on every start and stop.
	 */
	private ViewGroup background;
	@Override
	protected void onStart() {
		super.onStart();
		setBgVisibility(View.INVISIBLE);
	}
	
	/**
	 * Animates only the second level of the background's children; View.VISIBLE fades them in, and
	 * any other value fades them out.
	 */
	private void setBgVisibility(int visibility) {
		for(int i = 0 ; i < background.getChildCount() ; i ++) {
			View child = background.getChildAt(i);
			if(child instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) child;
				for(int j = 0 ; j < viewGroup.getChildCount() ; j++) {
					DownloadApkUtils.startAlphaAnim(getContext(), viewGroup.getChildAt(j), visibility == View.VISIBLE);
				}
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		setBgVisibility(View.VISIBLE);
	}
	
	public void initViewMode(){
		// view-only privacy mode
		mView.setMode(mView.MODE_MODIFY_PASSWORD);
	}
	
	@Override
	public void setClick() {
		PrivacyDialog.this.dismiss();
	}
}
