/*
 * Carries the shared ThemeApplyAsyncTask into the running home screen. onPreExecute tells widget
 * layers that are apply-theme listeners that a theme is starting, and applyTheme passes the
 * prepared resources to every cell layout of the pages and dock and to the drawer. onPostExecute
 * reports the result, broadcasts on success and tells the same layers the theme is done. Each step
 * fetches the launcher again and is skipped when none is running.
 */
package com.dalvono.launcherin;

import android.content.Intent;

import com.dalvono.cma.theme.IApplyThemeListener;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.theme.ThemeApplyAsyncTask;
import com.dalvono.cma.theme.ThemeUnzipResult;
import com.dalvono.cma.theme.ThemeUtil;

/**
 * Applies a theme on the home screen: ThemeApplyAsyncTask unzips it and makes it the current theme
 * (icons, wallpaper); this hands the new theme to every themed part of the running home screen
 * (the items of the pages and the dock with their folders and widgets, the drawer), then sends the
 * result broadcast and, after a change, "action_theme_changed" (the clock widgets recolour).
 * Created and executed on the UI thread.
 */
public class LauncherThemeApplyTask extends ThemeApplyAsyncTask {
    /** Sent after a theme was applied; the clock widgets take its colours. */
    static final String ACTION_THEME_CHANGED = "action_theme_changed";

    private final LauncherApplication mApp;

    public LauncherThemeApplyTask(LauncherApplication app, boolean livewallpaper) {
        super(app, livewallpaper);
        mApp = app;
    }

    @Override
    protected void onPreExecute() {
        // Only layers implementing IApplyThemeListener are told; onPostExecute applies the same
        // filter, so each start is paired with a finish.
        Launcher launcher = mApp.getLauncherAct();
        if (launcher != null) {
            for (ICmaWidgetLayer layer : launcher.getWorkspace().getCmaWidgetLayers()) {
                if (layer instanceof IApplyThemeListener) {
                    ((IApplyThemeListener) layer).onStartApplyTheme();
                }
            }
        }
    }

    @Override
    protected void applyTheme(IThemeApply.ThemeApplyResource applyResource) {
        Launcher launcher = mApp.getLauncherAct();
        if (launcher != null) {
            // Without a launcher nothing on screen is themed, but onPostExecute still reports the
            // result.
            applyToHomeScreen(launcher, this, applyResource);
        }
    }

    /**
     * The items of the pages and the dock (their folders and widgets) and the drawer take the
     * theme; their view changes go through the callback.
     */
    static void applyToHomeScreen(Launcher launcher, IThemeApply.IThemeCallBack callback,
            IThemeApply.ThemeApplyResource resource) {
        for (CellLayoutChildren children : launcher.getWorkspace()
                .getWorkspaceAndHotseatCellLayoutChildren()) {
            children.applyTheme(callback, resource);
        }
        // When the drawer host does not exist, only the pages and the dock are themed.
        if (launcher.mAppsCustomizeTabHost != null) {
            launcher.mAppsCustomizeTabHost.applyTheme(callback, resource);
        }
    }

    @Override
    protected void onPostExecute(ThemeUnzipResult result) {
        // The result is reported first. The change broadcast follows only on success and is
        // limited to this package.
        ThemeUtil.sendResutlToApk(mApp, result.mSuccess, result.mException);
        if (result.mSuccess) {
            mApp.sendBroadcast(new Intent(ACTION_THEME_CHANGED).setPackage(mApp.getPackageName()));
        }
        Launcher launcher = mApp.getLauncherAct();
        if (launcher != null) {
            for (ICmaWidgetLayer layer : launcher.getWorkspace().getCmaWidgetLayers()) {
                if (layer instanceof IApplyThemeListener) {
                    ((IApplyThemeListener) layer).onFinishApplyTheme();
                }
            }
        }
    }
}
