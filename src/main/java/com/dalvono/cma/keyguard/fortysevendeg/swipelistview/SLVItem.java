/*
 * Plain data for one list row: display fields, a merge count, raw and formatted time, source
 * package, level and tap intent.
 */
package com.dalvono.cma.keyguard.fortysevendeg.swipelistview;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * Item data
 */
public class SLVItem {

    public Drawable icon;

    public String title;

    public int count;

    public String content;

    public long timeLong;

    public String timeString;

    public String pname;

    public int level;

    public PendingIntent intent;
}
