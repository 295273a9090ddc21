/*
 * Formats clock, date and weekday strings for the keyguard and picks a greeting for the time of
 * day. The greeting method keeps lastPeriod and lastGreeting as shared static state, so one random
 * greeting is drawn per period and repeated on later calls within that period. The date and
 * weekday methods format the current moment through DateUtils using the Context's locale settings.
 */
package com.dalvono.cma.keyguard.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dalvono.launcherin.R;

import java.util.Calendar;
import java.util.Random;

public class TimeDateHelper {

    /**
     * Holds 0 after a morning greeting, 1 after an evening one, and -1 before any greeting has
     * been chosen.
     */
    private static int lastPeriod = -1;
    private static String lastGreeting = null;

    public static final String getFormatTime(Context context) {
        long timestamp = System.currentTimeMillis();
        return getFormatTime(context, timestamp);
    }

    /**
     * Formats the given time for the user depending on whether its 12 or 24 hour time.
     */
    public static final String getFormatTime(Context context, long timestamp) {
        // The pattern is chosen from the current clock read through Calendar, while the text
        // itself is formatted from timestamp. In 12-hour mode Calendar.HOUR runs 0–11, so at 9
        // o'clock "h:mm" yields 9:05, and at 11 o'clock "hh:mm" yields 11:05.
        CharSequence timeFormat;
        Calendar mCalendar = Calendar.getInstance();
        int meridiem = mCalendar.get(Calendar.AM_PM);
        if (DateFormat.is24HourFormat(context)) {
            if (meridiem == Calendar.AM) {
                timeFormat = DateFormat.format("k:mm", timestamp);
            } else {
                timeFormat = DateFormat.format("kk:mm", timestamp);
            }
        } else {
            // 上下午
            int mHour = Calendar.getInstance().get(Calendar.HOUR);
            if (mHour < 10) {
                timeFormat = DateFormat.format("h:mm", timestamp);
            } else {
                timeFormat = DateFormat.format("hh:mm", timestamp);
            }
        }
        return timeFormat.toString();
    }

    public static int getLastPeriod() {
        return lastPeriod;
    }

    public static String isTimeInPeriod(Context mContext) {
        Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        // This is the number of minutes since midnight. For example, 7:30 gives 450, which is
        // inside the 360–600 morning window (6:00–10:00, both ends included); the evening window
        // is 1200–1439.
        int mCurPeriod = mHour * 60 + mMinute;
        String[] morningGreetingsCue = null;
        String[] eveningGreetingsCue = null;
        int mIndex;
        if (mCurPeriod >= 360 && mCurPeriod <= 600) { // 6:00-10:00
            morningGreetingsCue = mContext.getResources().getStringArray(R.array.greet_morning);
            mIndex = new Random().nextInt(morningGreetingsCue.length);
            if (morningGreetingsCue != null) {
                // Only the first call after moving into this period draws a new greeting; later
                // calls return the cached one. Times outside both windows return null without
                // resetting lastPeriod, so if no evening greeting was requested in between, the
                // next morning repeats the earlier greeting.
                if (lastPeriod != 0) {
                    lastGreeting = morningGreetingsCue[mIndex];
                    lastPeriod = 0;
                    return morningGreetingsCue[mIndex];
                } else {
                    return lastGreeting;
                }
            }
        } else if (mCurPeriod >= 20 * 60 && mCurPeriod <= 23 * 60 + 59) { // 20:00-23:59
            eveningGreetingsCue = mContext.getResources().getStringArray(R.array.greet_evening);
            mIndex = new Random().nextInt(eveningGreetingsCue.length);
            if (eveningGreetingsCue != null) {
                if (lastPeriod != 1) {
                    lastGreeting = eveningGreetingsCue[mIndex];
                    lastPeriod = 1;
                    return eveningGreetingsCue[mIndex];
                } else {
                    return lastGreeting;
                }
            }
        }
        return null;
    }

    /**
     * Formats the time according to the format string.
     */
    public static final String getFormatTime(Context context, long timestamp, String format) {
        CharSequence formattedTime = DateFormat.format(format, timestamp);
        return formattedTime.toString();
    }

    /**
     * Gets the current date and formats it for the user.
     */
    public static final String getFormatDate(Context context) {
        long timestamp = System.currentTimeMillis();
        // FORMAT_SHOW_DATE gives a locale-formatted date without the time; getFormatWeek uses
        // FORMAT_SHOW_WEEKDAY to get the weekday name instead.
        int flags = DateUtils.FORMAT_SHOW_DATE;
        String dateString = DateUtils.formatDateTime(context, timestamp, flags);
        return dateString;
    }

    /**
     * Gets the current weekday and formats it for the user.
     */
    public static final String getFormatWeek(Context context) {
        long timestamp = System.currentTimeMillis();
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY;
        String dateString = DateUtils.formatDateTime(context, timestamp, flags);
        return dateString;
    }

}
