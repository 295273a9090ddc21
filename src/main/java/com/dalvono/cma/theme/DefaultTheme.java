/*
 * Stands for the state with no theme applied: it has no source, ignores any source handed to it,
 * shows icon text in white, and turns off both mask-all and smart palette, while the other methods
 * keep ThemeAdapter's empty defaults.
 */
package com.dalvono.cma.theme;

import android.graphics.Color;

import com.dalvono.launcherin.LauncherApplication;

public class DefaultTheme extends ThemeAdapter {
	public DefaultTheme(LauncherApplication context, int iconDpi) {
		super(context, iconDpi);
	}

	/**
	 * 默认主题直接返回null
	 */
	@Override
	public IThemeSource getThemeSource() {
		return null;
	}

	@Override
	public void setThemeSource(IThemeSource resource) {

	}

	@Override
	public int getIconFontColor() {
		return Color.WHITE;
	}

	@Override
	public boolean getMaskAllEnable() {
		return false;
	}

	@Override
	public boolean getSmartPalletEnable() {
		return false;
	}
}
