/*
 * Routes the three theme actions that getIntentFilter matches. An icon-template change is applied
 * at once in onReceive. Any other action becomes an IThemeSource through getThemeSource and is
 * handed to a LauncherThemeApplyTask, or a failure result is sent back when no source can be
 * built. The icon-template path updates the template, marks every cached icon dirty and, if a
 * Launcher exists, rebuilds the home screen's icons synchronously with the current theme.
 */
package com.dalvono.launcherin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dalvono.cma.Constant;
import com.dalvono.cma.theme.ApkActResource;
import com.dalvono.cma.theme.CLauncherActResource;
import com.dalvono.cma.theme.ExternalActResource;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.IThemeSource;
import com.dalvono.cma.theme.ThemeFactory;
import com.dalvono.cma.theme.ThemeUtil;
import com.dalvono.cma.theme.ZipTheme;

/**
 * The theme actions of Constant, sent by the theme store and by theme packages, received while the
 * home screen runs (the Launcher registers it):
 * <ul>
 * <li>ACTION_THEME_APPLY: the act of a theme package (EXTRA_THEME_PACKAGE, EXTRA_ACT_NAME) or,
 * without a package, the act file at the path EXTRA_ACT_NAME; with EXTRA_LIVE_WALLPAGER only the
 * theme's wallpaper is applied.</li>
 * <li>ACTION_THEME_APPLY_DEFAULT: the default theme of the assets.</li>
 * <li>ACTION_THEME_APPLY_ICON_MAT: an icon template (EXTRA_ICON_MAT, EXTRA_ICON_MASK,
 * EXTRA_ICON_COVER, of the kind EXTRA_ICON_BOOLEAN: "IconId" or "IconSdcard") for the icons.</li>
 * </ul>
 * A theme is applied by LauncherThemeApplyTask, which answers with the result broadcast.
 */
public class ThemeApplyReceiver extends BroadcastReceiver {

    static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Constant.ACTION_THEME_APPLY);
        filter.addAction(Constant.ACTION_THEME_APPLY_DEFAULT);
        filter.addAction(Constant.ACTION_THEME_APPLY_ICON_MAT);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is cast to LauncherApplication, which supplies the icon cache
        // and the running Launcher.
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        // The icon-template action is handled before the source lookup and needs no theme source.
        if (Constant.ACTION_THEME_APPLY_ICON_MAT.equals(intent.getAction())) {
            applyIconTemplate(app, intent);
            return;
        }
        IThemeSource source = getThemeSource(intent);
        if (source == null) {
            // The failure goes back as a broadcast at once, without starting a task.
            ThemeUtil.sendResutlToApk(app, false, "no theme to apply");
            return;
        }
        // Defaults to false when the extra is absent.
        boolean livewallpaper = intent.getBooleanExtra(Constant.EXTRA_LIVE_WALLPAGER, false);
        new LauncherThemeApplyTask(app, livewallpaper).execute(source);
    }

    /**
     * Where the theme of the intent comes from: the default theme, a theme package's act, or an
     * act file; null when the intent names none.
     */
    static IThemeSource getThemeSource(Intent intent) {
        // The default action ignores every extra. Other actions require an act name: with a
        // package it names an act in that package, without one it is taken as a file path. E.g.
        // package and act both set give ApkActResource; an empty package gives
        // ExternalActResource; an empty act gives null whatever the package.
        if (Constant.ACTION_THEME_APPLY_DEFAULT.equals(intent.getAction())) {
            CLauncherActResource source = new CLauncherActResource();
            source.setThemeName(ZipTheme.THEME_DEFAULT);
            return source;
        }
        String packageName = intent.getStringExtra(Constant.EXTRA_THEME_PACKAGE);
        String actName = intent.getStringExtra(Constant.EXTRA_ACT_NAME);
        if (TextUtils.isEmpty(actName)) {
            return null;
        }
        if (!TextUtils.isEmpty(packageName)) {
            ApkActResource source = new ApkActResource();
            source.setApkPkgAndAct(packageName, actName);
            return source;
        }
        ExternalActResource source = new ExternalActResource();
        source.setResourcePath(actName);
        return source;
    }

    /**
     * The icon template is changed and every icon of the home screen is made again in it, the
     * theme staying as it is.
     */
    private static void applyIconTemplate(LauncherApplication app, Intent intent) {
        // A missing kind becomes an empty string; the other three extras pass through as they are,
        // null included.
        String kind = intent.getStringExtra(Constant.EXTRA_ICON_BOOLEAN);
        Utilities.setIconTemplateByCusomized(app, intent.getStringExtra(Constant.EXTRA_ICON_MAT),
                intent.getStringExtra(Constant.EXTRA_ICON_MASK),
                intent.getStringExtra(Constant.EXTRA_ICON_COVER), kind == null ? "" : kind);
        IconCache iconCache = app.getIconCache();
        // The cache is marked before the Launcher check, so this happens even when there is no
        // home screen to update.
        iconCache.setAllIconsDirtyFlagForTheme();
        Launcher launcher = app.getLauncherAct();
        // With no Launcher there is nothing on screen to rebuild.
        if (launcher == null) {
            return;
        }
        // The resource carries the current theme unchanged, so only the icons are redone.
        IThemeApply.ThemeApplyResource resource = new IThemeApply.ThemeApplyResource();
        resource.currentTheme = ThemeFactory.getThemeFactory().getCurrentTheme();
        resource.iconCache = iconCache;
        // Here on the UI thread, the views' updates run at once.
        LauncherThemeApplyTask.applyToHomeScreen(launcher, new IThemeApply.IThemeCallBack() {
            public void updateUI(Runnable task) {
                task.run();
            }
        }, resource);
    }
}
