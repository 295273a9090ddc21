/*
 * Reads a theme archive from a plain file path, such as one on an SD card, and saves that path
 * with its type flag so that ThemeFactory can rebuild this source.
 */
package com.dalvono.cma.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 其它地方如SD卡
 */
public class ExternalActResource extends ZipResource {
    private final String KEY_EXTERNAL_THEME_PATH = "key_external_theme_path";

    protected static final String FLAG_FOR_SPF = "ExternalActResource";

    private String mThemeFilePath;

    @Override
    public InputStream getResourceInput(Context app) {
        File file = new File(mThemeFilePath);

        // A path that does not name an existing file raises FileNotFoundException, and the method
        // returns null.
        try {
            // The stream is also kept in the inherited mIs field.
            mIs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mIs;
    }

    /**
     * 设置路径
     * @param path
     */
    public void setResourcePath(String path) {
        mThemeFilePath = path;
    }

    /**
     * 获取自定义主题路径
     * @return
     */
    public String getThemePath() {
        return mThemeFilePath;
    }

    @Override
    public void initFromSharedPreferences(SharedPreferences spf) {
        // Null when no path was saved under this key.
        mThemeFilePath = spf.getString(KEY_EXTERNAL_THEME_PATH, null);
    }

    @Override
    public void saveToSharedPreferences(SharedPreferences.Editor editor) {
        editor.putString(Config.SPF_THEME_RESOURCE_TYPE_NAME, FLAG_FOR_SPF);
        // The path is the only state this source needs; the type flag above tells ThemeFactory
        // which class to create.
        editor.putString(KEY_EXTERNAL_THEME_PATH, mThemeFilePath);
        Log.i("app2", "saveToSharedPreferences ExternalActResource");
    }
}
