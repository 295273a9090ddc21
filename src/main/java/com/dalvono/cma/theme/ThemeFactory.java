/*
 * Keeps the single current ITheme for the process and rebuilds it from the spf_theme preferences.
 * getTheme reads the saved source-type flag, creates the matching source by reflection and lets
 * the source load its own fields. With no flag, it reads the older name keys, builds a source from
 * them and saves that source back in the newer format. initCurrentTheme and checkAndChangeTheme
 * store the rebuilt theme as current, while getDummyTheme builds one at screen density without
 * storing it.
 */
package com.dalvono.cma.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalvono.launcherin.LauncherApplication;

/**
 * 描述主题工厂类,设计为单例模式
 */
public class ThemeFactory {

	/**
	 * Created when the class loads, so getThemeFactory always returns the same instance.
	 */
	private static ThemeFactory sThemeFactory = new ThemeFactory();
	/**
	 * Null until initCurrentTheme or checkAndChangeTheme runs; getCurrentTheme returns it as it
	 * is.
	 */
	private ITheme mTheme;

	public static ThemeFactory getThemeFactory() {
		return sThemeFactory;
	}

	private ThemeFactory() {

	}

	/**
	 * 初始化当前主题
	 * 
	 * @param application
	 */
	public ITheme initCurrentTheme(LauncherApplication application) {
		int dpi = application.getIconCache().getIconDpi();
		sThemeFactory.mTheme = getTheme(application, dpi);

		return sThemeFactory.mTheme;
	}

	/**
	 * 获取当前主题
	 * 
	 * @return
	 */
	public ITheme getCurrentTheme() {
		return sThemeFactory.mTheme;
	}

	/**
	 * 获得主题资源类
	 * 
	 * @param className
	 * @return
	 */
	private static Class getThemeResourceClass(String className) {
		// Each branch accepts three spellings, compared ignoring case; any other name throws a
		// RuntimeException, which getTheme does not catch.
		Class themeResourceClass = null;

		if (className.equalsIgnoreCase("CLauncherActResource")
				|| className
						.equalsIgnoreCase("com.dalvono.cma.theme.c")
				|| className
						.equalsIgnoreCase("com.dalvono.cma.theme.CLauncherActResource")) {
			themeResourceClass = CLauncherActResource.class;
		} else if (className.equalsIgnoreCase("ApkActResource")
				|| className
						.equalsIgnoreCase("com.dalvono.cma.theme.b")
				|| className
						.equalsIgnoreCase("com.dalvono.cma.theme.ApkActResource")) {
			themeResourceClass = ApkActResource.class;
		} else if (className.equalsIgnoreCase("ExternalActResource")
				|| className
						.equalsIgnoreCase("com.dalvono.cma.theme.e")
				|| className
						.equalsIgnoreCase("com.dalvono.cma.theme.ExternalActResource")) {
			themeResourceClass = ExternalActResource.class;
		} else {
			throw new RuntimeException("   invalid theme resource name ");
		}

		return themeResourceClass;
	}

	/**
	 * 获得主题
	 * 
	 * @param context
	 * @param density
	 * @return
	 */
	private static ITheme getTheme(LauncherApplication context, int density) {
		// MODE_MULTI_PROCESS makes the platform reread the file so that writes from other
		// processes are seen.
		SharedPreferences spfTheme = context.getSharedPreferences(
				Config.SPF_THEME, Context.MODE_PRIVATE
						| Context.MODE_MULTI_PROCESS);

		ITheme theme = null;

		String themeResourceClassName = spfTheme.getString(
				Config.SPF_THEME_RESOURCE_TYPE_NAME, null);

		if (!TextUtils.isEmpty(themeResourceClassName)) { // 按资源类型名保存的配置
			try {
				Class themeResourceClass = getThemeResourceClass(themeResourceClassName);
				// If instantiation fails, the error is printed and theme stays null, so this
				// method can return null.
				IThemeSource source = (IThemeSource) themeResourceClass
						.newInstance();
				source.initFromSharedPreferences(spfTheme);
				theme = new ZipTheme(context, density);
				theme.setThemeSource(source);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else { // 旧格式的配置,转换成新方式保存
			String themeName = spfTheme.getString(
					Config.SPF_THEME_NAME, null);
			// Neither format has a saved theme, so the default theme is used and nothing is
			// written.
			if (TextUtils.isEmpty(themeName)) { // 没有设置主题
				theme = new DefaultTheme(context, density);
			} else {
				theme = new ZipTheme(context, density);

				String isClauncherAct = spfTheme.getString(
						Config.SPF_THEME_IS_CLAUNCHER_ACT, null);

				IThemeSource resource = null;
				// Boolean.parseBoolean is true only for the text true, ignoring case; null or any
				// other value picks an external file, with the old theme name used as its path.
				if (Boolean.parseBoolean(isClauncherAct)) { // 是clauncherAct主题
					resource = new CLauncherActResource();
					((CLauncherActResource) resource).setThemeName(themeName);
				} else {
					resource = new ExternalActResource();
					((ExternalActResource) resource)
							.setResourcePath(themeName);
				}

				theme.setThemeSource(resource);

				SharedPreferences.Editor editor = spfTheme.edit();
				// Writing the type flag makes the next call take the newer-format branch; the
				// older keys are left as they are.
				resource.saveToSharedPreferences(editor);
				// 立即同步提交
				editor.commit();
			}
		}

		return theme;
	}

	/**
	 * 根据配置文件拿取一个主题
	 * 
	 * @param context
	 * @return
	 */
	public ITheme getDummyTheme(LauncherApplication context) {

		// Uses the screen density instead of the icon cache's icon dpi, and leaves the current
		// theme unchanged.
		int density = context.getResources().getDisplayMetrics().densityDpi;

		return getTheme(context, density);
	}

	public ITheme checkAndChangeTheme(LauncherApplication context) {
		// Replaces the current theme with one rebuilt from the preferences and returns it.
		return sThemeFactory.mTheme = getTheme(context, context.getIconCache()
				.getIconDpi());
	}
}
