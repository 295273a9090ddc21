/*
 * Accessibility-based path for delivering notifications on devices below API level 18, where the
 * notification listener is not used. Each event must be a notification-state change that carries a
 * Notification and comes from a package on the user's list, other than the call or SMS package. It
 * then becomes a "notification.changed" broadcast limited to this app. Unlike the listener, this
 * path sends no bubble broadcast and no message type. The time it uses is the moment the event is
 * handled. Below API level 14, the service configures its event filter in code when it connects.
 */
package com.dalvono.cma.keyguard.notification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.dalvono.cma.keyguard.setting.KeyguardSetting;
import com.dalvono.cma.keyguard.util.TimeDateHelper;
import com.dalvono.cma.keyguard.util.ULog;

/**
 * Keyguard noification service. must be setted to enable in settings. 
 * 
 */
public class KeyguardNotificationService extends AccessibilityService {

	private static final boolean DEBUG = false;
	
	/**
	 * Timeout required for getting {@code AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED}
	 * Available only for OS below 4.0 
	 */
	private static final int EVENT_NOTIFICATION_TIMEOUT_MILLIS = 80;
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		ULog.k(DEBUG, "onAccessibilityEvent event -> " + event.toString());
		
		// below API level 18 notifications come through accessibility events
		if(android.os.Build.VERSION.SDK_INT < 18) {
			// 1. distinct the event_type. we need only {@code AccessibilityEvent#TYPE_NOTIFICATION_STATE_CHANGED}
			if(null == event) {
				return;
			}
			
			if(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED != event.getEventType()) {
				return;
			}
			
			// Filters out notification-state events that carry some other parcelable, such as a
			// toast. This makes the cast below always succeed.
			if(!(event.getParcelableData() instanceof Notification)) {
				return;
			}
			
			if (!isInterestEvent(event)) {
				return;
			}
			
			String pkgName = event.getPackageName().toString();
			// The clock is read at handling time, so the broadcast time can trail the actual post
			// slightly.
			long when = System.currentTimeMillis();
			
			// 2. Obtain a {@link Notification} object
			Notification notify = (Notification)event.getParcelableData();
			ULog.k(DEBUG, pkgName);
			ULog.k(DEBUG, TimeDateHelper.getFormatTime(getBaseContext(), when));
			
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
			// No NOTIFY_MSG_TYPE extra is put here, so receivers get no type from this path.
			intent.setPackage(getPackageName());
			try {
				getBaseContext().sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The call and SMS exclusion happens inside this filter, so such events are simply treated as
	 * not of interest. After that, the package must exactly equal one ':'-separated entry of the
	 * stored list.
	 */
	private boolean isInterestEvent(AccessibilityEvent event) {
		boolean result = false;
		
		CharSequence sCurPackageName = event.getPackageName();
		if(TextUtils.isEmpty(sCurPackageName)) {
			return result;
		}
		
		if (KeyguardSetting.getPackageNameOfCall().equals(sCurPackageName)) {
			// 电话消息单独处理, 不予此方式处理.
			return result;
		} else if (KeyguardSetting.getPackageNameOfSms().equals(sCurPackageName)) {
			// SMS 消息单独处理, 不以此方式处理.
			return result;
		}
		
		String strList = KeyguardSetting.getKeyguardMsgListAsString(this);
		if( TextUtils.isEmpty(strList)) {
			return result;
		}
		
		ULog.k(DEBUG, "list = " + strList);
		String[] arrPackageName = strList.split(":");
		// An empty array here comes from a list of only separators, such as ":".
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
	
	@Override
	public void onInterrupt() {
		ULog.k(DEBUG, "onInterrupt");
	}
	
	@Override
	protected void onServiceConnected() {
		ULog.k(DEBUG, "onServiceConnected");
		super.onServiceConnected();
		
		// At API level 14 and above, the service info is not set here.
		if(android.os.Build.VERSION.SDK_INT < 14) {
			setServiceInfo(AccessibilityServiceInfo.FEEDBACK_VISUAL);
		}
	}
	
	/**
	 * Sets the service info in code, used below api level 14<br/>
	 * @param feedbackType
	 */
	private void setServiceInfo(int feedbackType) {
		ULog.k(DEBUG, "setServiceInfo for version < 2.3");
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = feedbackType;
		// This is the minimum interval, in milliseconds, between two delivered events of the same
		// type.
		info.notificationTimeout = EVENT_NOTIFICATION_TIMEOUT_MILLIS;
		setServiceInfo(info);
	}
	
}
