/*
 * Supplies a theme archive that lives inside a separately installed theme package, named by its
 * package name and asset name. getResourceInput first asks that package's content provider for the
 * asset and falls back to opening it from the package's own assets. The preference methods save
 * the package and asset names under their own keys, with a type flag that ThemeFactory reads back
 * to rebuild this class.
 */
package com.dalvono.cma.theme;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * apk act
 */
public class ApkActResource extends ZipResource {
    private final String KEY_APK_THEME_PKG = "key_apk_theme_pkg";
    private final String KEY_APK_THEME_NAME = "key_apk_theme_name";
    public static final String KEY_APK_THEME_PATH = "key_apk_theme_path";

    /**
     * Value stored under Config.SPF_THEME_RESOURCE_TYPE_NAME; ThemeFactory compares it ignoring
     * case to pick this class on the next load.
     */
    protected static final String FLAG_FOR_SPF = "ApkActResource";

    private String mApkPkgName = null;
    private String mActName = null;

    private String mThemeFilePath;

    /**
     * 获取包名
     * @return
     */
    public String getApkPkgName() {
        return mApkPkgName;
    }

    /**
     * 设置包名
     * @param packageName
     * @param actRelativeName
     */
    public void setApkPkgAndAct(String packageName, String actRelativeName) {
        // getResourceInput reads both values as they are, so they must be set here or loaded from
        // preferences before a stream is requested.
        mApkPkgName = packageName;
        mActName = actRelativeName;
    }

    /**
     * 获取act文件名
     * @return
     */
    public String getActName() {
        return mActName;
    }

    @Override
    public InputStream getResourceInput(Context app) {
        // 先尝试通过主题apk的ContentProvider读取act，失败再读取其assets
        ContentResolver contentResolver = app.getContentResolver();
        String packageName = mApkPkgName;
        String url = "content://" + packageName + "/theme_assets/" + mActName;

        Uri uri = Uri.parse(url);
        // Null when no provider answers for that authority, which skips straight to the assets
        // fallback.
        ContentProviderClient contentProvider = contentResolver.acquireContentProviderClient(uri);

        if (contentProvider != null) {
            try {
                // Any failure in this block, including a null descriptor, is caught below and
                // falls through to the assets path instead of returning.
                AssetFileDescriptor afd = contentProvider.openAssetFile(uri, "r");
                InputStream is = afd.createInputStream();
                if (is != null) {
                    return is;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // A package that is not installed raises NameNotFoundException, and the method returns
            // null.
            Context themectx = app.createPackageContext(mApkPkgName,
                    Context.CONTEXT_IGNORE_SECURITY);
            // The stream is kept in the inherited mIs field as well as being returned.
            mIs = themectx.getAssets().open(mActName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mIs;
    }

    @Override
    public void initFromSharedPreferences(SharedPreferences spf) {
        mApkPkgName = spf.getString(KEY_APK_THEME_PKG, null);
        mActName = spf.getString(KEY_APK_THEME_NAME, null);
        mThemeFilePath = spf.getString(KEY_APK_THEME_PATH, null);
    }

    @Override
    public void saveToSharedPreferences(SharedPreferences.Editor editor) {
        // The type flag is what makes ThemeFactory take its newer-format branch and rebuild this
        // class.
        editor.putString(Config.SPF_THEME_RESOURCE_TYPE_NAME, FLAG_FOR_SPF);
        editor.putString(KEY_APK_THEME_PKG, mApkPkgName);
        editor.putString(KEY_APK_THEME_NAME, mActName);
    }

    /**
     * 设置文件路径
     * @param file
     */
    public void setResourcePath(String file) {
        mThemeFilePath = file;
    }

    /**
     * 获取主题路径
     * @return
     */
    public String getThemePath() {
        return mThemeFilePath;
    }
}
