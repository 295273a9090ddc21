/*
 * Mutable holder for one notification entry shown on the keyguard, filled field by field by its
 * users. The defaults make a new instance a single added entry of normal level, stamped with its
 * creation time. toString lists every field and is used for logging.
 */
package com.dalvono.cma.keyguard.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * Notification Data
 * 
 */
public class NotificationData {

	public String pname;
	public String content;
	public String title;
	public String timeString;
	public long timeLong = System.currentTimeMillis();
	public int count = 1;
	public Drawable icon;
	public PendingIntent intent;
	/**
	 * Holds NOTIFY_TYPE_ADD or NOTIFY_TYPE_REMOVE from KNConst.
	 */
	public int isPost = KNConst.NOTIFY_TYPE_ADD;
	
	public int level = KNConst.NOTIFY_LEVEL_NORMAL;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("pname = "+pname);
		sb.append(", title = "+title);
		sb.append(", content = "+content);
		sb.append(", timeString = "+timeString);
		sb.append(", titmeLong = "+timeLong);
		sb.append(", count = "+count);
		sb.append(", icon = "+icon);
		sb.append(", pendingIntent = "+intent);
		sb.append(", isPost = "+isPost);
		sb.append(", level = "+level);
		return sb.toString();
	}
	
}
