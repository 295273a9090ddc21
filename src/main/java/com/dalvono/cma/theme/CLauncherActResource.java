/*
 * Names a theme archive bundled in this app's own assets, opened as the theme name plus the .act
 * suffix. Only the name is saved, along with a type flag for ThemeFactory.
 */
package com.dalvono.cma.theme;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;

/**
 * clauncher content中的act
 */
public class CLauncherActResource extends ZipResource {
	private final String DEFAULT_CLAUNCHER_THEME_NAME = "theme_default";
	private final String KEY_CLAUNCHER_THEME_NAME = "key_clauncher_theme_name";

	protected static final String FLAG_FOR_SPF = "CLauncherActResource";

	String mThemeName;

	@Override
	public InputStream getResourceInput(Context app) {
		try {
			// For example, the default name theme_default opens the asset theme_default.act; a
			// missing asset returns null.
			mIs = app.getResources().getAssets()
					.open(mThemeName + Config.THEME_ZIP_FILE_SUB);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return mIs;
	}

	public String getThemeName() {
		return mThemeName;
	}

	@Override
	public void initFromSharedPreferences(SharedPreferences spf) {
		// Falls back to theme_default when no name was saved, so a loaded source always has a name
		// to open.
		mThemeName = spf.getString(KEY_CLAUNCHER_THEME_NAME,
				DEFAULT_CLAUNCHER_THEME_NAME);
	}

	@Override
	public void saveToSharedPreferences(SharedPreferences.Editor editor) {
		editor.putString(Config.SPF_THEME_RESOURCE_TYPE_NAME, FLAG_FOR_SPF);
		editor.putString(KEY_CLAUNCHER_THEME_NAME, mThemeName);
	}

	/**
	 * 设置theme名字
	 * @param name
	 */
	public void setThemeName(String name) {
		mThemeName = name;
	}
}
