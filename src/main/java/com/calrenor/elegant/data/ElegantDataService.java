/*
 * Imports older theme and wallpaper data into ElegantProvider once per install. onStartCommand
 * checks a flag in private preferences and, if it is unset, runs importOldData on a new thread,
 * then sets the flag and stops. importOldData collects the themes from each card's backup and old
 * download database into one list and inserts them at the end, while wallpapers go straight to the
 * provider.
 */
package com.calrenor.elegant.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.model.ThemeInfoModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Started by the launcher's Application at every start. Once per install it brings into
 * ElegantProvider what older data on the storage cards holds: the themes of the backup of the
 * theme table (ElegantHelper.updateBackupFile), and the downloaded themes and wallpapers of the
 * old launcher's download database at a card's root. It works on a thread of its own and stops
 * when done.
 */
public class ElegantDataService extends Service {

    private static final String PREFS = "elegant_data";
    private static final String KEY_IMPORTED = "imported";

    /** The old launcher's download database (picwall Constants.getBeautyDBName) at a card's root. */
    private static final String OLD_DATABASE = "cyou_nad_picwall.db";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Already imported, so the service stops at once for this start.
        if (prefs.getBoolean(KEY_IMPORTED, false)) {
            stopSelf(startId);
        } else {
            new Thread("ElegantDataService") {
                @Override
                public void run() {
                    importOldData(getApplicationContext());
                    // The flag is set even when no card held anything, so the cards are never
                    // searched again; commit writes it before the service stops.
                    prefs.edit().putBoolean(KEY_IMPORTED, true).commit();
                    stopSelf(startId);
                }
            }.start();
        }
        // The service is not restarted if it is killed; an unfinished import leaves the flag
        // unset, so the next start runs it again.
        return START_NOT_STICKY;
    }

    private static void importOldData(Context context) {
        ArrayList<ThemeInfoModel> themes = new ArrayList<ThemeInfoModel>();
        // The outer root is null without a second card; the themes of both cards end up in the
        // same list.
        String[] roots = {ElegantHelper.getInnerSDCardDir(), ElegantHelper.getOuterSDCardDir(context)};
        for (String root : roots) {
            if (root == null) {
                continue;
            }
            File backup = ElegantHelper.getBackupFile(root);
            if (backup.isFile()) {
                ElegantDataBaseHelper.searchNewThemes(context, themes, backup.getPath());
            }
            File old = new File(root, OLD_DATABASE);
            if (old.isFile()) {
                ElegantDataBaseHelper.searchOldThemes(context, themes, old.getPath());
                ElegantDataBaseHelper.transferWallpaperData(context, old.getPath());
            }
        }
        for (ThemeInfoModel theme : themes) {
            // The old download table keeps no state: its themes are downloaded ones.
            if (theme.mSatuts == BaseTable.STATUS_DEFAULT) {
                theme.mSatuts = BaseTable.STATUS_SUCCESS;
            }
            ElegantDataBaseHelper.insertTheme(context, theme);
        }
    }
}
