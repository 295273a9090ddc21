package com.dalvono.cma.theme;

/**
 * Carries the outcome of unpacking a theme; ThemeApplyAsyncTask checks mSuccess to choose between
 * applying the theme and restoring the previous one.
 */
public class ThemeUnzipResult {
	public boolean mSuccess;
	public String mException;
	public String mParticleResPath;
	public String mThemeName;
}
