package com.dalvono.cma.theme;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalvono.launcherin.LauncherApplication;

/**
 * Gives most ITheme methods an empty default (not enabled, no wallpaper, null bitmaps) so
 * subclasses override only what they support. It also stores the application and icon density for
 * them.
 */
public abstract class ThemeAdapter implements ITheme {

	LauncherApplication mAppcontext;
	int mIconDpi;

	public ThemeAdapter(LauncherApplication context, int iconDpi) {
		this.mAppcontext = context;
		this.mIconDpi = iconDpi;
	}

	@Override
	public boolean isEnable() {
		return false;
	}

	@Override
	public Bitmap getAppBitmap(String component, String cls) {
		return null;
	}

	@Override
	public boolean applyWallpaper(Context app) {
		return false;
	}

	@Override
	public Bitmap getDockBitmap(String name) {
		return null;
	}

	@Override
	public Bitmap getCmaWidgetBitmap(String componentName) {
		return null;
	}

	@Override
	public Bitmap getMatBitmap(int index) {
		return null;
	}
	
	@Override
	public Bitmap getDefaultMatBitmap() {
		// Both default bitmaps go through getMatBitmap with reserved negative indexes, -1 for mat
		// and -2 for mask, so a subclass that overrides getMatBitmap supplies them too.
		return getMatBitmap(DEFAULT_MAT_INDEX);
	}
	
	@Override
	public Bitmap getDefaultMaskBitmap() {
		return getMatBitmap(DEFAULT_MASK_INDEX);
	}

	@Override
	public boolean isClauncherAct() {
		return false;
	}

	@Override
	public Bitmap getAppBitmap(String code) {
		return null;
	}
	
	@Override
	public Bitmap getDefaultCoverBitmap() {
		// Unlike mat and mask, the cover default does not go through getMatBitmap, so a subclass
		// has to override this method itself.
		return null;
	}
}
