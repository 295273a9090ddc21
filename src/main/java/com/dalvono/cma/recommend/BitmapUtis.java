/*
 * Saves and finds logo images as JPEG files named by id plus ".data". It uses a cache directory on
 * external storage when that storage is writable, and otherwise the app's internal files
 * directory. getLocalLogoPath searches the same two places in the same order that saveLogoImage
 * writes to, so a logo saved under an id can later be found by that id.
 */
package com.dalvono.cma.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.picwall.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtis {
    public static String getLocalLogoPath(Context context, String id) {
        File logoFile = null;
        // External storage is tried only when DownloadApkUtils reports it writable.
        if (DownloadApkUtils.isExternalStorageWrite()) {
            File logoDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Constants.PIC_IMAGE_CACHDIR
                    + File.separator);
            if (logoDir.exists()) {
                logoFile = new File(logoDir, id + ".data");
                if (logoFile.exists()) {
                    return logoFile.getAbsolutePath();
                }
            }
        }

        // Reached when external storage is not writable, the cache directory is missing or the
        // file is absent there. Null means there is no saved logo in either place.
        logoFile = new File(context.getFilesDir(), id + ".data");
        if (logoFile.exists()) {
            return logoFile.getAbsolutePath();
        }
        return null;
    }

    public static String saveLogoImage(Context context, Bitmap b, String id) {
        File logoFile = null;
        if (DownloadApkUtils.isExternalStorageWrite()) {
            File logoDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Constants.PIC_IMAGE_CACHDIR
                    + File.separator);
            if (!logoDir.exists()) {
                logoDir.mkdirs();
            }

            // Checked again after mkdirs because creation can fail. In that case logoFile stays
            // null and the internal directory is used.
            if (logoDir.exists()) {
                logoFile = new File(logoDir, id + ".data");
            }
        }

        if (logoFile == null) {
            logoFile = new File(context.getFilesDir(), id + ".data");
        }
        try {
            OutputStream outputStream = new FileOutputStream(logoFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                    outputStream);
            // Quality 100 is the highest JPEG setting. The ".data" name does not change the format
            // that is written.
            b.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            outputStream.close();
            return logoFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
