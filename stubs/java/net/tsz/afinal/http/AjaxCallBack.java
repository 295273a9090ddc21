/*
 * Small replacement for afinal's AjaxCallBack (afinal is not served here): what a FinalHttp
 * transfer reports, on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** count is the whole size in bytes (-1 when unknown), current what has arrived. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status when the server answered with an error, else 0. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
