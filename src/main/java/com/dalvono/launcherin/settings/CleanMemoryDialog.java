/*
 * Dialog that shows a SelectAppList inside its base frame. While the dialog is started, the
 * children of each child group of the given background fade out, and they fade back in when the
 * dialog stops. On KitKat or later with a navigation bar, the list gets extra bottom padding equal
 * to the bar height.
 */
package com.dalvono.launcherin.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.launcherin.R;
import com.dalvono.launcherin.SelectAppList;
import com.dalvono.launcherin.menu.bitmapfun.Utils;

public class CleanMemoryDialog extends Dialog {
	FrameLayout mView;

	public CleanMemoryDialog(Context context, SelectAppList viewList, ViewGroup background) {
		super(context, R.style.privacy_dialog);
		getWindow().setContentView(R.layout.clean_memory_white_list);
		mView = (FrameLayout) findViewById(R.id.base);
		if(Utils.hasKitkat() && DownloadApkUtils.hasNavigationBar()) {
			viewList.setPadding(viewList.getPaddingLeft(), viewList.getPaddingTop(), viewList.getPaddingRight(),
					viewList.getPaddingBottom() + DownloadApkUtils.getNavigationBarHeight(context));
		}
		mView.addView(viewList);
		this.background = background;
	}

	/**
	 * Must be non-null; it is set in the constructor and read on every start and stop.
	 */
	private ViewGroup background;
	@Override
	protected void onStart() {
		super.onStart();
		setBgVisibility(View.INVISIBLE);
	}

	/**
	 * Goes exactly two levels down: only children of the background's ViewGroup children are
	 * animated, and direct children that are not groups are skipped. Only View.VISIBLE fades views
	 * in; any other value fades them out.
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
}
