/*
 * Single listener type combining battery, date-time, missed-call, time and unread-message observer
 * callbacks with two cancel notifications.
 */
package com.dalvono.cma.keyguard.callback;

public interface KeyguardCallback extends BatteryChangeReceiver.OnBatteryChangeReceiver,
		DateTimeObserver.OnDateTimeObserver, MissedCallObserver.OnMissedCallObserver,
		TimeChangeReceiver.OnTimeChangeReceiver, UnreadMsgObserver.OnUnreadMsgObserver {
	
	void onMissedCallCanceled();
	
	void onMissedMmsCanceled();
}
