/*
 * Applies a theme source off the UI thread. doInBackground unpacks the source, then either sets a
 * live wallpaper or switches the current theme, refreshes the icons and hands the result to the
 * subclass's applyTheme. If unpacking fails, it unpacks the previous theme's source again and
 * re-applies that theme. UI work passed to updateUI is published as progress and runs in
 * onProgressUpdate on the UI thread, so the task must be created and executed there.
 */
package com.dalvono.cma.theme;

import android.os.AsyncTask;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.adapt.AdaptConfigs;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.IconCache;
import com.dalvono.launcherin.Launcher;
import com.dalvono.launcherin.LauncherApplication;
import com.dalvono.launcherin.Utilities;

import java.io.File;

/**
 * 只可在UI线程创建对象和调度异步线程对象!
 */
public abstract class ThemeApplyAsyncTask extends AsyncTask<IThemeSource, Runnable, ThemeUnzipResult>
        implements IThemeApply.IThemeCallBack {

    private LauncherApplication mApp;
    /**
     * True applies the archive as a live wallpaper; false applies it as a full theme.
     */
    private boolean mLivewallpaper;

    @Override
    protected void onProgressUpdate(Runnable... values) {
        // Only the first Runnable is run; updateUI always publishes exactly one.
        values[0].run();// 只有UI线程可以调用
    }

    public ThemeApplyAsyncTask(LauncherApplication app, boolean livewallpaper) {
        super();
        this.mApp = app;
        this.mLivewallpaper = livewallpaper;
    }
    
    @Override
    protected ThemeUnzipResult doInBackground(IThemeSource...params) {
    	// Only the first source is used, so execute must be given at least one.
    	IThemeSource themeResource=params[0];
    	
    	ThemeFactory themeFactory=ThemeFactory.getThemeFactory();
    	ThemeUnzipResult unZipResult=new ThemeUnzipResult();
    	//解压缩
        ThemeUtil.unZipResource(mApp, unZipResult, themeResource, mLivewallpaper);
        // The new source is closed as soon as unpacking ends, before any theme is built.
        themeResource.closeResource();

        IconCache iconCache=mApp.getIconCache();
        IThemeApply.ThemeApplyResource applyResrouce = new IThemeApply.ThemeApplyResource();
        applyResrouce.iconCache = iconCache;
        applyResrouce.mThemeSource = themeResource;
        applyResrouce.mThemeUnzipResult = unZipResult;
    	if (unZipResult.mSuccess) {
    		//解压缩成功
    		if (mLivewallpaper) {
    		    String wallPaperRootFolder = ThemeUtil.getLiveWallpaperFolder(mApp);
    		    // Builds the path <live wallpaper folder>/wallpaper/drawable/wallpaper.jpg and
    		    // applies the image found there.
    		    String wallpaperPath = wallPaperRootFolder + File.separator + "wallpaper" + File.separator
                        + "drawable" + File.separator + "wallpaper.jpg";
    		    File wallpaper = new File(wallpaperPath);
    		    boolean applySuccess = DownloadApkUtils.applyWallpaper(mApp, wallpaper);
    		    if (applySuccess) {
    		        // The flag is set only when the wallpaper was applied; applyTheme is not
    		        // called on this path.
    		        Launcher.applyingLiveWallpaper = true;
    		    }
    		} else {
    		    //change launcher current theme
                applyResrouce.currentTheme = themeFactory.checkAndChangeTheme(mApp);
                // The wallpaper-applied flag is set only when the new theme reports that it
                // applied its wallpaper.
                if (themeFactory.getCurrentTheme().applyWallpaper(mApp)) {
                    //设置应用主题壁纸标志
                    ThemeUtil.changeWallpaperApplyFlag(mApp, true);
                }
                //set all icons' dirty flag to true.
                iconCache.setAllIconsDirtyFlagForTheme();
                // The template and icon-cache configs are refreshed after the dirty flag is set
                // and before applyTheme, so redrawn icons use the new theme.
                Utilities.setIconTemplateByTheme(mApp);
                iconCache.prepareWithConfigs(AdaptConfigs.INSTANCE);
                //应用主题资源到界面流程
                applyTheme(applyResrouce);
    		}
    	} else {
    		//解压缩失败，退回成功应用前的状态
    		applyResrouce.currentTheme = themeFactory.getCurrentTheme();
    		// On failure, the previous theme's source is unzipped once more, then that theme is
    		// applied again from its files.
    		IThemeSource oldThemeSource = ThemeFactory.getThemeFactory().getCurrentTheme().getThemeSource();
    		// 默认主题没有资源，无需重新解压
    		if (oldThemeSource != null) {
    			// The ThemeUnzipResult here is a fresh one whose outcome is ignored, and false is
    			// passed because only a regular theme is being restored.
    			ThemeUtil.unZipTheme(mApp, new ThemeUnzipResult(), oldThemeSource.getResourceInput(mApp), false);
    			oldThemeSource.closeResource();//旧资源关闭流
    		}
    		// currentTheme is still the previous theme, so the UI is redrawn from it.
    		applyTheme(applyResrouce);
    	}
    	// Logs a success or failure event named after the resource type; a CLauncherActResource
    	// source logs nothing.
    	if (unZipResult.mSuccess) {
	    	if (themeResource instanceof ApkActResource) {
	    		UmengUtils.UserEvent(mApp, "theme_apk_apply_success");
	    	} else if (themeResource instanceof ExternalActResource) {
	    		UmengUtils.UserEvent(mApp, "theme_act_apply_success");
	    	}
    	} else {
    		if (themeResource instanceof ApkActResource) {
	    		UmengUtils.UserEvent(mApp, "theme_apk_apply_fail");
	    	} else if (themeResource instanceof ExternalActResource) {
	    		UmengUtils.UserEvent(mApp, "theme_act_apply_fail");
	    	}
    	}
    	// Passed to onPostExecute on the UI thread, which a subclass may override.
    	return unZipResult;
    }

    @Override
    public void updateUI(Runnable task) {
        publishProgress(task);
    }

    protected abstract void applyTheme(IThemeApply.ThemeApplyResource applyResource);

}
