/*
 * Tracks the daily swipe-right reward budget in the private "configfile" preferences: the amount
 * per reward, the daily maximum, the amount earned today, the minimum time between rewards, and a
 * flag for hitting the daily advert limit. everydayResetPrize sets the day's values and works out
 * the time between rewards. getCurrentPrize decides what the next swipe pays, and addTodayPrize
 * adds to the running total. The last-earn time is read here but never written here.
 */
package com.calrenor.goldlib.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrenor.goldlib.util.DateUtil;

public class MoneyInfo {
	/** 右滑时间间隔 */
	public static final String SAVE_KEY_RIGHT_TIMESPACE = "right_today_timespace";
	/** 右滑一次所得 */
	public static final String SAVE_KEY_RIGHT_ONCE_PRIZE = "right_once_prize";
	/** 右滑ID */
	public static final String SAVE_KEY_RIGHT_ID = "right_slide_id";
	/** 右滑当日最大限制 */
	public static final String SAVE_KEY_RIGHT_MAX_PRIZE = "right_max_prize";
	/** 右滑当日已经获得 */
	public static final String SAVE_KEY_RIGHT_TODAY_EARNED = "right_today_earned";
	/** 右滑上次获得时间 */
	public static final String SAVE_KEY_RIGHT_LAST_EARN_TIME = "right_last_earn_time";
	/** 当天达到异步广告上限 */
	public static final String SAVE_KEY_ADVERT_FULL = "today_full_advert";

	/**
	 * 右滑获得当前可以获取的金额 如果当前不可获得则为0
	 * 
	 * @Title: getCurrentPrize
	 * @param context
	 */
	public static float getCurrentPrize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("configfile",
				Context.MODE_PRIVATE);
		long timespace = sp.getLong(SAVE_KEY_RIGHT_TIMESPACE, 30 * 60 * 1000);
		long lastEarnTime = sp.getLong(SAVE_KEY_RIGHT_LAST_EARN_TIME, 0);
		// If nothing was saved, the gap is 30 minutes and the last earn time is 0, so the first
		// reward is available at once. Example: max 0.6, earned 0.59, once 0.02 pays the remainder
		// of about 0.01 instead of 0.02.
		if (System.currentTimeMillis() - lastEarnTime >= timespace) {
			float maxEarn = sp.getFloat(SAVE_KEY_RIGHT_MAX_PRIZE, 0.6f);
			float todayEarned = sp.getFloat(SAVE_KEY_RIGHT_TODAY_EARNED, 0.0f);
			if (todayEarned >= maxEarn) {
				return 0;
			}
			float onceEarn = sp.getFloat(SAVE_KEY_RIGHT_ONCE_PRIZE, 0.02f);
			if (maxEarn - todayEarned > onceEarn) {
				return onceEarn;
			} else {
				return maxEarn - todayEarned;
			}
		} else {
			return 0;
		}
	}

	/**
	 * 增加今天获得的财富，增加完成后会保存
	 * 
	 * @Title: addTodayPrize
	 * @param context
	 * @param todayEarned
	 */
	public static void addTodayPrize(Context context, float todayEarned,
			boolean full) {
		SharedPreferences sp = context.getSharedPreferences("configfile",
				Context.MODE_PRIVATE);
		float earned = sp.getFloat(SAVE_KEY_RIGHT_TODAY_EARNED, 0);
		// When full is true, the passed amount is ignored and earned is set to max, so
		// getCurrentPrize returns 0 for the rest of the day.
		if (full) {
			float max = sp.getFloat(SAVE_KEY_RIGHT_MAX_PRIZE, 0.6f);
			earned = max;
		} else {
			earned = earned + todayEarned;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(SAVE_KEY_RIGHT_TODAY_EARNED, earned);
		editor.commit();
	}

	/**
	 * The flag is set only here and cleared only by everydayResetPrize.
	 */
	public static void fullAdvertPrize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("configfile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SAVE_KEY_ADVERT_FULL, true);
		editor.commit();
	}
	public static boolean isFullAdvertPrize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("configfile",
				Context.MODE_PRIVATE);
		return sp.getBoolean(SAVE_KEY_ADVERT_FULL, false);
	}

	/**
	 * 用来每天重置金币收益信息
	 * 
	 * @Title: everydayResetPrize
	 * @param context
	 */
	public static void everydayResetPrize(Context context, float max,
			float once, float earned) {
		SharedPreferences sp = context.getSharedPreferences("configfile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SAVE_KEY_ADVERT_FULL, false);
		editor.putFloat(SAVE_KEY_RIGHT_MAX_PRIZE, max);// 最高金额
		editor.putFloat(SAVE_KEY_RIGHT_TODAY_EARNED, earned);// 今天已经获得的金额
		editor.putFloat(SAVE_KEY_RIGHT_ONCE_PRIZE, once); // 每次获得的钱
		// The gap is one day divided by the number of rewards that fit, truncated. Example: max
		// 0.6 and once 0.02 give about 30 rewards, so a day of 86,400,000 ms gives 2,880,000 ms.
		// If max is below once, the divisor truncates to 0 and the integer division throws
		// ArithmeticException. If either value is 0 or less, the old gap is kept.
		if (max > 0 && once > 0) {
			editor.putLong(SAVE_KEY_RIGHT_TIMESPACE,
					(long)DateUtil.getOneDayMillis() / (int)(max / once)); // 允许的时间间隔
		}
		editor.commit();
	}
}
