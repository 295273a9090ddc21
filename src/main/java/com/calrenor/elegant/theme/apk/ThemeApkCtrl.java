/*
 * Imports a theme that ships as a separate installed app package into local storage and the theme
 * database, and later removes or applies it by id. translate picks a download directory and starts
 * a background task that calls convertApktoTheme. That method opens the other package's assets,
 * builds a ThemeInfoModel from its properties file, and copies an audio file and preview images
 * into a folder named after the theme id. It then writes a thumbnail into that folder. The task
 * then inserts the model, rewrites the backup file and broadcasts on success; clear and apply work
 * from an id cut from the package name.
 */
package com.calrenor.elegant.theme.apk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.calrenor.elegant.ElegantHelper;
import com.calrenor.elegant.ElegantManager;
import com.calrenor.elegant.R;
import com.calrenor.elegant.data.BaseTable;
import com.calrenor.elegant.data.ElegantDataBaseHelper;
import com.calrenor.elegant.model.ThemeInfoModel;
import com.calrenor.elegant.util.SharedPreferencesManager;
import com.calrenor.elegant.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the caller's Context, which is used for package contexts, resources, storage paths
 * and database calls.
 */
public final class ThemeApkCtrl {

    private static final String PROPERTIES_FILE_NAME = "customize_theme.properties";
    private Context mContext;

    public ThemeApkCtrl(Context context) {
        mContext = context;
    }

    /**
     * Returns false for null; otherwise true only when the name starts with one of two fixed
     * prefixes.
     */
    public static boolean validate(String pkgName) {
        return pkgName != null && (pkgName.startsWith("com.dalvono.launcherin.theme.v") || pkgName.startsWith("com.theme.launcher.android."));
    }

    /**
     * Must be called on the main thread, as AsyncTask.execute requires; when no download directory
     * is available it only shows a toast and starts no work.
     */
    public void translate(String pkgName) throws Exception {
        String sdcardDir = ElegantHelper.getDownloadDir(mContext, ".ThemeResources");

        if (sdcardDir == null) {
            Toast.makeText(mContext, R.string.txt_item_download_bottom_insufficient, Toast.LENGTH_LONG).show();
        } else {
            ThemeApkAsynctask task = new ThemeApkAsynctask(mContext);
            task.execute(pkgName, sdcardDir);
        }
    }

