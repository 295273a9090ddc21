/*
 * onStartCommand turns each download request into a DownloadRunnable and runs it on a cached pool.
 * The pool is created in onCreate and shut down in onDestroy. The runnable writes the response to
 * an internal file and checks its MD5. Only a valid file updates the "csv_record" preferences and
 * hot words, triggers the callback broadcast and has its predecessor deleted; an invalid file is
 * removed instead.
 */
package com.calrenor.elegant.theme.search;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calrenor.elegant.theme.search.toolkit.FileUtil;
import com.calrenor.elegant.theme.search.toolkit.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service that downloads a CSV on a worker thread, checks it against an MD5, records its
 * path and its hot words and announces it by local broadcast.
 */
public class DownloadService extends Service {

    /**
     * Values in milliseconds: 30 s for reads and 60 s for connecting.
     */
    public static final int READ_TIMEOUT = 30000;
    public static final int CONNECTION_TIMEOUT = 60000;

    /**
     * Values of the "action" extra; only ACTION_DOWNLOAD_TASK does any work.
     */
    public static final int ACTION_DEFAULT_TASK = 0;
    public static final int ACTION_DOWNLOAD_TASK = 1;

    /**
     * Created again in each onCreate. shutdown in onDestroy lets tasks already submitted finish.
     */
    private static ExecutorService mPoolExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        mPoolExecutor = Executors.newCachedThreadPool();
    }

    /**
     * A null intent or any other action does nothing, and a missing create_time becomes 0.
     * START_NOT_STICKY keeps the system from restarting the service with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int action = intent.getIntExtra("action", ACTION_DEFAULT_TASK);
            switch (action) {
                case ACTION_DOWNLOAD_TASK:
                    String csvUrl = intent.getStringExtra("csv_url");
                    String csvMd5 = intent.getStringExtra("csv_md5");
                    long time = intent.getLongExtra("create_time", 0);
                    downloadCsvFile(csvUrl, csvMd5, time);
                    break;

                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mPoolExecutor != null) {
            mPoolExecutor.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Each start command queues its own task, so several downloads can run at once.
     */
    private void downloadCsvFile(String url, String md5, long time) {
        DownloadRunnable download = new DownloadRunnable(this, url, md5, time);
        mPoolExecutor.execute(download);
    }

    public class DownloadRunnable implements Runnable {

        private Context mContext;
        private String mDownloadUrl;
        private String mFileMd5;
        private long mCreateTime;

        public DownloadRunnable(Context context, String url, String md5, long time) {
            mContext = context;
            mDownloadUrl = url;
            mFileMd5 = md5;
            mCreateTime = time;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream fo = null;
            try {
                URL url = new URL(mDownloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod("GET");
                in = conn.getInputStream();

                // 写入本地文件
                String fileName = FileUtil.getFilenameFromUrl(mDownloadUrl);
                File dstFile = FileUtil.getInternalFile(mContext, fileName);
                fo = new FileOutputStream(dstFile);

                // Copies the stream in 8 KB chunks until read returns -1.
                byte[] buf = new byte[8192];
                while (true) {
                    int len = in.read(buf);
                    if (len == -1) {
                        break;
                    } else {
                        fo.write(buf, 0, len);
                    }
                }

                // 校验文件
                boolean isValidFile = FileUtil.validate(dstFile, mFileMd5);
                if (isValidFile) {
                    // 保存csv路径到sharepreference
                    SharedPreferences sp = mContext
                            .getSharedPreferences("csv_record", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The old path is read before it is overwritten, so the earlier file can be
                    // deleted after the new one is announced.
                    String last_csv_path = sp.getString("csv_file_path", "");
                    editor.putString("csv_file_path", dstFile.getPath());
                    editor.putLong("csv_file_time", mCreateTime);
                    // commit writes synchronously, which is acceptable on this worker thread.
                    editor.commit();
                    // The words are recorded here, so they are kept when no search page is open.
                    ArrayList<String> lines = FileUtil.readHotWord(dstFile);
                    // Only the first line is parsed for words, and an empty file records none.
                    String[] words = lines.isEmpty() ? null : FileUtil.parse(lines.get(0));
                    if (words != null) {
                        FileUtil.recordHotWord(mContext, words);
                    }

                    // Local receivers get the new file's path in the csv_file_path extra.
                    Intent local = new Intent();
                    local.setAction("cyou.elegant.search.download.callback");
                    local.putExtra("csv_file_path", dstFile.getPath());
                    LocalBroadcastManager.getInstance(DownloadService.this)
                            .sendBroadcast(local);

                    // 删除老文件
                    if (!TextUtils.isEmpty(last_csv_path)) {
                        File lastCsvFile = new File(last_csv_path);
                        if (lastCsvFile != null && lastCsvFile.exists()) {
                            lastCsvFile.delete();
                        }
                    }
                } else {
                    // A file that fails the check is removed, and the preferences keep pointing at
                    // the previous CSV.
                    if (dstFile != null && dstFile.exists()) {
                        dstFile.delete();
                    }
                }
            } catch (IOException e) {
                // On an I/O error the preferences are not changed, and finally still releases the
                // connection and both streams.
                e.printStackTrace();
            } finally {
                NetworkUtil.closeConnection(conn);
                FileUtil.closeStream(in);
                FileUtil.closeStream(fo);
            }
        }

    }

}
