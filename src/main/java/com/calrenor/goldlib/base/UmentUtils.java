/*
 * Sends a named event to Umeng analytics, using the GoldLibrary instance as the context.
 */
package com.calrenor.goldlib.base;

import com.umeng.analytics.MobclickAgent;

public class UmentUtils {

	/**
	 * 友盟统计事件
	 */
	public static void onEvent(String key){
		MobclickAgent.onEvent(GoldLibrary.getInstance(), key);
	}
}
