/*
 * Fetches images over HTTP with the Apache client and turns them into bitmaps or cache files. One
 * path decodes the response body straight into a Bitmap, shrunk so neither side exceeds about 1024
 * pixels. The other saves the body to a file in the app cache's images directory and leaves
 * decoding to getAvaliableBitmap, which picks its size limit from the screen density. Both paths
 * share computeSampleSize for the shrink factor. Every download builds its own client, so no
 * connection state is shared between calls.
 */
package com.dalvono.cma.picwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import com.dalvono.launcherin.LauncherApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ImageGetFromHttp {
    private static final String LOG_TAG = "ImageGetFromHttp";

    /**
     * Returns null for a non-200 status, a missing body, or any exception or Error; only a
     * completed second decode yields a bitmap. The connection manager is shut down in every case,
     * including the early return on a bad status, because the outer finally covers it.
     */
    public Bitmap downloadBitmap(String url) {
        final HttpClient client = new DefaultHttpClient();
        final HttpGet getRequest = new HttpGet(url);
        Bitmap bitmap = null;
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream is = null;
                try {
                    is = entity.getContent();
                    final BufferedInputStream bis = new BufferedInputStream(is);
                    // mark so the stream can be re-read after decoding the bounds
                    bis.mark(Integer.MAX_VALUE);
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first pass reads only the header, filling outWidth and outHeight without
                    // allocating pixels, and those sizes feed the sample factor below.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(bis, null, opts);
                    final int sampleSize = computeSampleSize(opts.outWidth, opts.outHeight, 1024, 1024);
                    opts.inSampleSize = sampleSize;
                    opts.inJustDecodeBounds = false;
                    // Rewinds to the mark so the full decode starts again from the first byte;
                    // without the mark set above, reset would throw and the IOException branch
                    // would return null.
                    bis.reset();
                    bitmap = BitmapFactory.decodeStream(bis, null, opts);
                    is.close();
                    bis.close();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    // Releases whatever is left of the entity so the connection is freed before
                    // the client is shut down.
                    entity.consumeContent();
                }
            }
        } catch (final IOException e) {
            // Aborting drops the underlying connection instead of leaving a half-read response on
            // it.
            getRequest.abort();
            Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url + e.getMessage(), e);
            return null;
        } catch (final IllegalStateException e) {
            getRequest.abort();
            Log.w(LOG_TAG, "Incorrect URL: " + url);
            return null;
        } catch (final Exception e) {
            getRequest.abort();
            Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
            return null;
        } catch (final java.lang.Error e) {
            getRequest.abort();
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return bitmap;
    }

    /**
     * Returns the whole-number factor that brings both sides within the target, using the larger
     * ratio and rounding up. Example: 3000x2000 against 1024x1024 gives ratios 2.93 and 1.95, so
     * 3; an image of 500x400 gives 0.49 and 0.39, so 1.
     */
    private static int computeSampleSize(int width, int height, int targetWidth, int targetHeight) {
        final double widthInSampleSize = (double) width / (double) targetWidth;
        final double heightInSampleSize = (double) height / (double) targetHeight;

        return (int) Math.ceil(Math.max(widthInSampleSize, heightInSampleSize));
    }

    /**
     * Copies the stream into a byte array in 1024-byte chunks until read returns -1; the stream is
     * left open for the caller to close.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer, 0, 1024)) != -1) {
            baos.write(buffer, 0, len);
            baos.flush();
        }
        byte[] result = baos.toByteArray();
        return result;
    }

    /**
     * Returns the images subdirectory of the app cache, creating it when missing; the result of
     * mkdirs is not checked, so the directory may still be absent afterwards.
     */
    public static File getMemoryPath(Context context) {
        File cacheDir = context.getCacheDir();
        File img = new File(cacheDir.getAbsolutePath() + "/images/");
        if (!img.exists()) {
            img.mkdirs();
        }
        return img;
    }

    /**
     * Keeps at most one cached image, because every file already in the images directory is
     * deleted before the new one is written. Any failure is logged and turned into a null return,
     * including a null file list or both download attempts failing.
     */
    public static File downloadBitmap(Context context, String url) {
        try {
            File memFile = getMemoryPath(context);
            File[] f = memFile.listFiles();
            for (int i = 0; i < f.length; i++) {
                f[i].delete();
            }
            // The name is the milliseconds since boot, for example 123456789.img; since the
            // directory was just emptied, it cannot clash with an existing file.
            String filename = SystemClock.uptimeMillis() + "";
            File targetFile = new File(memFile, filename + ".img");
            connectUrlAndSaveFile(url, targetFile);
            return targetFile;
        } catch (Exception e) {
            Log.e("app", "downloadBitmap error", e);
            return null;
        }
    }

    public static Bitmap getAvaliableBitmap(String pathImgFile) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathImgFile, opt);
        // The target box depends on screen density: 160 dpi uses 576x480, 240 or 320 dpi use
        // 960x800, and every other density keeps 1024x1024. For a 1920x1080 image at 240 dpi the
        // ratios are 2.0 and 1.35, giving a sample size of 2.
        int w = 1024;
        int h = 1024;
        if (LauncherApplication.sDensityDpi == 160) {
            w = 576;
            h = 480;
        } else if (LauncherApplication.sDensityDpi == 240 || LauncherApplication.sDensityDpi == 320) {
            w = 960;
            h = 800;
        }
        final int sampleSize = computeSampleSize(opt.outWidth, opt.outHeight, w, h);
        opt.inSampleSize = sampleSize;
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(pathImgFile, opt);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("app", pathImgFile, e);
        }
        return bitmap;
    }

    /**
     * Renames within the same parent directory and does nothing when the name already matches; the
     * boolean returned by renameTo is ignored.
     */
    public static void renameFile(File file, String newName) {
        if (!file.getName().equals(newName)) {
            file.renameTo(new File(file.getParent(), newName));
        }
    }

    /**
     * Makes up to two attempts, each with a fresh client and 10-second connect and read timeouts.
     * A non-200 status, a missing body or any I/O failure is logged and the loop tries again,
     * while a complete copy breaks out. Each attempt reopens savefile, truncating anything a
     * failed attempt left behind.
     */
    public static void connectUrlAndSaveFile(String url, File savefile) throws Exception {
        for (int i = 0; i < 2; i++) {
            FileOutputStream fos = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(url);
                // 请求超时
                HttpConnectionParams.setConnectionTimeout(getRequest.getParams(), 10000);
                // 读取超时
                HttpConnectionParams.setSoTimeout(getRequest.getParams(), 10000);
                HttpResponse response = client.execute(getRequest);
                int statusCode = response.getStatusLine().getStatusCode();
                Log.i("app", "statusCode=" + statusCode);
                if (statusCode != HttpStatus.SC_OK) {
                    throw new Exception("server not response");
                }
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    throw new Exception("entity==null");
                }
                InputStream instream = entity.getContent();
                fos = new FileOutputStream(savefile);
                byte[] buffer = new byte[20 * 1024];
                int len;
                while ((len = instream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // Breaking here skips the failure check below, so the method returns normally only
                // after a full copy.
                break;
            } catch (Exception e) {
                Log.i("app", "getInputStream 第" + (i + 1) + "失败 " + e);

            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
            // Reached only when the last attempt failed; the bare exception tells the caller that
            // both attempts were used up.
            if (i == 2 - 1) {
                // 重试都失败
                throw new Exception();
            }
        }
    }
}