    /**
     * A null id from getApkOnlyID yields null with nothing copied. The theme id also names the
     * folder and replaces any theme_id read from the properties. A matching entry in themes, found
     * through ThemeInfoModel's equals, makes the method return null when that entry's mUrl file
     * still exists, so a present theme is not imported twice. The background task passes null for
     * themes, so that check never runs there.
     */
    public ThemeInfoModel convertApktoTheme(ArrayList<ThemeInfoModel> themes, String pkgName, String sdcardDir) throws Exception {
        String themeName = ElegantHelper.getApkOnlyID(pkgName);
        if (themeName == null) {
            return null;
        } else {
            File dir = new File(sdcardDir, themeName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // CONTEXT_IGNORE_SECURITY lets this process read the other package's assets; a missing
            // package throws, and the exception reaches the caller.
            Context themeContext = mContext.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
            AssetManager manager = themeContext.getAssets();
            ThemeInfoModel info = createInfo(manager, pkgName);
            info._id = themeName;
            int index = (themes != null) ? themes.indexOf(info) : -1;
            if (index != -1) {
                ThemeInfoModel dbTheme = themes.get(index);
                if (dbTheme.mUrl != null && new File(dbTheme.mUrl).exists()) {
                    return null;
                }
            }
            // Only element 1 of the result, the absolute path, is kept; the size in element 0 is
            // unused here.
            info.mUrl = handleAmrFile(manager, "320.amr", dir.getPath())[1];
            info.mPreviews = copyFolder(manager, "preview", dir.getPath());
            // Runs after the copies into dir because it reads desktop.jpg from that same
            // directory.
            info.mThemeThumbnailUrl = createThumbnail(dir.getPath(), "desktop.jpg");
            return info;
        }
    }

    /**
     * Deletes the theme folder on both the outer and the inner storage when present, then removes
     * the database row for the same id.
     */
    public void clear(String pkgName) {
        // Keeps the last segment minus its first character, e.g.
        // "com.dalvono.launcherin.theme.v12" gives "12". apply derives the same id.
        String themeName = pkgName.substring(pkgName.lastIndexOf(".") + 2);
        File outerFile = new File(ElegantHelper.getThemeDir(ElegantHelper.getOuterSDCardDir(mContext), themeName));
        if (outerFile.exists()) {
            removeFile(outerFile);
        }
        File innerFile = new File(ElegantHelper.getThemeDir(ElegantHelper.getInnerSDCardDir(), themeName));
        if (innerFile.exists()) {
            removeFile(innerFile);
        }
        ElegantDataBaseHelper.deleteTheme(mContext, themeName);
    }

    /**
     * For APK themes the id is cut from the package name as in clear; otherwise the argument is
     * already the id. The backup file is rewritten from a fresh full query afterwards, so it
     * reflects the newly applied theme.
     */
    public void apply(String pkgName, boolean isApkTheme) {
        String onlyId;
        if (isApkTheme) {
            onlyId = pkgName.substring(pkgName.lastIndexOf(".") + 2);
            ElegantDataBaseHelper.applyTheme(mContext, onlyId);
        } else {
            onlyId = pkgName;
            ElegantDataBaseHelper.applyTheme(mContext, onlyId);
        }
        ArrayList<ThemeInfoModel> dbThemes = ElegantDataBaseHelper.queryThemes(mContext, null, null);
        ElegantHelper.updateBackupFile(mContext, dbThemes);
    }

    /**
     * Reads author, title, description and theme_id from the properties file in the theme
     * package's assets and marks the entry as a finished local DIY theme, stamped with the current
     * time in milliseconds.
     */
    private ThemeInfoModel createInfo(AssetManager manager, String pkgName) throws Exception {
        ThemeInfoModel info = new ThemeInfoModel();
        PropParser parser = new PropParser();
        parser.load(manager, PROPERTIES_FILE_NAME);
        info.mAuthor = parser.get("author");
        info.mTitle = parser.get("title");
        info.mDescription = parser.get("description");
        info._id = parser.get("theme_id");
        info.mResourceFrom = "DIY";
        info.mRecommendTime = String.valueOf(System.currentTimeMillis());
        info.mSatuts = BaseTable.STATUS_SUCCESS;
        return info;
    }

    /**
     * Returns {size in bytes, absolute path} of the file in dst. An existing file is reused
     * without copying. Any failure is rethrown after the streams are flushed and closed.
     */
    private String[] handleAmrFile(AssetManager manager, String fileName, String dst) throws Exception {
        String[] result = new String[2];
        File outFile;
        InputStream in = null;
        OutputStream out = null;
        try {
            outFile = new File(dst, fileName);
            if (outFile.exists()) {
                result[0] = String.valueOf(outFile.length());
                result[1] = outFile.getAbsolutePath();
            } else {
                in = manager.open(fileName);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                result[0] = String.valueOf(outFile.length());
                result[1] = outFile.getAbsolutePath();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
        return result;
    }

    /**
     * Copies every file listed under srcPath into dstPath, flattening the folder, and returns one
     * Preview per file. Returns null when the listing fails. Files already present are reused
     * without copying. A file whose copy throws IOException is logged and left out of the result,
     * so the list can be shorter than the asset folder.
     */
    private List<ThemeInfoModel.Preview> copyFolder(AssetManager assetManager, String srcPath, String dstPath) throws IOException {
        List<ThemeInfoModel.Preview> result = new ArrayList<ThemeInfoModel.Preview>();
        String[] files = null;
        try {
            files = assetManager.list(srcPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files == null)
            return null;
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                File outFile = new File(dstPath, filename);
                if (!outFile.exists()) {
                    in = assetManager.open(srcPath + File.separator + filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    out.flush();
                }
                ThemeInfoModel.Preview preview = new ThemeInfoModel.Preview(outFile.getAbsolutePath());
                result.add(preview);
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }
        return result;
    }

    /**
     * Streams in 4 KB chunks until read returns -1; it neither flushes nor closes, so the caller
     * owns both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Depth-first delete: children go first because File.delete fails on a non-empty directory.
     * The directory itself is removed only if the re-listing shows it empty.
     */
    private void removeFile(File file) {
        if (file.isDirectory()) {
            if (file.list().length != 0) {
                String[] files = file.list();
                for (String temp : files) {
                    File fileDelete = new File(file, temp);
                    removeFile(fileDelete);
                }
                if (file.list().length == 0) {
                    file.delete();
                }
            } else {
                file.delete();
            }
        } else {
            file.delete();
        }
    }

    /**
     * Scales the source image to the thumbnail dimension resources and saves it as thumbnail.jpg
     * beside it; the returned path is built from dir, not from the save result.
     */
    private String createThumbnail(String dir, String fileName) {
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_width);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.theme_thumbnail_height);
        Bitmap thumb = Util.loadBitmap(dir + File.separatorChar + fileName, width, height);
        Util.saveBitmapToFile(dir, "thumbnail.jpg", thumb);
        return dir + File.separator + "thumbnail.jpg";
    }

    /**
     * Runs the import off the main thread and reports success through a broadcast once back on the
     * main thread.
     */
    private class ThemeApkAsynctask extends AsyncTask<String, Void, Boolean> {
        private Context mContext;

        public ThemeApkAsynctask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                ThemeInfoModel info = convertApktoTheme(null, params[0], params[1]);
                if (info != null) {
                    if (ElegantDataBaseHelper.insertTheme(mContext, info)) {
                        ArrayList<ThemeInfoModel> dbThemes = ElegantDataBaseHelper.queryThemes(mContext, null, null);
                        ElegantHelper.updateBackupFile(mContext, dbThemes);
                        // A bubble for the new theme id is recorded only while the manager's
                        // mClearBubble flag is false.
                        if (!ElegantManager.getInstance().mClearBubble.get()) {
                            SharedPreferencesManager.addBubble(mContext, info._id);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Intent intent = new Intent("com.calrenor.elegant.BubbleTheme");
                mContext.sendBroadcast(intent);
            }
        }
    }
}
