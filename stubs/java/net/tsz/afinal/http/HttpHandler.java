/*
 * Small replacement for afinal's HttpHandler (afinal is not served here): one download running on
 * its own thread. It writes the URL's body to the target file, resuming a partial file when asked,
 * and reports progress, the file or the failure to the callback on the main thread.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	private static final int TIMEOUT_MS = 30000;
	private static final long PROGRESS_EVERY_MS = 500;

	private final String mUrl;
	private final File mTarget;
	private final boolean mResume;
	private final AjaxCallBack<File> mCallBack;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public HttpHandler(String url, File target, boolean resume, AjaxCallBack<File> callBack) {
		mUrl = url;
		mTarget = target;
		mResume = resume;
		mCallBack = callBack;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			File dir = mTarget.getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			long have = mResume && mTarget.exists() ? mTarget.length() : 0;
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				fail(new IOException("HTTP " + status), status, conn.getResponseMessage());
				return;
			}
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? have : 0;
			long length = conn.getContentLengthLong();
			long count = length < 0 ? -1 : length + current;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(mTarget, append);
			try {
				byte[] buf = new byte[8192];
				long lastReport = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= PROGRESS_EVERY_MS) {
						lastReport = now;
						loading(count, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			loading(count, current);
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallBack.onSuccess(mTarget);
				}
			});
		} catch (IOException e) {
			fail(e, 0, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void loading(final long count, final long current) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onLoading(count, current);
			}
		});
	}

	private void fail(final Throwable t, final int errorNo, final String msg) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onFailure(t, errorNo, msg);
			}
		});
	}
}
