/*
 * Download record kept per key by DownLoadUtil, adding the requesting app name, the last status
 * broadcast for it, and a slot for a notification and its id.
 */
package com.calrenor.elegant.download;

import android.app.Notification;

public class DownLoadMember extends DownLoadMemberBase {

	/**
	 * -1 means nothing has been broadcast yet for this download.
	 */
	public int mStatus = -1;
	public String mAppName;
	private int notiId;
	private Notification notification;
	public DownLoadMember(){
		
	}
	
	public int getNotiId() {
		return notiId;
	}
	public void setNotiId(int notiId) {
		this.notiId = notiId;
	}
	public Notification getNotification() {
		return notification;
	}
	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	
}
