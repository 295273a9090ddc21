/*
 * Gathers the static utilities that the store's screens and its data service share: device facts
 * such as channel, version code, density and country, the check of every JSON reply, the network
 * test, and the paths on the storage cards. Every path is built from a card root, with the inner
 * card from Util.Storage tried first and the outer one second, so the theme, download and backup
 * locations all agree on one layout. checkReponseResult and isNetworkAvailable reach into the
 * ElegantManager singleton, and the network test needs a context stored there beforehand.
 */
package com.calrenor.elegant;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calrenor.elegant.data.BaseTable;
import com.calrenor.elegant.data.ThemeTable;
import com.calrenor.elegant.model.CountryModel;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.util.Util;
import com.unicorn.downex.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers of the store: device facts sent with every request, the reply check, and where
 * themes live on the storage cards.
 *
 * On a card, everything of the store sits in goldenlauncher.dalvono.inc/elegant: a theme in
 * .ThemeResources/&lt;theme id&gt;/ (its file named by the download key of its URL), wallpapers in
 * .WallpaperResources, and the backup of the theme table (elegant_backup.db, the "theme" table
 * with the older in_use column) from which ElegantDataService restores the themes after a
 * reinstall.
 */
public class ElegantHelper {

    /**
     * Relative to a card root; the theme directories, the download directories and the backup file
     * all sit under it, so changing it moves everything the store keeps on a card.
     */
    private static final String ELEGANT_DIR = "goldenlauncher.dalvono.inc" + File.separator + "elegant";
    private static final String THEME_DIR = ".ThemeResources";
    private static final String BACKUP_FILE_NAME = "elegant_backup.db";

    /** Channel when the manifest names none (meta-data "channel"). */
    private static final String DEFAULT_CHANNEL = "10000";

    /** Theme APK packages: "com.dalvono.launcherin.theme.v12" is theme "12". */
    private static final String APK_THEME_PREFIX = "com.dalvono.launcherin.theme.v";
    private static final String APK_THEME_PREFIX_FULL = "com.theme.launcher.android.";

