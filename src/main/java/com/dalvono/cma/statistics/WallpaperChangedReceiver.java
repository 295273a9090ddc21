/*
 * On each broadcast, sets the wallpaper-changed flag in BasePreference, but only while
 * Launcher.getLauncher() returns null; when a launcher instance exists, this receiver records
 * nothing.
 */
package com.dalvono.cma.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvono.cma.BasePreference;
import com.dalvono.launcherin.Launcher;

public class WallpaperChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "WallpaperChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Launcher.getLauncher() == null) {
            BasePreference.getInstance().setWallpaperChanged(true);
        }
    }
}
