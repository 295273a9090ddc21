package com.unicorn.downex.core;

import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the downex download library (no jar is served). Downloads URLs over HTTP into
 * a directory, one worker thread per download (at most three at once). The file is written as
 * "key.part" and renamed to "key" plus the extension of the URL (or ".apk" for an APK content
 * type) when complete; key is FileUtil.getFileKey(url). A paused or failed download resumes from
 * its part file with a Range request.
 * <p>
 * While the monitor runs, every registered Handler gets, at each tick, a Message whose obj is a
 * DownloadMessage.ProgressMessageList with one entry per download that has something to report:
 * STATUS_RUNNING (only once the total size is known), then one final STATUS_SUCCESS or failure
 * code. Paused and stopped downloads report nothing.
 */
public class Downloader {

    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESS = 4;
    /** An HTTP answer other than 2xx (and other than 503/429). */
    public static final int STATUS_HTTP_ERROR = 400;
    /** The connection failed; the caller may resume after retryAfter. */
    public static final int STATUS_RETRY_NETWORK = 401;
    /** The download could not be finished (network failures past the retries, or a file error). */
    public static final int STATUS_FAILED = 402;
    /** Not enough room in the target directory. */
    public static final int STATUS_DISK_FULL = 404;
    /** The server is busy (503/429); the caller may resume after retryAfter. */
    public static final int STATUS_RETRY_SERVER = 405;

    private static final List<String> SCRIPT_EXTENSIONS = Arrays.asList(".do", ".php", ".jsp", ".asp",
            ".aspx", ".htm", ".html", ".cgi");
    static final int MAX_RETRIES = 3;
    static final long RETRY_AFTER_MS = 5000;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final Downloader sInstance = new Downloader();

    private final Map<String, Task> mTasks = new ConcurrentHashMap<String, Task>();
    private final List<Handler> mWatchers = new CopyOnWriteArrayList<Handler>();
    private final ExecutorService mWorkers = daemonPool(3);
    private ScheduledExecutorService mMonitor;

    public static Downloader getInstance() {
        return sInstance;
    }

    private Downloader() {
    }

    /** Starts downloading url into dir; false when that URL is already being downloaded. */
    public DownloadMessage.BooleanMessage start(String url, String dir) {
        String key = FileUtil.getFileKey(url);
        if (key == null || dir == null) {
            return new DownloadMessage.BooleanMessage(false);
        }
        Task task = new Task(url, key, new File(dir));
        synchronized (mTasks) {
            Task old = mTasks.get(key);
            if (old != null && old.isActive()) {
                return new DownloadMessage.BooleanMessage(false);
            }
            mTasks.put(key, task);
        }
        task.submit();
        return new DownloadMessage.BooleanMessage(true);
    }

    /** Starts again a paused or failed download from where its part file ends. */
    public DownloadMessage.BooleanMessage resume(String url, String dir) {
        String key = FileUtil.getFileKey(url);
        Task task = key == null ? null : mTasks.get(key);
        if (task == null) {
            return start(url, dir);
        }
        synchronized (mTasks) {
            if (task.isActive()) {
                return new DownloadMessage.BooleanMessage(false);
            }
            task.mDir = new File(dir);
        }
        task.submit();
        return new DownloadMessage.BooleanMessage(true);
    }

    /** Pauses a download; its part file is kept for resume. */
    public DownloadMessage.StringMessage pause(String url) {
        String key = FileUtil.getFileKey(url);
        Task task = key == null ? null : mTasks.get(key);
        if (task == null) {
            return new DownloadMessage.StringMessage(null);
        }
        task.mPaused = true;
        return new DownloadMessage.StringMessage(key);
    }

    /** Stops a download for good and deletes its part file. */
    public void stop(String url) {
        String key = FileUtil.getFileKey(url);
        Task task = key == null ? null : mTasks.remove(key);
        if (task != null) {
            task.mStopped = true;
            task.mPaused = true;
            if (!task.isActive()) {
                task.partFile().delete();
            }
        }
    }

    public void registerWatcher(Handler handler) {
        if (handler != null && !mWatchers.contains(handler)) {
            mWatchers.add(handler);
        }
    }

    public void unRegisterWatcher(Handler handler) {
        mWatchers.remove(handler);
    }

