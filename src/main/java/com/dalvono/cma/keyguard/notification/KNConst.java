package com.dalvono.cma.keyguard.notification;

/**
 * Keyguard notification constant
 * 
 */
public class KNConst {
	
	/**
	 * package name of the application that posted or removed the notification.
	 */
	public static final String NOTIFY_MSG_PKGNAME = "notify_msg_package_name";
	
	/**
	 * add new notification
	 */
	public static final int NOTIFY_TYPE_ADD = 1;
	
	/**
	 * remove a message by package name provided by the intent
	 */
	public static final int NOTIFY_TYPE_REMOVE = 2;
	
	/**
	 * differ between different broadcast action. 
	 * <li>{@link #NOTIFY_TYPE_ADD}
	 * <li>{@link #NOTIFY_TYPE_REMOVE}
	 */
	public static final String NOTIFY_MSG_TYPE = "notify_msg_type";
	
	/**
	 * receiver receives the last updated message time.
	 */
	public static final String NOTIFY_MSG_TIME = "notify_msg_time";
	
	/**
	 * receiver receives the notification's click action.
	 */
	public static final String NOTIFY_MSG_INTENT = "notify_msg_intent";
	
	/**
	 * receiver receives the notification's content.
	 */
	public static final String NOTIFY_MSG_CONTNET = "notify_msg_content";
	
	/**
	 * receiver receives the notification's title.
	 */
	public static final String NOTIFY_MSG_TITLE = "notify_msg_title";
	
	/**
	 * receiver receives the {@link android.app.Notification} object.
	 */
	public static final String NOTIFY_MSG_OBJECT = "notify_msg_notification_object";

	/**
	 * 正常类型, 包括社交消息, 短信, 电话等.
	 */
	public static final int NOTIFY_LEVEL_NORMAL = 100;
	
	/**
	 * 系统类型, 如邮件信息, 系统消息等.
	 */
	public static final int NOTIFY_LEVEL_SYSTEM = NOTIFY_LEVEL_NORMAL + 1;
	
	/**
	 * 数字锁屏使用提示.
	 */
	public static final int NOTIFY_LEVEL_TIPS = NOTIFY_LEVEL_NORMAL + 2;
	
}
