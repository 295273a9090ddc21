/*
 * Wraps one Properties object: load fills it from an asset file read as UTF-8, and get looks keys
 * up.
 */
package com.calrenor.elegant.theme.apk;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads a theme APK's customize_theme.properties (title, author, description, theme_id).
 */
public class PropParser {

    /**
     * Each load adds to this same object, so keys from an earlier load stay unless the new file
     * sets them again.
     */
    private final Properties mProperties = new Properties();

    /** Loads the properties file from the assets; throws when the APK has none. */
    public void load(AssetManager manager, String fileName) throws IOException {
        InputStream in = manager.open(fileName);
        try {
            mProperties.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
    }

    /** The value of key, null when the file has none. */
    public String get(String key) {
        return mProperties.getProperty(key);
    }
}