    /** The DIY banner opens the theme maker in a browser, which needs Jelly Bean. */
    public static boolean isHighSDKVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static String getChannelId(Activity activity) {
        // GET_META_DATA is needed for info.metaData to be filled. String.valueOf keeps a numeric
        // manifest value usable: a meta-data value written as 10001 comes back as an Integer and
        // still yields "10001".
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("channel") != null) {
                return String.valueOf(metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached when the package is not found, there is no meta-data, or it has no "channel"
        // entry.
        return DEFAULT_CHANNEL;
    }

    public static String getVersionCode(Activity activity) {
        try {
            return String.valueOf(activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static int getDpi(Activity activity) {
        return activity.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Upper-case ISO code of the SIM's country, else of the locale's. */
    public static String getDefaultIsonCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty or null without a SIM; TextUtils.isEmpty covers both, and the locale's country
        // takes over.
        String iso = tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing free of locale rules, so "in" becomes "IN" even under a
        // Turkish default locale. An empty locale country gives an empty code.
        return iso.toUpperCase(Locale.US);
    }

    /** The country of the device, used until the user picks one. */
    public static CountryModel getDefaultCountryInfo(Context context) {
        CountryModel model = new CountryModel();
        model.mCountryCode = getDefaultIsonCode(context);
        model.mTargetCountry = model.mCountryCode;
        model.mCountryLanguage = Locale.getDefault().getLanguage();
        model.mCountryName = Locale.getDefault().getDisplayCountry();
        return model;
    }

    /**
     * Reads a store reply {"data": {"code": ..., key: [...]}}: puts its code into errorCode and
     * returns the array under key, or null when there is none. Code "103" means the server failed:
     * the cached reply of url is dropped and null is returned.
     */
    public static JSONArray checkReponseResult(JSONObject response, String url, String key,
            StringBuffer errorCode) {
        // A null reply, or one without a "data" object, returns null and leaves errorCode
        // untouched.
        JSONObject data = response == null ? null : response.optJSONObject("data");
        if (data == null) {
            return null;
        }
        String code = data.optString("code");
        // optString gives "" when there is no code. The code is appended, not assigned, so the
        // caller should pass an empty buffer to read it back.
        errorCode.append(code);
        if ("103".equals(code)) {
            ElegantManager.getInstance().removeInvalideJsonFile(url);
            return null;
        }
        // Null when key is absent or is not an array, even when the code reports success.
        return data.optJSONArray(key);
    }

    public static boolean isNetworkAvailable() {
        // False until some screen has set the manager's context, as ThemePreviewActivity does in
        // onCreate.
        Context context = ElegantManager.getInstance().getEleganContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected active network counts; one that is still connecting gives false.
        return info != null && info.isConnected();
    }

    public static boolean isExternalStorageEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file that url was downloaded to in the theme's directory (the theme file, or a
     * preview), on the inner card or else on the outer one: the downloader names it by the
     * download key of the URL, with the extension of what it fetched. When there is none, the
     * name it would have on the inner card without extension; null when url is null.
     */
    public static File getThemeDownloadFile(Context context, String id, String url) {
        if (url == null) {
            return null;
        }
        String key = FileUtil.getFileKey(url);
        // The inner card is searched first, so a file present on both cards is taken from the
        // inner one; a null outer root is skipped.
        String[] roots = {getInnerSDCardDir(), getOuterSDCardDir(context)};
        for (String root : roots) {
            // listFiles gives null for a missing directory, which skips that card.
            File[] files = root == null ? null : new File(getThemeDir(root, id)).listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    // && binds tighter than ||: a name equal to key always matches, and key plus a
                    // dot and an extension matches unless it ends in ".part". For key k, "k.zip"
                    // matches, while "k.zip.part" and "kx.zip" do not.
                    if (name.equals(key) || name.startsWith(key + ".") && !name.endsWith(".part")) {
                        return file;
                    }
                }
            }
        }
        // The returned file need not exist, so whether it exists tells whether the download is
        // there.
        return new File(getThemeDir(getInnerSDCardDir(), id), key);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Rewrites the backup of the theme table on the inner card with the given themes; the one in
     * use has in_use "1". Nothing happens for a null list or without a card.
     */
    public static void updateBackupFile(Context context, ArrayList<ThemeInfoModel> themes) {
        String root = getInnerSDCardDir();
        // Only the inner card gets a backup, while the import reads a backup from either card.
        if (themes == null || root == null) {
            return;
        }
        File backup = getBackupFile(root);
        File dir = backup.getParentFile();
        // A directory that can't be made ends the call before any older backup is touched.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Deleted first so that the file holds exactly these themes and nothing from an earlier
        // backup.
        backup.delete();
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(backup, null);
            db.execSQL(ThemeTable.SQL_CREATE_THEME_TABLE);
            // The in_use column is added after the current table is created, so the backup has
            // every column of the theme table plus in_use.
            db.execSQL("ALTER TABLE " + ThemeTable.THEME_TABLE_NAME + " ADD COLUMN "
                    + ThemeTable.COLUMN_NAME_IN_USE + " TEXT");
            for (ThemeInfoModel theme : themes) {
                ContentValues values = ThemeTable.ThemeToContentValues(theme, false);
                values.put(ThemeTable.COLUMN_NAME_IN_USE,
                        theme.mSatuts == BaseTable.STATUS_USING ? ThemeTable.CURRENT_IN_USE : "0");
                db.insert(ThemeTable.THEME_TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /** The backup of the theme table on the card whose root is root. */
    public static File getBackupFile(String root) {
        // For root R this is R/goldenlauncher.dalvono.inc/elegant/elegant_backup.db, the same
        // relative path whichever card R is.
        return new File(new File(root, ELEGANT_DIR), BACKUP_FILE_NAME);
    }

    /**
     * The directory sub of the store on the first card with room (inner, then outer), made if
     * needed; null when there is none.
     */
    public static String getDownloadDir(Context context, String sub) {
        String[] roots = {getInnerSDCardDir(), getOuterSDCardDir(context)};
        for (String root : roots) {
            if (root == null) {
                continue;
            }
            File dir = new File(new File(root, ELEGANT_DIR), sub);
            // An existing directory is kept and a missing one is made; canWrite then rejects a
            // read-only card, so the loop goes on to the outer one.
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
                return dir.getPath();
            }
        }
        return null;
    }

    /**
     * The theme id of a theme APK: the number of "com.dalvono.launcherin.theme.v12", the whole
     * name of a "com.theme.launcher.android." package, null for any other package.
     */
    public static String getApkOnlyID(String packageName) {
        if (packageName == null) {
            return null;
        }
        if (packageName.startsWith(APK_THEME_PREFIX)) {
            // Everything after the prefix is the id: "com.dalvono.launcherin.theme.v12" gives
            // "12", while the bare prefix gives an empty string and therefore null.
            String id = packageName.substring(APK_THEME_PREFIX.length());
            return id.length() == 0 ? null : id;
        }
        if (packageName.startsWith(APK_THEME_PREFIX_FULL)) {
            return packageName;
        }
        return null;
    }

    /** The directory of theme id on the card whose root is dir. */
    public static String getThemeDir(String dir, String id) {
        // Root R and id 12 give R/goldenlauncher.dalvono.inc/elegant/.ThemeResources/12.
        return dir + File.separator + ELEGANT_DIR + File.separator + THEME_DIR + File.separator + id;
    }

    /** Root of the second card, null when there is only one. */
    public static String getOuterSDCardDir(Context context) {
        ArrayList<String> paths = Util.Storage.getAllExternalStorages(context);
        // A null list or a single entry means there is no second card.
        if (paths == null || paths.size() < 2) {
            return null;
        }
        return paths.get(1);
    }

    /** Root of the device's own card, null when it is not mounted. */
    public static String getInnerSDCardDir() {
        return Util.Storage.getDefaultExternalStorage();
    }

    /** Deletes the theme's directory on both cards, and its file when that sits elsewhere. */
    public static void deleteThemeFile(Context context, ThemeInfoModel theme) {
        if (theme == null) {
            return;
        }
        // Both cards are cleared, since getThemeDownloadFile may have found the theme's files on
        // either one.
        deleteFile(new File(getThemeDir(getInnerSDCardDir(), theme._id)));
        String outer = getOuterSDCardDir(context);
        if (outer != null) {
            deleteFile(new File(getThemeDir(outer, theme._id)));
        }
        // mAmrDir is deleted only when it is a regular file; if it lay inside a theme directory,
        // it is already gone and isFile is false.
        if (theme.mAmrDir != null && new File(theme.mAmrDir).isFile()) {
            new File(theme.mAmrDir).delete();
        }
    }

    /** Moves a wallpaper file; false when it is missing or cannot be moved. */
    public static boolean moveWallpaper(String oldPath, String newPath) {
        File from = new File(oldPath);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(newPath);
        File parent = to.getParentFile();
        // A failed mkdirs is not reported here; renameTo then fails and returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // File.renameTo does not copy, so a move between the two cards can return false and leave
        // the file where it was.
        return from.renameTo(to);
    }

    /**
     * Works depth first, because File.delete removes only empty directories, so children go before
     * their parent. listFiles is null for a plain or missing file, which ends the recursion.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
