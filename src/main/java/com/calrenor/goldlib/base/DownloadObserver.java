/*
 * A process-wide singleton that passes each "start download" request to one registered listener.
 * Callers go through getInstance().startDownload, and the app installs the handler with
 * setObservable. Until a handler is set, requests are dropped without any error.
 */
package com.calrenor.goldlib.base;

import android.content.Context;

public class DownloadObserver {
	
	public interface Obserevable{
		/**
		 * start download apk
		 * @param context
		 * @param appPackageName
		 * @param appName
		 * @param url
		 * @param advId
		 * @param isFolderRecommend
		 * @param adPosition
		 * @param adReqId
		 */
		public void onStartDowload(Context context , String appPackageName, String appName, String url, long advId, boolean isFolderRecommend, String adPosition, String adReqId);
	}
	
	private static DownloadObserver observer = new DownloadObserver();
	/**
	 * Holds at most one listener. A later setObservable call replaces the earlier one, and passing
	 * null turns forwarding off.
	 */
	private Obserevable mObs;
	
	private DownloadObserver() {
		
	}
	
	
	/**
	 * Passes every argument through unchanged. It does nothing while no listener is registered.
	 */
	public void startDownload(Context context , String appPackageName, String appName, String url, long advId, boolean isFolderRecommend, String adPosition, String adReqId){
		if(mObs != null){
			mObs.onStartDowload(context, appPackageName, appName, url, advId, isFolderRecommend, adPosition, adReqId);
		}
	}
	
	public final static DownloadObserver getInstance(){
		return observer;
	}
	
	
	public void setObservable(Obserevable obser){
		mObs = obser;
	}

}
