/*
 * Small replacement for afinal's FinalHttp (afinal is not served here): downloads of a URL to a
 * file, each on a thread of a small pool (see HttpHandler).
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * @param target the file to write
	 * @param isResume whether a partly written target is continued (HTTP range request)
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), isResume, callback);
		EXECUTOR.execute(handler);
		return handler;
	}
}
