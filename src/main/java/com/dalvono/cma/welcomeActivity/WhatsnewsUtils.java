/*
 * Decides from the stored and installed version codes whether the what's-new pages are due,
 * records that they were seen, and reads picture sizes without loading the pictures.
 * BasePreference is initialized with the context before every use of its instance.
 */
package com.dalvono.cma.welcomeActivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.dalvono.cma.BasePreference;

/**
 * When the what's-new pages show, and the picture sizes their pages fit to the screen.
 */
public final class WhatsnewsUtils {

	private WhatsnewsUtils() {
	}

	/**
	 * The size in pixels of a drawable's picture, read without decoding its pixels.
	 */
	public static Point getBitmapWidthAndHeight(Resources res, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
		// filled.
		BitmapFactory.decodeResource(res, resId, opts);
		return new Point(opts.outWidth, opts.outHeight);
	}

	/**
	 * The pages show once for each installed version: after an install or an upgrade, until they
	 * were seen with that version (the version code they were last seen with is kept in
	 * BasePreference).
	 */
	public static boolean isNeedShowWhatsnews(Context context) {
		BasePreference.initialize(context);
		// Any difference counts, a downgrade too.
		return BasePreference.getInstance().getCurrentVersionCode() != getVersionCode(context);
	}

	/**
	 * The pages were seen with the installed version; the version they were seen with before
	 * becomes the old one.
	 */
	public static void setWhatsnewsShown(Context context) {
		BasePreference.initialize(context);
		BasePreference prefs = BasePreference.getInstance();
		// The stored current code becomes the old one and the installed code becomes current, so
		// isNeedShowWhatsnews is false until the version code changes.
		prefs.setOldVersionCode(prefs.getCurrentVersionCode(), getVersionCode(context));
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Zero is then compared like any other code.
			return 0;
		}
	}
}
