/*
 * Runs APK downloads through the shared Downloader and routes its periodic progress reports to
 * per-download listeners. Each download is keyed by FileUtil.getFileKey of its URL, and three
 * static maps hold the URL, target directory and listener under that key. The first download
 * creates a Handler and starts the downloader's 500 ms monitor with that Handler as watcher. The
 * Handler dispatches each report by status, and when success or failure empties the maps, the
 * monitor is stopped and the Handler dropped so the next download starts a new one.
 */
package com.calrenor.goldlib.core;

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

	private static Handler mHandler;
	private static String mKey;
	static Map<String, String> mUrl = new HashMap<String, String>();
	static Map<String, String> mFilePath = new HashMap<String, String>();
	static Map<String, DownLoadListener<File>> mListeners = new HashMap<String, DownLoadListener<File>>();
	private static final Downloader M_DOWNLOADER = Downloader.getInstance();

	// life cycle
	public static void downLoadFile(Context mContext,String appName, String downLoadURL, String filePath,
			DownLoadListener<File> downLoadListener) {

		// A null Handler means no monitor is running; setMonitor resets it to null when the queue
		// empties.
		if (mHandler == null) {
			initHandler();
			startMonitorDownload(500, mHandler);
		}
		// The entry is added before the download starts, so the key is mapped when its reports
		// arrive.
		addQueue(downLoadURL, filePath, downLoadListener);

		startDownLoad(appName, downLoadURL, filePath);
	}

	public static void downLoadFile(Context mContext,int appNameId, String downLoadURL, String filePath,DownLoadListener<File> downLoadListener) {
		downLoadFile(mContext, mContext.getString(appNameId), downLoadURL,filePath, downLoadListener);
	}

	// handler
	@SuppressWarnings("all")
	private static void initHandler() {
		// The no-argument Handler binds to the calling thread's Looper, so the first downLoadFile
		// call needs a thread with a Looper, and the callbacks run on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// One catch covers the whole list, so an exception on one message, such as a
				// report for a key with no listener, skips the rest of that batch.
				try {
					DownloadMessage.ProgressMessageList mList = (DownloadMessage.ProgressMessageList) msg.obj;
					for (final DownloadMessage.ProgressMessage message : mList) {
						switch (message.status) {
						// Status 2 is forwarded as progress and leaves the queue as it is.
						case 2:
							mListeners.get(message.key).onDownLoading(
									message.totalBytes, message.currentBytes,message.key);
							break;
						case 4:

							// The result is expected at dir/key.apk; for dir /sdcard/dl and key
							// abc, the listener receives /sdcard/dl/abc.apk.
							File fifle = new File(mFilePath.get(message.key),
									new StringBuilder(String.valueOf(message.key)).append(".apk").toString());
							mListeners.get(message.key).onSuccess(fifle,message.key);
							// Removing the entry before setMonitor lets the monitor stop when this
							// was the last download.
							removeQueue(message.key);
							setMonitor();

							break;
						// Statuses 401 and 405 keep the entry queued and resume from the stored
						// URL and directory after retryAfter milliseconds, without notifying the
						// listener.
						case 401:
						case 405:
							// retry the download after the delay given by the downloader
							this.postDelayed(new Runnable() {
								@Override
								public void run() {
									resumeDownload(mUrl.get(message.key) , mFilePath.get(message.key));
								}
							} , message.retryAfter);
							break;

						// Any other status reaches the listener as a failure code and ends that
						// download's entry.
						default:
							
							Log.e("-------->", new StringBuilder(
									String.valueOf(message.key)).append(
									":status------>").append(message.status)
									.toString());
							mListeners.get(message.key).onFailure(
									message.status,message.key);
							removeQueue(message.key);
							setMonitor();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	private static void addQueue(String Url, String filePath,
			DownLoadListener<File> downLoadListener) {
		// mKey keeps only the latest key, and adding the same URL again overwrites its three
		// entries.
		mKey = FileUtil.getFileKey(Url);
		mUrl.put(mKey, Url);
		mFilePath.put(mKey, filePath);
		mListeners.put(mKey, downLoadListener);
	}

	static void removeQueue(String key) {
		mUrl.remove(key);
		mFilePath.remove(key);
		mListeners.remove(key);
	}

	static void setMonitor() {
		// Only two maps are checked, because removeQueue clears mListeners in step with them.
		if (mUrl.size() == 0 && mFilePath.size() == 0) {
			stopMonitorDownload();
			mHandler = null;
		}
	}

	private static void startDownLoad(String appName, String downLoadURL,
			String filePath) {
		startDownload(downLoadURL, filePath);
	}

	// core
	private static DownloadMessage.BooleanMessage startDownload(String url,
			String dir) {
		return M_DOWNLOADER.start(url, dir);
	}

	private static void stopDownload(String url) {
		M_DOWNLOADER.stop(url);
	}

	private static void pauseDownload(String key) {
		M_DOWNLOADER.pause(key);
	}

	static void resumeDownload(String url, String dir) {
		M_DOWNLOADER.resume(url, dir);
	}

	/**
	 * Starts the downloader's polling at the given interval in milliseconds and subscribes the
	 * Handler to its reports.
	 */
	private static void startMonitorDownload(int timeSpan, Handler mHandler) {
		M_DOWNLOADER.startMonitor(timeSpan, TimeUnit.MILLISECONDS);
		M_DOWNLOADER.registerWatcher(mHandler);
	}

	/**
	 * The current Handler is unregistered here before setMonitor nulls mHandler, which depends on
	 * that order.
	 */
	private static void stopMonitorDownload() {
		M_DOWNLOADER.unRegisterWatcher(mHandler);
		M_DOWNLOADER.stopMonitor();
	}
 
	/**
	 * True from addQueue until the download's success or failure removes its key.
	 */
	public static boolean isDownLoading(String Url){
		return mUrl.get(FileUtil.getFileKey(Url))!=null;
	}
}
