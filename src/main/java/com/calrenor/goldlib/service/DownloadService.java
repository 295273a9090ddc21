/*
 * Started service that downloads advert cover images or one advert's APK with FinalHttp and
 * records the results in the local database through SqlListener. The intent's "action" extra picks
 * the kind, and "advertId" names the APK. Each download goes to a temp path and is moved to its
 * final path only on success. mDownloadingMap holds one entry per in-flight URL: it blocks
 * duplicate downloads and, once empty or when the network is gone, confirmMapEmpty stops the
 * service.
 */
package com.calrenor.goldlib.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.bean.DownloadBean;
import com.calrenor.goldlib.database.DatabaseConstants;
import com.calrenor.goldlib.database.SqlListener;
import com.calrenor.goldlib.util.FileUtil;
import com.calrenor.goldlib.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownloadService extends Service {
	/**
	 * 下载图片
	 */
	public static final int ACTION_DOWNLOAD_IMAGE = 0;
	/**
	 * 下载APK
	 */
	public static final int ACTION_DOWNLOAD_APK = 1;
	private final String TAG = "DownloadService";

	private Context mContext;

	/**
	 * Re-read on every start command and every confirmMapEmpty call; downLoadImage uses it to cap
	 * how many adverts get fetched.
	 */
	private int netWorkType;

	/**
	 * Per-pass caps on image downloads for 3G and 2G; any other connected network type has no cap.
	 */
	private final int LOAD_COUNT_3G = 3;
	private final int LOAD_COUNT_2G = 2;

	private FinalHttp finalHttp;



	// key存放图片或APK的url,value用来取消
	private Map<String, HttpHandler<File>> mDownloadingMap;

	public DownloadService() {
		finalHttp = new FinalHttp();
		mDownloadingMap = new HashMap<String, HttpHandler<File>>();
	}

	@Override
	public void onCreate() {
		mContext = this;
		/**如果是4.3以下的版本就把他定制为前台Service*/
		if (Build.VERSION.SDK_INT < 18) {
			Notification localNotification = new Notification();
			startForeground(10001, localNotification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		netWorkType = NetworkUtil.getNetworkType(this);
		// With no connection the service stops without reading the intent, so nothing is queued
		// for later.
		if (netWorkType == NetworkUtil.NETWORK_NONE) {
			stopSelf();
		} else {
			// A null intent arrives when the system restarts this sticky service after killing it;
			// then nothing new starts and confirmMapEmpty decides whether to stop.
			if (intent != null) {
				int action = intent.getIntExtra("action", ACTION_DOWNLOAD_IMAGE);// 0为下载图片，1为下载APk
				switch (action) {
					case ACTION_DOWNLOAD_IMAGE:
						downLoadImage();
						break;
					case ACTION_DOWNLOAD_APK:
						long advertId = intent.getLongExtra("advertId", 0);// 0是无效值
						if (advertId != 0)
							downLoadApk(advertId);
						break;
				}
			}
			// Runs after either action; if a download was just queued the map is non-empty and the
			// service keeps running.
			confirmMapEmpty();
		}
		return START_STICKY;
	}


	@Override
	public void onDestroy() {
		// Clearing only drops the map entries; no HttpHandler is cancelled here.
		mDownloadingMap.clear();
		Log.i(TAG, "Download service onDestroy");
		stopForeground(true);
	}

	/** 更新数据库IMAGE目录值 */
	private void updateDbLocalPath(AdvertBean advertBean, File localFile) {
		// Opens a fresh SqlListener for each update and closes it right away.
		SqlListener sql = new SqlListener(this);
		sql.updateAdvertLocalImage(advertBean.getId(), localFile.getAbsolutePath());
		sql.close();
	}

	public void downLoadImage() {
		File fileDir = new File(Constants.FILEPATH_ADVERT_IMAGE);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// 获取数据库中数据
		SqlListener sql = new SqlListener(this);
		List<AdvertBean> advertList = sql.getAdvertList(false);
		sql.close();
		// Returning here skips the closing confirmMapEmpty, but onStartCommand runs its own check
		// after this call.
		if (advertList.size() == 0)
			return;
		// 根据网络条件，获取相应count的advertList
		/**
		 * 在不同网络环境中，会有不同，有WI-FI随意下载完,但在3G/2G中只下载前面的几个，
		 */
		if (netWorkType == NetworkUtil.NETWORK_3G) {
			// With five adverts, 3G keeps the first three and 2G the first two; subList gives a
			// view of the list read from the database.
			if (advertList.size() > LOAD_COUNT_3G) {
				advertList = advertList.subList(0, LOAD_COUNT_3G);
			}
		} else if (netWorkType == NetworkUtil.NETWORK_2G) {
			if (advertList.size() > LOAD_COUNT_2G) {
				advertList = advertList.subList(0, LOAD_COUNT_2G);
			}
		}

		// 开始开启不同线程下载图片,需要判断是Downloading中是否存在
		for (AdvertBean bean : advertList) {
			// Keyed by cover URL, so a cover already downloading is skipped and repeated start
			// commands do not queue it twice.
			if (!mDownloadingMap.containsKey(bean.getCover())) {
				final String localPath = Constants.getDownImagePath(bean.getId());
				File localFile = new File(localPath);
				// A file already at the final path counts as complete: only its path is written to
				// the database and no download starts.
				if (localFile.exists()) {
					updateDbLocalPath(bean, localFile);
				} else {
					// Downloading to a temp path keeps partial files away from the final path that
					// the exists check above treats as finished.
					String bakPath = Constants.getDownImageTempPath(bean.getId());
					ImageAjaxCallBack callBack = new ImageAjaxCallBack();
					callBack.setAdvertResponseBean(bean);
					callBack.setLocalFile(localFile);
					HttpHandler<File> httpHandler = finalHttp.download(bean.getCover(), bakPath, true, callBack);
					mDownloadingMap.put(bean.getCover(), httpHandler);
				}
			}
		}
		confirmMapEmpty();
	}

	/** 判断downing的map中是否为空,为空则结束自己 */
	private void confirmMapEmpty() {
		// Stops the service when the network is gone, even while downloads are still listed in the
		// map.
		netWorkType = NetworkUtil.getNetworkType(this);
		if (netWorkType == NetworkUtil.NETWORK_NONE) {
			stopSelf();
		} else if (mDownloadingMap.size() == 0) {
			stopSelf();
		}
	}

	/**
	 * 下载APK
	 */
	public void downLoadApk(long advertId) {
		File fileDir = new File(Constants.FILEPATH_ADVERT_APK);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// 获取数据库中数据
		SqlListener sql = new SqlListener(this);
		DownloadBean downloadBean = sql.getDownloadInfo(advertId);
		sql.close();
		// Only DOWNLOAD_STARTED or DOWNLOAD_PAUSE rows proceed; a missing row or any other status
		// returns without calling confirmMapEmpty.
		if (downloadBean == null || (!(downloadBean.getStatus() == DatabaseConstants.DOWNLOAD_STARTED || downloadBean.getStatus() == DatabaseConstants.DOWNLOAD_PAUSE))) {
			return;
		}

		String url = downloadBean.getUrl();
		if (mDownloadingMap.containsKey(url)) {
			return;
		}

		final String localPath = downloadBean.getPath();
		File localFile = new File(localPath);
		// An APK already at its final path is marked DOWNLOAD_DOWNLOADED with no network request.
		if (localFile.exists()) {
			SqlListener sqlUpdate = new SqlListener(this);
			sqlUpdate.updateDownloadStatus(mContext, advertId, DatabaseConstants.DOWNLOAD_DOWNLOADED);
			sqlUpdate.close();
		} else {
			String bakPath = Constants.getDownApkTempPath(advertId);
			ApkAjaxCallBack callBack = new ApkAjaxCallBack();
			callBack.setDownloadBean(downloadBean);
			callBack.setLocalFile(localFile);
			HttpHandler<File> httpHandler = finalHttp.download(url, bakPath, true, callBack);
			mDownloadingMap.put(url, httpHandler);
		}
		confirmMapEmpty();
	}

	/**
	 * Carries the target file and download row for one APK; both must be set before the download
	 * starts, because the callbacks read them to move the file, update status and remove the map
	 * entry by the same URL used as its key.
	 */
	class ApkAjaxCallBack extends AjaxCallBack<File> {
		private File localFile;
		private DownloadBean downloadBean;

		public File getLocalFile() {
			return localFile;
		}

		public void setLocalFile(File localFile) {
			this.localFile = localFile;
		}

		public DownloadBean getDownloadBean() {
			return downloadBean;
		}

		public void setDownloadBean(DownloadBean downloadBean) {
			this.downloadBean = downloadBean;
		}

		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);
			FileUtil.moveFile(t, localFile, true);

			SqlListener sqlUpdate = new SqlListener(mContext);
			sqlUpdate.updateDownloadStatus(mContext, downloadBean.getAdvertId(), DatabaseConstants.DOWNLOAD_DOWNLOADED);
			sqlUpdate.close();

			mDownloadingMap.remove(downloadBean.getUrl());
			Log.i(TAG, "onSuccess--mapSize-->" + mDownloadingMap.size());
			confirmMapEmpty();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			SqlListener sqlUpdate = new SqlListener(mContext);
			// DOWNLOAD_PAUSE is one of the states downLoadApk accepts, so a later start with the
			// same advertId retries the download.
			sqlUpdate.updateDownloadStatus(mContext, downloadBean.getAdvertId(), DatabaseConstants.DOWNLOAD_PAUSE);
			sqlUpdate.close();
			mDownloadingMap.remove(downloadBean.getUrl());
			Log.i(TAG, "onFailure--mapSize-->" + mDownloadingMap.size());
			t.printStackTrace();
			confirmMapEmpty();
		}
	}

	/**
	 * Carries the final file and advert for one cover image; success moves the file and stores its
	 * path, failure only drops the map entry, so the next image pass tries the download again.
	 */
	class ImageAjaxCallBack extends AjaxCallBack<File> {
		private File localFile;
		private AdvertBean advertBean;

		public File getLocalFile() {
			return localFile;
		}

		public void setLocalFile(File localFile) {
			this.localFile = localFile;
		}

		public AdvertBean getAdvertResponseBean() {
			return advertBean;
		}

		public void setAdvertResponseBean(AdvertBean advertResponseBean) {
			this.advertBean = advertResponseBean;
		}

		@Override
		public void onSuccess(File t) {
			super.onSuccess(t);

			FileUtil.moveFile(t, localFile, true);
			updateDbLocalPath(advertBean, localFile);
			// Removes by cover URL, the same key used when the handler was put into the map.
			mDownloadingMap.remove(advertBean.getCover());
			Log.i(TAG, "onSuccess--mapSize-->" + mDownloadingMap.size());
			confirmMapEmpty();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mDownloadingMap.remove(advertBean.getCover());
			Log.i(TAG, "onFailure--mapSize-->" + mDownloadingMap.size());
			t.printStackTrace();
			confirmMapEmpty();
		}

		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
			Log.i(TAG, "onLoading--current-->" + current + " count-->" + count);
		}

	}
}
