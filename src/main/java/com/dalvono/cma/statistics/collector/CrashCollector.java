/*
 * Uploads crash reports kept as files in a ".crash" folder under the app's files directory,
 * sending one GET request per file and deleting each file the server answers with status 200.
 * isNeedSubmit tells whether that folder holds any file, and start only builds a collector and
 * submits when it does. submit falls back to scheduleSubmitTask when there is no network or when
 * any file stays unsent, so the retry comes back through StatisticsService with the crash
 * collector type.
 */
package com.dalvono.cma.statistics.collector;

import android.content.Context;
import android.content.Intent;

import com.dalvono.cma.DownloadApkUtils;
import com.dalvono.cma.ServerConstants;
import com.dalvono.cma.statistics.Constants;
import com.dalvono.cma.statistics.StatisticsService;
import com.dalvono.cma.statistics.Utilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EncodingUtils;

public class CrashCollector implements ICollector {

	private static final int SUBMIT_INTERVAL_RANGE_FROM = 12;
	private static final int SUBMIT_INTERVAL_RANGE_TO = 24;
	private Context mContext;

	public CrashCollector(Context context) {
		mContext = context;
	}

	/**
	 * True only when the ".crash" folder exists, is a directory and lists at least one entry; a
	 * missing folder or a null listing gives false.
	 */
	public static boolean isNeedSubmit(Context context) {
		boolean result = false;
		File rootFolder = context.getFilesDir();
		File dir = new File(rootFolder, ".crash");
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			result = files != null && files.length > 0;
		}
		return result;
	}

	@Override
	public void submit() {

		if (!DownloadApkUtils.isNetworkAvailable(mContext)) {

			scheduleSubmitTask();
		} else {

			File rootFolder = mContext.getFilesDir();
			File dir = new File(rootFolder, ".crash");
			if (dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files != null && files.length > 0) {
					// Starts at the file count and drops by one per accepted upload, so 3 files
					// with 2 accepted leave 1 and trigger a reschedule; a file that throws
					// IOException is never counted off.
					int submitCount = files.length;
					for (int i = 0; i < files.length; i++) {
						InputStream inStream = null;
						try {
							inStream = new FileInputStream(files[i]);
							if (inStream != null) {
								DataInputStream dataInputStream = new DataInputStream(inStream);
								byte[] buffer = new byte[dataInputStream.available()];
								dataInputStream.read(buffer);
								// The whole file is decoded as UTF-8 and sent as the content
								// parameter; the file is deleted only after a 200 reply, so a
								// failed upload keeps it for the next run.
								if (submitContent(EncodingUtils.getString(buffer, "UTF-8"))) {
									files[i].delete();
									submitCount--;
								}
								// 关闭输入流
								inStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// need schedule for remain content
					if (submitCount > 0) {
						scheduleSubmitTask();
					}
				}
			}
		}
	}

	/**
	 * Returns false when building the URL or sending the request throws any Exception or Error,
	 * and true only for status 200.
	 */
	private boolean submitContent(String content) {
		boolean result = false;
		HttpResponse response = null;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(Constants.HttpParam.content.toString(), content);
		try {
			String url = Utilities.getUrl(paramMap, ServerConstants.CRASH_INFO_INTERFACE);
			response = Utilities.executeHttpGet(url);
		} catch (Exception e) {
			return result;
		} catch (Error error) {
			return result;
		}
		if (response.getStatusLine().getStatusCode() == 200) {
			result = true;
		}
		return result;
	}

	@Override
	public void scheduleSubmitTask() {
		Intent intent = new Intent(mContext, StatisticsService.class);
		intent.putExtra(Constants.BUNDLE_COLLECTOR_TYPE, Constants.CRASH_COLLECTOR);
		Utilities.scheduleSubmitTask(mContext, intent, 2, SUBMIT_INTERVAL_RANGE_FROM, SUBMIT_INTERVAL_RANGE_TO);
	}

	public static void start(Context context) {
		if (isNeedSubmit(context)) {
			(new CrashCollector(context)).submit();
		}
	}
}
