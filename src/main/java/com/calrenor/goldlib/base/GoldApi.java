/*
 * Sends commands to GoldService through startService, marking each one with an integer "action"
 * extra. Action 1 reports a finished task and carries the advert id, prize, reward type and
 * package name. Action 2 reports a completed login and carries no other extras.
 */
package com.calrenor.goldlib.base;

import android.content.Context;
import android.content.Intent;

import com.calrenor.goldlib.service.GoldService;

public class GoldApi {
	public static void doneTask(Context context, long advId, float rightPrize,
			int rewardType, String packageName) {
		Intent intent = new Intent(context, GoldService.class);
		intent.putExtra("action", 1);
		intent.putExtra("adId", advId);
		intent.putExtra("prize", rightPrize);
		intent.putExtra("adType", rewardType);
		intent.putExtra("packageName", packageName);
		context.startService(intent);
	};
	
	public static void doneLogin(Context context) {
		Intent intent = new Intent(context, GoldService.class);
		intent.putExtra("action", 2);
		context.startService(intent);
	}
}
