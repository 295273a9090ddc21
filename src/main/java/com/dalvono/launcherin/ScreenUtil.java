/*
 * Stores the launcher's page count and home page index in the screen_setting preferences, opened
 * with MODE_MULTI_PROCESS so other processes reread the file. Getters treat a missing or negative
 * value as unset and return the defaults, 3 pages and page 1. Setters commit synchronously.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.content.SharedPreferences;

public final class ScreenUtil {

    public static final String SHAREDPREFERENCE_NAME = "screen_setting";

    public static final int DEFAULT_SCREEN_COUNT = 3;//默认屏幕数量
    public static final int DEFAULT_DEFAULT_SCREEN = 1;//默认主屏

    public static final String SPF_SCREEN_COUNT = "screen_count";//保存用户设置的屏幕数量
    public static final String SPF_DEFAULT_SCREEN = "default_screen";//保存用户设置的主屏

    private static final int PREFS_MODE = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;

    private ScreenUtil() {
    }

    public static void saveDefaultScreen(final Context context, final int defaultScreen) {
        SharedPreferences spf = context.getSharedPreferences(SHAREDPREFERENCE_NAME, PREFS_MODE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(SPF_DEFAULT_SCREEN, defaultScreen);
        editor.commit();
    }

    public static int getDefaultScreen(final Context context) {
        SharedPreferences spf = context.getSharedPreferences(SHAREDPREFERENCE_NAME, PREFS_MODE);
        int spfDefaultScreen = spf.getInt(SPF_DEFAULT_SCREEN, -1);
        // -1 marks a missing key, and any negative stored value is replaced as well, e.g. a stored
        // -3 returns 1.
        if (spfDefaultScreen < 0) {
            spfDefaultScreen = DEFAULT_DEFAULT_SCREEN;
        }
        return spfDefaultScreen;
    }

    public static void saveScreenCount(final Context context, final int screenCount) {
        SharedPreferences spf = context.getSharedPreferences(SHAREDPREFERENCE_NAME, PREFS_MODE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(SPF_SCREEN_COUNT, screenCount);
        editor.commit();
    }

    public static int getScreenCount(final Context context) {
        SharedPreferences spf = context.getSharedPreferences(SHAREDPREFERENCE_NAME, PREFS_MODE);
        // Same rule as getDefaultScreen: a missing or negative count returns 3.
        int spfScreenCount = spf.getInt(SPF_SCREEN_COUNT, -1);
        if (spfScreenCount < 0) {
            spfScreenCount = DEFAULT_SCREEN_COUNT;
        }
        return spfScreenCount;
    }

    /**
     * Writes 5 pages and home page 2 only where no non-negative value is stored, so saved settings
     * are kept; it has to run before the getters for these to replace their 3 and 1 defaults.
     */
    public static void setDefaultScreenCountBeforeV56(final Context context) {
        SharedPreferences spf = context.getSharedPreferences(SHAREDPREFERENCE_NAME, PREFS_MODE);
        int screenCount = spf.getInt(SPF_SCREEN_COUNT, -1);
        if (screenCount < 0) {
            SharedPreferences.Editor edit = spf.edit();
            edit.putInt(SPF_SCREEN_COUNT, 5);
            edit.commit();
        }
        int spfDefaultScreen = spf.getInt(SPF_DEFAULT_SCREEN, -1);
        if (spfDefaultScreen < 0) {
            SharedPreferences.Editor edit = spf.edit();
            edit.putInt(SPF_DEFAULT_SCREEN, 2);
            edit.commit();
        }
    }

}
