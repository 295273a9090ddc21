/*
 * Callback invoked with the Alarm that fired.
 */
package com.dalvono.launcherin;

public interface OnAlarmListener {
    public void onAlarm(Alarm alarm);
}
