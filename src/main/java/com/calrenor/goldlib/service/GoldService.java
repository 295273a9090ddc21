/*
 * Each start runs one action, chosen by the int extra "action", then stops itself right after
 * queuing its work. A task credit builds and queues an EarnMoneyRequest; on a successful reply for
 * a video task it records the advert in TaskFragment.hashMap, which the wall reads the next time
 * it resumes. A sign-in only starts RecommendService. Any other action value, including a missing
 * extra read as 0, does nothing but stop.
 */
package com.calrenor.goldlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.calrenor.goldlib.base.Constants;
import com.calrenor.goldlib.base.GoldLibrary;
import com.calrenor.goldlib.fragment.TaskFragment;
import com.calrenor.goldlib.http.request.EarnMoneyRequest;
import com.calrenor.goldlib.http.response.EarnMoneyResponse;

/**
 * Talks to the server for the gold box in the background (GoldApi starts it).
 * Action 1: a task is done (extras adId, prize, adType, packageName): the server is asked to
 * credit it; a credited video marks TaskFragment.hashMap so the task wall drops it.
 * Action 2: a user has signed in: the adverts kept on the device are fetched again for that user
 * (RecommendService).
 */
public class GoldService extends Service {

	public static final int ACTION_DONE_TASK = 1;
	public static final int ACTION_DONE_LOGIN = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		switch (intent.getIntExtra("action", 0)) {
		case ACTION_DONE_TASK:
			earnMoney(intent.getLongExtra("adId", 0), intent.getIntExtra("adType", 0),
					intent.getStringExtra("packageName"));
			break;
		case ACTION_DONE_LOGIN:
			startService(new Intent(this, RecommendService.class));
			break;
		}
		// The replies come through the application's request queue, which outlives this service.
		stopSelf(startId);
		// The system does not restart the service if it is killed, so a start lost that way is not
		// retried.
		return START_NOT_STICKY;
	}

	private void earnMoney(final long adId, final int adType, String packageName) {
		EarnMoneyRequest request = new EarnMoneyRequest(new Response.Listener<EarnMoneyResponse>() {
			@Override
			public void onResponse(EarnMoneyResponse response) {
				// Only video credits are recorded here; other income types wait for the wall's
				// next fetch.
				if (adType == Constants.INCOME_TYPE_VIDEO) {
					TaskFragment.hashMap.put(adId, true);
				}
			}
		});
		request.setAdId(adId);
		request.setAdType(adType);
		request.setPackageName(packageName);
		GoldLibrary.getInstance().getRequestQueue().add(request);
	}
}