    /** Sends the downloads' progress to the watchers every period. */
    public synchronized void startMonitor(int period, TimeUnit unit) {
        stopMonitor();
        mMonitor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "downex-monitor");
                t.setDaemon(true);
                return t;
            }
        });
        mMonitor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                report();
            }
        }, period, period, unit);
    }

    public synchronized void stopMonitor() {
        if (mMonitor != null) {
            mMonitor.shutdownNow();
            mMonitor = null;
        }
    }

    void report() {
        if (mWatchers.isEmpty()) {
            return;
        }
        List<DownloadMessage.ProgressMessage> messages = new ArrayList<DownloadMessage.ProgressMessage>();
        synchronized (mTasks) {
            Iterator<Task> it = mTasks.values().iterator();
            while (it.hasNext()) {
                Task task = it.next();
                DownloadMessage.ProgressMessage message = task.takeMessage();
                if (message == null) {
                    continue;
                }
                messages.add(message);
                if (message.status == STATUS_SUCCESS || message.status == STATUS_HTTP_ERROR
                        || message.status == STATUS_FAILED || message.status == STATUS_DISK_FULL) {
                    it.remove();
                }
            }
        }
        if (messages.isEmpty()) {
            return;
        }
        for (Handler handler : mWatchers) {
            DownloadMessage.ProgressMessageList list = new DownloadMessage.ProgressMessageList();
            list.addAll(messages);
            handler.sendMessage(Message.obtain(handler, 0, list));
        }
    }

    private final class Task implements Runnable {
        final String mUrl;
        final String mKey;
        volatile File mDir;
        volatile boolean mPaused;
        volatile boolean mStopped;
        volatile boolean mRunning;
        volatile long mTotal = -1;
        volatile long mCurrent;
        /** Final or retry status still to be reported; 0 while none. */
        volatile int mResult;
        volatile long mRetryAfter;
        int mRetries;

        Task(String url, String key, File dir) {
            mUrl = url;
            mKey = key;
            mDir = dir;
        }

        boolean isActive() {
            return mRunning;
        }

        File partFile() {
            return new File(mDir, mKey + ".part");
        }

        void submit() {
            mPaused = false;
            mResult = 0;
            mRunning = true;
            mWorkers.execute(this);
        }

        DownloadMessage.ProgressMessage takeMessage() {
            int status;
            if (mResult != 0) {
                status = mResult;
                mResult = 0;
            } else if (mRunning && !mPaused && mTotal > 0) {
                status = STATUS_RUNNING;
            } else {
                return null;
            }
            DownloadMessage.ProgressMessage message = new DownloadMessage.ProgressMessage();
            message.key = mKey;
            message.status = status;
            message.totalBytes = mTotal;
            message.currentBytes = mCurrent;
            message.retryAfter = mRetryAfter;
            return message;
        }

        @Override
        public void run() {
            try {
                int result = download();
                if (result == STATUS_RETRY_NETWORK || result == STATUS_RETRY_SERVER) {
                    if (++mRetries > MAX_RETRIES) {
                        result = STATUS_FAILED;
                    }
                }
                if (result != 0 && !mStopped) {
                    mResult = result;
                }
            } finally {
                mRunning = false;
                if (mStopped) {
                    partFile().delete();
                }
            }
        }

        /** Returns the status to report, or 0 when paused. */
        private int download() {
            if (!mDir.isDirectory() && !mDir.mkdirs()) {
                return STATUS_FAILED;
            }
            File part = partFile();
            long have = part.length();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                if (have > 0) {
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = connection.getResponseCode();
                if (code == 503 || code == 429) {
                    mRetryAfter = retryAfter(connection);
                    return STATUS_RETRY_SERVER;
                }
                if (code == 416 && have > 0) {
                    // The part file already holds the whole body.
                    mTotal = mCurrent = have;
                    return finish(part, connection);
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    return STATUS_HTTP_ERROR;
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    have = 0;
                }
                long length = connection.getContentLengthLong();
                mTotal = length < 0 ? -1 : have + length;
                mCurrent = have;
                if (length > 0 && mDir.getUsableSpace() < length) {
                    return STATUS_DISK_FULL;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part, append);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (mPaused) {
                            return 0;
                        }
                        try {
                            out.write(buffer, 0, n);
                        } catch (IOException e) {
                            return mDir.getUsableSpace() < n ? STATUS_DISK_FULL : STATUS_FAILED;
                        }
                        mCurrent += n;
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (mTotal < 0) {
                    mTotal = mCurrent;
                } else if (mCurrent < mTotal) {
                    // The connection ended before the whole body came: resumable like a drop.
                    throw new IOException("body ended at " + mCurrent + " of " + mTotal);
                }
                return finish(part, connection);
            } catch (IOException e) {
                mRetryAfter = RETRY_AFTER_MS;
                return STATUS_RETRY_NETWORK;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private int finish(File part, HttpURLConnection connection) {
            File target = new File(mDir, mKey + extension(connection));
            target.delete();
            return part.renameTo(target) ? STATUS_SUCCESS : STATUS_FAILED;
        }

        /**
         * The file's extension: from the Content-Disposition file name, else ".apk" for an APK
         * content type, else from the URL's path (unless it names a script such as ".do"), else
         * from the content type; "" when none is known.
         */
        private String extension(HttpURLConnection connection) {
            String disposition = connection.getHeaderField("Content-Disposition");
            if (disposition != null) {
                Matcher m = Pattern.compile("filename=\"?[^\";]*(\\.[A-Za-z0-9]{1,5})\"?").matcher(disposition);
                if (m.find()) {
                    return m.group(1).toLowerCase(Locale.US);
                }
            }
            String type = connection.getContentType();
            String mime = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
            if ("application/vnd.android.package-archive".equals(mime)) {
                return ".apk";
            }
            String path = urlPath(mUrl);
            int dot = path.lastIndexOf('.');
            if (dot > path.lastIndexOf('/') + 1 && path.length() - dot <= 6) {
                String ext = path.substring(dot).toLowerCase(Locale.US);
                if (!SCRIPT_EXTENSIONS.contains(ext)) {
                    return ext;
                }
            }
            String ext = mime.isEmpty() ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            return ext == null ? "" : "." + ext;
        }

        private long retryAfter(HttpURLConnection connection) {
            try {
                return Long.parseLong(connection.getHeaderField("Retry-After").trim()) * 1000;
            } catch (RuntimeException e) {
                return RETRY_AFTER_MS;
            }
        }
    }

    /** The path of a URL without query and fragment. */
    private static String urlPath(String url) {
        try {
            String path = new URL(url).getPath();
            return path == null ? "" : path;
        } catch (IOException e) {
            return "";
        }
    }

    private static ExecutorService daemonPool(int threads) {
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "downex");
                t.setDaemon(true);
                return t;
            }
        });
    }
}
