/*
 * A vertical, centred overlay that shows an indeterminate spinner above a message line.
 * startLoading shows or hides the whole overlay together with its spinner, and setMessage sets the
 * text from a string resource.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning progress with a message under it, shown while the drawer works.
 */
public class CustomProgressBar extends LinearLayout {
    private final ProgressBar mProgress;
    private final TextView mMessage;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mMessage = new TextView(context);
        mMessage.setTextColor(0xFFFFFFFF);
        mMessage.setGravity(Gravity.CENTER);
        addView(mProgress);
        addView(mMessage);
        // Touches on the drawer under it are held back while it shows.
        setClickable(true);
    }

    /**
     * When passed true, this makes the overlay and spinner visible and starts the spinner's
     * indeterminate animation. When passed false, it hides both with GONE, so they take no layout
     * space.
     */
    public void startLoading(boolean start) {
        mProgress.setVisibility(start ? View.VISIBLE : View.GONE);
        mProgress.setIndeterminate(start);
        setVisibility(start ? View.VISIBLE : View.GONE);
    }

    public void setMessage(int resId) {
        mMessage.setText(resId);
    }
}
