package com.dalvono.cma.keyguard.callback;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS/MMS store; {@link #getUnreadMsgCount(Context)} counts the unread messages in
 * the inbox.
 */
public class UnreadMsgObserver extends ContentObserver {

    private static final Uri MMS_SMS_URI = Uri.parse("content://mms-sms/");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    private static final Uri MMS_INBOX_URI = Uri.parse("content://mms/inbox");

    public interface OnUnreadMsgObserver {
        void onUnreadMsgObserver();
    }

    private final OnUnreadMsgObserver mListener;

    public UnreadMsgObserver(Handler handler, OnUnreadMsgObserver listener) {
        super(handler);
        mListener = listener;
    }

    public void register(Context context) {
        try {
            context.getContentResolver().registerContentObserver(MMS_SMS_URI, true, this);
        } catch (SecurityException e) {
            // no message store on this device
        }
    }

    public void unregister(Context context) {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        mListener.onUnreadMsgObserver();
    }

    public static int getUnreadMsgCount(Context context) {
        return countUnread(context, SMS_INBOX_URI) + countUnread(context, MMS_INBOX_URI);
    }

    private static int countUnread(Context context, Uri uri) {
        int count = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] { "_id" }, "read=?",
                    new String[] { "0" }, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            // no permission or no message store
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
