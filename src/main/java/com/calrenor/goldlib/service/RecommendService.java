/*
 * Each start queues one AdvertListRequest that carries the network type and the screen density. On
 * a reply with a list, the table is emptied and refilled, app tasks are saved, and DownloadService
 * is started for the pictures. The service then stops for that start id whether or not the reply
 * had a list. Later starts queue their own requests independently.
 */
package com.calrenor.goldlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Response;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.bean.AdvertBean;
import com.calrenor.goldlib.database.SqlListener;
import com.calrenor.goldlib.http.request.AdvertListRequest;
import com.calrenor.goldlib.http.response.AdvertListResponse;
import com.calrenor.goldlib.task.GoldenTaskManager;
import com.calrenor.goldlib.util.NetworkUtil;
import com.calrenor.goldlib.util.PhoneUtil;

/**
 * Keeps the adverts recommended to the user on the device: it fetches the advert list and puts it
 * in the advert_list table (which the web and app advert screens read by advert id), keeps the
 * user's undone app tasks with GoldenTaskManager (so installing or opening the app earns the
 * prize), then has DownloadService fetch their pictures.
 */
public class RecommendService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		AdvertListRequest request = new AdvertListRequest(new Response.Listener<AdvertListResponse>() {
			@Override
			public void onResponse(AdvertListResponse response) {
				if (response.getData() != null && response.getData().getList() != null) {
					SqlListener sql = new SqlListener(RecommendService.this);
					// Emptying the table before inserting makes it mirror the latest list exactly,
					// so adverts the server dropped disappear; a reply without data keeps the old
					// table.
					sql.cleanAdvert();
					sql.insertAdvert(response.getData().getList());
					sql.close();
					for (AdvertBean advert : response.getData().getList()) {
						// Only adverts that are still undone and that name a package become saved
						// tasks, because PackageAddedReceiver looks tasks up by package name.
						if (advert.getUtStatus() == Constants.AD_STATUS_UNDO && !TextUtils.isEmpty(advert.getPackageName())) {
							GoldenTaskManager.saveTaskInfo(RecommendService.this, (int) advert.getId(), advert.getType(),
									advert.getPrize(), advert.getPackageName());
						}
					}
					Intent download = new Intent(RecommendService.this, DownloadService.class);
					download.putExtra("action", DownloadService.ACTION_DOWNLOAD_IMAGE);
					startService(download);
				}
				stopSelf(startId);
			}
		});
		// The network type (0 to 3, from NetworkUtil) and the density are sent with the request.
		request.setNet(NetworkUtil.getNetworkType(this));
		request.setDensity(PhoneUtil.getDensity(this));
		GoldLibrary.getInstance().getRequestQueue().add(request);
		return START_NOT_STICKY;
	}
}
