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
        return countRows(context, SMS_INBOX_URI, "read=?", "0")
                + countRows(context, MMS_INBOX_URI, "read=?", "0");
    }

    /**
     * The rows of uri that the selection picks; 0 where they cannot be read.
     */
    static int countRows(Context context, Uri uri, String selection, String... args) {
        int count = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] { "_id" }, selection, args, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            // no permission or no such store
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
