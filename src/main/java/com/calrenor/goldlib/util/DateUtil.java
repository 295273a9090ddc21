/*
 * Converts and compares times on the device's local calendar. refreshServerTime stores the gap
 * between a server timestamp and the local clock in preferences, and getCurrentServerTime adds
 * that stored gap back to the local clock. The formatting methods turn second-based or
 * millisecond-based timestamps into strings. getTodayZero and getYearZero give local midnight of
 * today and of January 1. isTheSameDay works on two static calendars that every call shares and
 * overwrites.
 */
package com.calrenor.goldlib.util;

import android.content.Context;

import com.calrenor.goldlib.base.ConfigUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
	private static String TAG = "DateUtil";
	public static final long HOUR_DEBUG = 1000;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms and 24 * 60 * 60 * 1000 = 86,400,000 ms; both products fit in
	 * int before widening to long.
	 */
	public static final long HOUR = 60 * 60 * 1000;
	public static final long DAY_DEBUG = 10000;
	public static final long DAY = 24 * 60 * 60 * 1000;
	/**
	 * Each isTheSameDay call overwrites this calendar and the next one, so they hold no state
	 * between calls.
	 */
	private static GregorianCalendar calendar1 = new GregorianCalendar();// 存放某一个时间
																			// 的日期信息。
	private static GregorianCalendar calendar2 = new GregorianCalendar();// 存放某一个时间
																			// 的日期信息。
	private static SimpleDateFormat HHmmFormat = new SimpleDateFormat("HH:mm",Locale.CHINA);
	private static SimpleDateFormat MMddFormat = new SimpleDateFormat("MM月dd日",Locale.CHINA);
	public static long getOneHourMillis(){
		return HOUR;
	}
	public static long getOneDayMillis(){
		return DAY;
	}
	/**
	 * 判断参数二中的时间与参数一中的时间是否为同一天
	 * 
	 * @param serverTime
	 *            时间一
	 * @param apnServiceEndTime
	 *            时间二
	 * @return true：同一天<br/>
	 *         false:不是同一天
	 */
	public static boolean isTheSameDay(long serverTime, long apnServiceEndTime) {
		calendar1.setTimeInMillis(serverTime);
		calendar2.setTimeInMillis(apnServiceEndTime);
		// All three fields must match in the default time zone. For example, 23:59 and 00:01 of
		// the next day differ in DAY_OF_MONTH, and the 5th of two different months fails on MONTH.
		if (calendar1.get(GregorianCalendar.DAY_OF_MONTH) == calendar2
				.get(GregorianCalendar.DAY_OF_MONTH) &&// 日
				calendar1.get(GregorianCalendar.MONTH) == calendar2
						.get(GregorianCalendar.MONTH) &&// 月
				calendar1.get(GregorianCalendar.YEAR) == calendar2
						.get(GregorianCalendar.YEAR))// 年
			return true;
		return false;
	}

	/**
	 * 获取当前服务器时间
	 */
	public static long getCurrentServerTime(Context context) {
		// Before any refreshServerTime call the default gap of 0 applies, so the plain local clock
		// is returned.
		long intervalTime = ConfigUtil.getPreferenceLong(context, "servertime_interval", 0);//服务器时间和本地时间的差值
		return System.currentTimeMillis() + intervalTime;
	}

	/**
	 * 重新校准服务器时间
	 * 
	 * @param serverTime
	 *            服务器时间
	 */
	public static void refreshServerTime(Context context, long serverTime) {
		// Zero is treated as no server time, so the previously stored gap is kept. Example: server
		// 1,000,500 and local 1,000,000 store 500, which getCurrentServerTime later adds to the
		// local clock.
		if (serverTime != 0) {
			long intervalTime = serverTime - System.currentTimeMillis();
			ConfigUtil.putPreferenceLong(context,
					"servertime_interval", intervalTime);
		}
	}
	/**
	 * 将以秒为单位的时间转换成字符串
	 * @param servertime
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getTimeString(long servertime) {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Input is in seconds, hence the multiplication by 1000; 86400 becomes one day after the
		// epoch, formatted in the default time zone.
		Date d = new Date(servertime*1000);
		return ft.format(d);
	}

	public static String getTimeStringWithDay(long servertime) {
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(servertime*1000);
		return ft.format(d);
	}

	public static String getTimeStringForBuyHistory(long servertime){
		SimpleDateFormat ft = new SimpleDateFormat("MM-dd HH:mm");
		// Unlike the two formatters above, this one takes milliseconds directly.
		Date d = new Date(servertime);
		return ft.format(d);
	}

	public static long getTodayZero() {
		Calendar calendar = Calendar.getInstance();
		int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		// Setting DAY_OF_YEAR to its current value keeps today; the following sets zero the time
		// of day, giving local midnight.
		calendar.set(Calendar.DAY_OF_YEAR, currentDayOfYear + 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long getYearZero() {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		calendar.set(Calendar.YEAR, currentYear);
		// Day 1 of the current year, followed by zeroing the time of day, gives local midnight of
		// January 1.
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
