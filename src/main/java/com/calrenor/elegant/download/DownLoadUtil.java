/*
 * Runs file downloads through the shared Downloader and turns its polled progress into
 * DownLoadListener calls and app broadcasts. downLoadFile records a DownLoadMember under the key
 * derived from the URL, then starts the transfer. startMonitor registers a Handler that the
 * Downloader feeds a batch of progress messages every 500 ms, and each message is routed by its
 * status to a progress, success, retry, disk-full or failure path. Success, disk-full and failure
 * remove the member, and when none are left the watcher is unregistered and the handler dropped,
 * so startMonitor must be called again for later downloads.
 */
package com.calrenor.elegant.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calrenor.elegant.ElegantManager;
import com.unicorn.downex.core.DownloadMessage;
import com.unicorn.downex.core.Downloader;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class DownLoadUtil extends DownLoadMemberManager {

    private final static Downloader M_DOWNLOADER = Downloader.getInstance();

    /**
     * Holds the most recent batch the handler received.
     */
    static DownloadMessage.ProgressMessageList mList;
    private static Handler mHandler;


    /**
     * 开启进度监听器
     */
    public static void startMonitor() {
        // The null check makes repeated calls harmless while a watcher is active; setMonitor
        // clears mHandler once the map empties, so the next call starts a new watcher.
        if (mHandler == null) {
            initHandler();
            startMonitorDownload(500, mHandler);
        }
    }

    /**
     * 下载资源文件
     *
     * @param downLoadURL      下载地址（url）
     * @param filePath         下载到文件夹路径
     * @param downLoadListener 状态回调
     * @return 信息
     */
    public static DownloadMessage.BooleanMessage downLoadFile(Context context, String appName, String downLoadURL, String filePath, DownLoadListener<File> downLoadListener) {
        // The member is stored before the transfer starts so the first progress message for its
        // key finds its listener. Callbacks arrive only while startMonitor has a watcher running.
        addQueue(downLoadURL, filePath, downLoadListener, appName);
        return startDownload(downLoadURL, filePath);
    }


    @SuppressLint("HandlerLeak")
    private static void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    mList = (DownloadMessage.ProgressMessageList) msg.obj;
                    // Messages are handled in order; an exception from any of them, such as a key
                    // with no member, is caught below and skips the rest of that batch.
                    for (final DownloadMessage.ProgressMessage message : mList) {
                        switch (message.status) {
                            case 2:
                                DownLoadMember downLoadMember = getMember(message.key);
                                // For members whose app name is theme, the running broadcast is
                                // sent once per download: mStatus is set to 2 after sending, and
                                // addQueue resets it to -1.
                                if (ElegantManager.getInstance() != null
                                        && TextUtils.equals(downLoadMember.mAppName, "theme") && getMember(message.key).mStatus != 2) {
                                    Intent runningIntent = new Intent("com.calrenor.elegant.running");
                                    runningIntent.putExtra("key", message.key);
                                    runningIntent.putExtra("state", 2);
                                    ElegantManager.getInstance().getEleganContext().sendBroadcast(runningIntent);
                                    getMember(message.key).mStatus = 2;
                                }
                                onDownLoadingCallBack(message);
                                break;
                            case 4:
                                // The same once-only guard for status 4: the download broadcast
                                // and then the BubbleTheme broadcast are sent before the success
                                // callback removes the member.
                                if (ElegantManager.getInstance() != null
                                        && TextUtils.equals(getMember(message.key).mAppName, "theme") && getMember(message.key).mStatus != 4) {
                                    sendBroadCast(message.key, message.status);
                                    getMember(message.key).mStatus = 4;
                                    Intent intent = new Intent("com.calrenor.elegant.BubbleTheme");
                                    ElegantManager.getInstance().getEleganContext().sendBroadcast(intent);
                                }
                                onSucessCallBack(message);
                                break;
                            // These statuses keep the member and schedule resumeDownload on this
                            // handler after retryAfter milliseconds; if the member has been
                            // removed by then, nothing is resumed.
                            case 401:
                            case 405:
                                // 延迟后继续下载
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getMember(message.key) != null) {
                                            resumeDownload(getMember(message.key).getDownLoadUrl(), getMember(message.key).getFilePath());
                                        }
                                    }
                                }, message.retryAfter);
                                break;
                            case 404:
                                onDiskFullCallBack(message);
                                break;
                            // Any status not listed above is treated as a failure and ends the
                            // download.
                            default:
                                onFailureCallBack(message);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Relies on ElegantManager.getInstance() being non-null, which the status 4 branch checks
     * before calling.
     */
    static void sendBroadCast(String key, int status) {
        Intent intent = new Intent("com.calrenor.elegant.download");
        intent.putExtra("key", key);
        intent.putExtra("state", status);
        ElegantManager.getInstance().getEleganContext().sendBroadcast(intent);
    }

    static void onDownLoadingCallBack(DownloadMessage.ProgressMessage message) {
        // speed is the byte gain since the previous progress message for this key, so with 500 ms
        // polling it is bytes per interval: counts of 1000 then 6000 give 5000.
        long speed = message.currentBytes - getMember(message.key).getDownLoaded();
        getMember(message.key).getListener().onDownLoading(message.totalBytes, message.currentBytes, speed, message.key);
        getMember(message.key).setDownLoaded(message.currentBytes);
    }

    static void onSucessCallBack(DownloadMessage.ProgressMessage message) {
        // The finished file is taken to be the download folder with the key as its file name.
        File file = new File(getMember(message.key).getFilePath(), message.key);
        getMember(message.key).getListener().onSuccess(file, message.key);
        // Removing the member before setMonitor lets the last finished download stop the watcher.
        removeQueue(message.key);
        setMonitor();
    }

    static void onFailureCallBack(DownloadMessage.ProgressMessage message) {
        getMember(message.key).getListener().onFailure(message.status, message.key);
        removeQueue(message.key);
        setMonitor();
    }

    static void onDiskFullCallBack(DownloadMessage.ProgressMessage message) {
        getMember(message.key).getListener().onDiskFull(message.status, message.key);
        removeQueue(message.key);
        setMonitor();
    }

    private static void addQueue(String downLoadURL, String filePath, DownLoadListener<File> downLoadListener, String appName) {
        // Downloads are identified by the key FileUtil derives from the URL, so a second request
        // for the same URL reuses and resets the existing member and replaces its listener.
        String key = FileUtil.getFileKey(downLoadURL);
        DownLoadMember member = getMember(key);
        if (member == null) {
            member = new DownLoadMember();
        }
        member.mAppName = appName;
        member.mStatus = -1;
        member.setDownLoadUrl(downLoadURL);
        member.setFilePath(filePath);
        member.setListener(downLoadListener);
        member.setDownLoaded(0);
        member.setDownLoading(true);
        addMember(key, member);
    }

    private static void removeQueue(String key) {
        removeMember(key);
    }

    /**
     * Unregisters using mHandler before clearing it, since stopMonitorDownload needs that
     * reference.
     */
    private static void setMonitor() {
        if (getSize() == 0) {
            stopMonitorDownload();
            mHandler = null;
        }
    }

    /**
     * 开始下载
     *
     * @param downLoadURL 下载地址
     * @param filePath    下载到文件夹路径
     */
    private static DownloadMessage.BooleanMessage startDownload(String downLoadURL, String filePath) {
        return M_DOWNLOADER.start(downLoadURL, filePath);
    }

    /**
     * 停止下载
     *
     * @param url 下载地址
     */
    public static void stopDownload(String url) {
        M_DOWNLOADER.stop(url);
    }

    /**
     * 暂停下载
     *
     * @param downloadURL 下载标识
     */
    public static DownloadMessage.StringMessage pauseDownload(String downloadURL) {
        return M_DOWNLOADER.pause(downloadURL);
    }

    /**
     * 继续下载
     *
     * @param downLoadURL URL
     * @param filePath    指定路径
     */
    public static DownloadMessage.BooleanMessage resumeDownload(String downLoadURL, String filePath) {
        return M_DOWNLOADER.resume(downLoadURL, filePath);
    }

    /**
     * 启动Watcher 开始获取进度
     *
     * @param space   监听间隔
     * @param handler 进度Handler
     */
    private static void startMonitorDownload(int space, Handler handler) {
        // The poll interval is given in milliseconds, and the handler is registered after polling
        // starts.
        M_DOWNLOADER.startMonitor(space, TimeUnit.MILLISECONDS);
        M_DOWNLOADER.registerWatcher(handler);
    }

    /**
     * 停止
     */
    private static void stopMonitorDownload() {
        M_DOWNLOADER.unRegisterWatcher(mHandler);
        M_DOWNLOADER.stopMonitor();
    }

    /**
     * 是否正在下载
     *
     * @param downLoadURL 下载地址
     * @return 是否下载
     */
    public static boolean isDownLoading(String downLoadURL) {
        // True from addQueue until a success, failure or disk-full message removes the member; the
        // retry path and pause or stop calls leave it in place.
        String key = FileUtil.getFileKey(downLoadURL);
        DownLoadMember member = getMember(key);
        return member != null;
    }

}
