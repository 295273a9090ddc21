/*
 * Starts file downloads through the shared Downloader and routes its periodic progress reports to
 * per-download listeners. Each call records the URL, target directory and listener under a key
 * derived from the URL. The first call also creates a Handler on the calling thread's Looper and
 * registers it with the downloader's monitor. The Handler receives batches of progress messages,
 * forwards them to the matching listener, schedules automatic resumes for retryable statuses, and
 * removes finished or failed entries. Once the maps are empty, the monitor stops and the Handler
 * is dropped, so the next download starts it again.
 */
package com.dalvono.cma.download.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unicorn.downex.core.DownloadMessage;
import com.unicorn.downex.core.Downloader;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DownLoadUtil {
    /**
     * Keyed by FileUtil.getFileKey(url); addQueue and removeQueue fill and empty the three maps
     * together.
     */
    static Map<String, DownLoadListener<File>> mListeners = new HashMap<String, DownLoadListener<File>>();
    private static Handler mHandler;
    /**
     * Holds the key last computed in addQueue.
     */
    private static String mKey;
    static Map<String, String> mUrl = new HashMap<String, String>();
    static Map<String, String> mFilePath = new HashMap<String, String>();
    private static final Downloader M_DOWNLOADER = Downloader.getInstance();


    public static void downLoadFile(Context context, String apkName, String downLoadURL, String filePath, DownLoadListener<File> mListener) {
        // A null handler means no monitor is running, either on first use or after setMonitor
        // stopped it.
        if (mHandler == null) {
            initHandler();
            //开启监听服务
            startMonitorDownload(500, mHandler);
        }
        //把下载队列缓存起来，监听线程据此来分派各自的handler
        addQueue(downLoadURL, filePath, mListener);
        startDownLoad(apkName, downLoadURL, filePath);
    }

    public static void downLoadFile(Context context, int apkNameResId, String downLoadURL, String filePath, DownLoadListener<File> mListener) {
        String apkName = context.getString(apkNameResId);
        downLoadFile(context, apkName, downLoadURL, filePath, mListener);
    }

    private static void initHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so the call that creates
        // it must come from a thread that has one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any exception, such as a report for a key whose listener was already removed,
                // aborts the rest of this batch and is only printed.
                try {
                    DownloadMessage.ProgressMessageList mList = (DownloadMessage.ProgressMessageList) msg.obj;
                    for (final DownloadMessage.ProgressMessage message : mList) {
                        switch (message.status) {
                            case 2://下载中
                                mListeners.get(message.key).onDownLoading(message.totalBytes, message.currentBytes, message.key);
                                break;
                            case 4://下载成功
                                // For example, directory "/sdcard/apk" and key "abc" give
                                // "/sdcard/apk/abc.apk". The listener's url argument receives the
                                // key, not the original URL.
                                File file = new File(mFilePath.get(message.key), message.key + ".apk");
                                mListeners.get(message.key).onSuccess(file, message.key);
                                removeQueue(message.key);
                                setMonitor();
                                break;
                            case 401:
                            case 405:// 下载失败，在retry_after后，自动恢复下载
                                // The entry stays queued, so the same listener keeps receiving
                                // reports after the delayed resume with the stored URL and
                                // directory.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        resumeDownload(mUrl.get(message.key), mFilePath.get(message.key));
                                    }
                                }, message.retryAfter);
                                break;
                            default:
                                Log.e("-------->", message.key + ":status------>" + message.status);
                                mListeners.get(message.key).onFailure(message.status, message.key);
                                removeQueue(message.key);
                                setMonitor();
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    private static void addQueue(String downLoadURL, String filePath, DownLoadListener<File> mListener) {
        mKey = FileUtil.getFileKey(downLoadURL);
        mUrl.put(mKey, downLoadURL);
        mFilePath.put(mKey, filePath);
        mListeners.put(mKey, mListener);
    }

    /**
     * 删除队列元素，下载完成和失败时调用
     */
    static void removeQueue(String key) {
        mUrl.remove(key);
        mFilePath.remove(key);
        mListeners.remove(key);
    }

    /**
     * 如果队列为空，停止监听
     */
    static void setMonitor() {
        // Only two of the maps are checked; they stay in step with mListeners.
        if (mUrl.size() == 0 && mFilePath.size() == 0) {
            // The watcher is unregistered before mHandler is cleared because stopMonitorDownload
            // passes this field to unRegisterWatcher.
            stopMonitorDownload();
            mHandler = null;
        }
    }

    private static void startDownLoad(String apkName, String downLoadURL, String filePath) {
        startDownload(downLoadURL, filePath);
    }


    /**
     * Start a download.
     *
     * @param url The URL to download
     * @param dir Target directory
     * @return message Start result
     */
    private static DownloadMessage.BooleanMessage startDownload(final String url, final String dir) {
        return M_DOWNLOADER.start(url, dir);
    }

    /**
     * Stop a download.
     */
    private static void stopDownload(final String url) {
        M_DOWNLOADER.stop(url);
    }

    /**
     * Pause a download
     */
    private static void pauseDownload(String url) {
        M_DOWNLOADER.pause(url);
    }

    /**
     * Resume a download from paused or failed.
     */
    static void resumeDownload(String url, String dir) {
        M_DOWNLOADER.resume(url, dir);
    }

    /**
     * The parameter shadows the field; downLoadFile passes 500, which the downloader's monitor
     * receives as its interval in milliseconds.
     */
    private static void startMonitorDownload(int timeSpan, Handler mHandler) {
        M_DOWNLOADER.startMonitor(timeSpan, TimeUnit.MILLISECONDS);
        M_DOWNLOADER.registerWatcher(mHandler);
    }

    private static void stopMonitorDownload() {
        M_DOWNLOADER.unRegisterWatcher(mHandler);
        M_DOWNLOADER.stopMonitor();
    }


    /**
     * True from addQueue until a success or a non-retryable status removes the entry; a download
     * waiting to resume still counts.
     */
    public static boolean isDownLoading(String url) {
        return mUrl.get(FileUtil.getFileKey(url)) != null;
    }
}
