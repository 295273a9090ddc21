/*
 * Builds its content from the gridview_footerview layout and maps each of the three states to a
 * progress bar visibility and a hint text.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer under a folder's recommended apps that tells the state of loading more of them:
 * 0 normal (pull up for more), 1 ready (release to load), 2 loading.
 */
public class FooterView extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final ProgressBar mProgressBar;
    private final TextView mHintView;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this LinearLayout makes the layout's views its children, so the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.gridview_footerview, this, true);
        mProgressBar = (ProgressBar) findViewById(R.id.footerview_progressbar);
        mHintView = (TextView) findViewById(R.id.footerview_hint);
        setState(STATE_NORMAL);
    }

    /**
     * Only the loading state shows the progress bar. Any value other than 1 or 2 looks like
     * STATE_NORMAL. No state is stored, so each call sets both views.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(R.string.footer_hint_ready);
                break;
            case STATE_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mHintView.setText(R.string.footer_hint_loading);
                break;
            default:
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(R.string.footer_hint_normal);
                break;
        }
    }
}
