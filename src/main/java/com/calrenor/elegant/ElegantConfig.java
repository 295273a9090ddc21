/*
 * Builds the content URIs through which the store reads and writes ElegantProvider's rows: the
 * authority is fixed once from the package name, and getProviderUri maps one of two table codes to
 * its table path.
 */
package com.calrenor.elegant;

import android.content.Context;
import android.net.Uri;

/**
 * Where the store keeps its rows: the authority of ElegantProvider (declared with it in the
 * manifest) and the URIs of its theme and wallpaper tables.
 */
public class ElegantConfig {

    /** Codes of the two tables, as ElegantDataBaseHelper and ElegantProvider pass them. */
    private static final int CODE_THEME = 291;
    private static final int CODE_WALLPAPER = 564;

    /** True for Google Play builds: lists ask for lite themes and the picks header shows no picture. */
    public boolean mGpChannel = false;

    private final String mAuthority;

    public ElegantConfig(Context context) {
        // For package p the authority is p + ".elegant", so every build with its own package name
        // gets its own provider URIs.
        mAuthority = context.getPackageName() + ".elegant";
    }

    public String getAuthority() {
        return mAuthority;
    }

    /**
     * The table of the code (291 themes, 564 wallpapers; null for another code). A single URI
     * ends in a number, as ElegantProvider's update and delete take only those: which rows they
     * touch is the selection's business, so the number is the code itself.
     */
    public Uri getProviderUri(boolean single, int code) {
        String table;
        if (code == CODE_THEME) {
            table = "theme";
        } else if (code == CODE_WALLPAPER) {
            table = "wallaper";
        } else {
            return null;
        }
        String path = single ? table + "/" + code : table;
        return Uri.parse("content://" + mAuthority + "/" + path);
    }
}
