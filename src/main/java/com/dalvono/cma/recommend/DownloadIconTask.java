/*
 * Downloads a recommendation icon on a background Task, makes a 128x128 composed icon from it,
 * saves that icon and records its local path, then gives the result to listeners on the main
 * thread. run calls downloadFolderAppBitmap. That method fetches the URL over HTTP, decodes and
 * scales the bytes, passes them with mPrize to BitmapUtil.composeIcon, saves the result through
 * BitmapUtis.saveLogoImage and stores the path with RecommendDBHelper. When a bitmap comes back,
 * run posts to the main looper. There it notifies every callback registered with the shared
 * DownloadIconManager, then the callback given to the constructor.
 */
package com.dalvono.cma.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.picwall.Constants;
import com.dalvono.cma.recommend.database.RecommendDBHelper;
import com.dalvono.cma.utils.BitmapUtil;
import com.dalvono.launcherin.common.Task;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadIconTask extends Task {
    Context mContext;
    String mIconUrl;
    /**
     * Optional callback for this task only. It may be null, and it is called after the manager's
     * callbacks.
     */
    private DownloadIconCallback mCallBack = null;
    private FolderRecommendAppTask.CheckRecommendAppCallBack mCheckRecommendCallBack = null;
    private String mRecommendId;
    /**
     * Ids this task instance is fetching, held as mRecommendId parsed to a long.
     */
    private Set<Long> recommends = new HashSet<Long>();
    private ArrayList<DownloadIconCallback> listeners = new ArrayList<DownloadIconCallback>();

    private String mPrize;

    public static final String FOLDER_DOWNLOAD_ICON_ACTION = "com.calrenor.folder.icon.action";

    /**
     * 下载图片时回这
     *
     */
    public interface DownloadIconCallback {
        /**
         * 下载图片成功后回调
         *
         * @param recommendId
         *            广告位ID
         * @param bitmap
         */
        public void onSuccess(String recommendId, Bitmap bitmap);
    }

    /**
     * Single instance that holds callbacks shared by every task. Listeners add and remove
     * themselves, and run walks the live list rather than a copy.
     */
    public static class DownloadIconManager {
        private ArrayList<DownloadIconCallback> callbacks = new ArrayList<DownloadIconTask.DownloadIconCallback>();

        private static final DownloadIconManager instance = new DownloadIconManager();

        private DownloadIconManager() {
        }

        public static DownloadIconManager getInstance() {
            return instance;
        }

        public void addDownloadIconCallback(DownloadIconCallback callback) {
            callbacks.add(callback);
        }

        public void removeDownloadIconCallback(DownloadIconCallback callback) {
            callbacks.remove(callback);
        }

        public ArrayList<DownloadIconCallback> getCallbacks() {
            return callbacks;
        }
    }

    public DownloadIconTask(Context mContext, String mIconUrl, String id, String prize, DownloadIconCallback callBack) {
        this.mContext = mContext;
        this.mIconUrl = mIconUrl;
        this.mCallBack = callBack;
        this.mRecommendId = id;
        this.mPrize = prize;
    }

    public Bitmap downloadFolderAppBitmap(String url) {
        Bitmap bitmap = null;
        // mRecommendId must parse as a long, or Long.valueOf throws NumberFormatException. If the
        // id is already in the set, the method returns null at once.
        if (recommends.contains(Long.valueOf(mRecommendId))) {
            return null;
        } else {
            recommends.add(Long.valueOf(mRecommendId));
        }
        // A null url gives null without any network request.
        if (url == null) {
            return null;
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse;
            httpResponse = httpClient.execute(httpGet);
            // Any status other than 200 leaves bitmap null, so nothing is saved and the method
            // returns null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
                if (data == null) {
                    return null;
                }
                Bitmap tmpBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (tmpBitmap == null) {
                    return null;
                }
                // The image is scaled to 128x128 before composeIcon, which is also given 128 by
                // 128 and the prize string.
                tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, 128, 128, true);
                bitmap = BitmapUtil.composeIcon(128, 128, tmpBitmap, mPrize);
                // localPath is null if saving failed, and that null still goes to the database
                // update.
                String localPath = BitmapUtis.saveLogoImage(mContext, bitmap, mRecommendId);
                // 更新到数据库
                RecommendDBHelper.updateFolderAdvertLocalImage(mContext, Long.valueOf(mRecommendId), localPath);
                recommends.remove(Long.valueOf(mRecommendId));
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            // A new client is made on each call. Its connection manager is shut down on every
            // path, including the early returns inside the try.
            httpClient.getConnectionManager().shutdown();
        }
        return bitmap;
    }

    @Override
    public void run() {
        final Bitmap folderIcon = downloadFolderAppBitmap(mIconUrl);
        if (folderIcon != null) {
            // The adapter's callback calls notifyDataSetChanged, so listeners run on the main
            // looper and not on the worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ArrayList<DownloadIconCallback> callbacks = DownloadIconManager.getInstance().getCallbacks();
                    for (int i = 0; i < callbacks.size(); i++) {
                        DownloadIconCallback callback = callbacks.get(i);
                        // Null entries in the shared list are skipped.
                        if (callback != null) {
                            callback.onSuccess(mRecommendId, folderIcon);
                        }
                    }
                    if (mCallBack != null) {
                        mCallBack.onSuccess(mRecommendId, folderIcon);
                    }
                }
            });
        }
    }

    /**
     * Makes the same storage choice as BitmapUtis.saveLogoImage, with the internal fallback
     * directory taken from mContext.
     */
    private String saveLogoImage(Bitmap b, String id) {
        File logoFile = null;
        if (DownloadApkUtils.isExternalStorageWrite()) {
            File logoDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Constants.PIC_IMAGE_CACHDIR
                    + File.separator);
            if (!logoDir.exists()) {
                logoDir.mkdirs();
            }

            if (logoDir.exists()) {
                logoFile = new File(logoDir, id + ".data");
            }
        }

        if (logoFile == null) {
            logoFile = new File(mContext.getFilesDir(), id + ".data");
        }
        try {
            OutputStream outputStream = new FileOutputStream(logoFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            b.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            outputStream.close();
            return logoFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
