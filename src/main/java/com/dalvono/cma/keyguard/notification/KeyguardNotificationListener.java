/*
 * Forwards notifications from the packages the user picked to other parts of the app as
 * broadcasts. For a posted notification, isInterestEvent first checks the package against the
 * ':'-separated list kept by KeyguardSetting, and call and SMS packages are skipped. Two
 * broadcasts then go out in order: a bubble broadcast that only dynamically registered receivers
 * get, and a "notification.changed" broadcast, limited to this app, that carries the ticker text,
 * the click PendingIntent and the post time. A removal sends the same pair with the remove type
 * and no filtering.
 */
package com.dalvono.cma.keyguard.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.cma.keyguard.util.ULog;

/**
 * Forwards notifications of the chosen packages as broadcasts.<br/>
 * 
 * {@link #onNotificationPosted(StatusBarNotification)} 
 * broadcasts the bubble update and the notification message data. <br/>
 * {@link #onNotificationRemoved(StatusBarNotification)} 
 * broadcasts the bubble removal and the message removal for the notification's package. <br/>
 * 
 */
@SuppressLint("NewApi")
public class KeyguardNotificationListener extends NotificationListenerService {

	private static final boolean DEBUG = false;
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		ULog.k(DEBUG, "onNotificationPosted");
		ULog.k(DEBUG, sbn.toString());
		
		// The package filter runs before anything else, so the bubble broadcast is also only sent
		// for packages on the user's list.
		if (!isInterestEvent(sbn)) {
			ULog.k(DEBUG, "onNotificationPosted not interest");
			return;
		}
		
		// 1. source package and post time
		long when = sbn.getPostTime();
		String pkgName = sbn.getPackageName();
		
		// Call and SMS packages return here even when they are on the list, so no bubble or
		// message broadcast is sent for them.
		if (KeyguardSetting.getPackageNameOfCall().equals(pkgName)) {
			// 电话消息单独处理, 不予此方式处理.
			return;
		} else if (KeyguardSetting.getPackageNameOfSms().equals(pkgName)) {
			// SMS 消息单独处理, 不以此方式处理.
			return;
		}
		
		// 2. Obtain a {@link Notification} object
		Notification notify = sbn.getNotification();
		if (notify == null) {
			ULog.k(DEBUG, "onNotificationPosted no notify");
			return;
		}

		Intent intentBubble = new Intent("com.dalvono.cma.appicon.bubble");
		intentBubble.putExtra(KNConst.NOTIFY_MSG_PKGNAME, pkgName);
		intentBubble.putExtra(KNConst.NOTIFY_MSG_TYPE, KNConst.NOTIFY_TYPE_ADD);
		// With this flag, receivers declared only in a manifest never get the bubble update.
		intentBubble.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		try {
			getBaseContext().sendBroadcast(intentBubble);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 3. deliver needed parameters
		String content = "";
		CharSequence tmp = notify.tickerText;
		if (tmp != null) {
			content = tmp.toString();
		}
		PendingIntent pendingIntent = notify.contentIntent;
		
		// 4. Broadcasts the message data
		Intent intent = new Intent("com.dalvono.cma.keyguard.notification.changed");
		intent.putExtra(KNConst.NOTIFY_MSG_PKGNAME, pkgName);
		intent.putExtra(KNConst.NOTIFY_MSG_TIME, when);
		intent.putExtra(KNConst.NOTIFY_MSG_INTENT, pendingIntent);
		intent.putExtra(KNConst.NOTIFY_MSG_CONTNET, content);
		intent.putExtra(KNConst.NOTIFY_MSG_TYPE, KNConst.NOTIFY_TYPE_ADD);
		// Limits delivery to receivers inside this app's own package.
		intent.setPackage(getPackageName());
		try {
			getBaseContext().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// Removals are not filtered, so they arrive for every package, including ones that never
		// produced an add broadcast and the call and SMS packages. Receivers must tolerate
		// removals they cannot match.
		String pkgName = sbn.getPackageName();
		
		Intent intentBubble = new Intent("com.dalvono.cma.appicon.bubble");
		intentBubble.putExtra(KNConst.NOTIFY_MSG_PKGNAME, pkgName);
		intentBubble.putExtra(KNConst.NOTIFY_MSG_TYPE, KNConst.NOTIFY_TYPE_REMOVE);
		intentBubble.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		try {
			getBaseContext().sendBroadcast(intentBubble);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent("com.dalvono.cma.keyguard.notification.changed");
		intent.putExtra(KNConst.NOTIFY_MSG_PKGNAME, pkgName);
		// No time, intent or content extras are put, so only the package name and the remove type
		// identify what to drop.
		intent.putExtra(KNConst.NOTIFY_MSG_TYPE, KNConst.NOTIFY_TYPE_REMOVE);
		intent.setPackage(getPackageName());
		getBaseContext().sendBroadcast(intent);
	}
	
	/**
	 * Returns true only when the package name exactly equals one entry of the stored list. For
	 * example, with list "a.b:c.d", the package "c.d" matches, while "c" does not, because there
	 * is no prefix matching.
	 */
	private boolean isInterestEvent(StatusBarNotification sbn) {
		boolean result = false;
		
		if(null == sbn) {
			return result;
		}
		
		CharSequence sCurPackageName = sbn.getPackageName();
		if(TextUtils.isEmpty(sCurPackageName)) {
			return result;
		}
		
		String strList = KeyguardSetting.getKeyguardMsgListAsString(this);
		if( TextUtils.isEmpty(strList)) {
			return result;
		}
		
		String[] arrPackageName = strList.split(":");
		// A list made only of separators, such as ":", splits into an empty array, and this check
		// returns false for it.
		if(null == arrPackageName || arrPackageName.length <= 0) {
			return result;
		}
		
		final int nLen = arrPackageName.length;
		for(int i = 0; i < nLen; ++i) {
			String szPackageName = arrPackageName[i];
			if( !sCurPackageName.equals(szPackageName) ) {
				continue;
			}
			
			result = true;
			break;
		}
		
		return result;
	}
	
}
