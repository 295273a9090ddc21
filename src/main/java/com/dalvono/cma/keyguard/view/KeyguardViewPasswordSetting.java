/*
 * Lays out a password frame with padding proportional to its own measured size and hands verify,
 * cancel and mode queries to an optional KeyguardPasswordConfig. When no config is set, the
 * callbacks do nothing and the mode query answers false.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalvono.cma.DownloadApkUtils;

public class KeyguardViewPasswordSetting extends KeyguardViewPasswordFrame {
    private KeyguardPasswordConfig mConfig;

    public KeyguardViewPasswordSetting(Context context) {
        this(context, null);
    }

    public KeyguardViewPasswordSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Side padding is 11% of the width and top and bottom are 2.7% and 3.8% of the height,
        // e.g. 1080x1920 gives left = right = 118, top = 51, bottom = 72.
        int left = (int) (0.11f * getMeasuredWidth());
        int right = left;
        int top = (int) (0.027f * getMeasuredHeight());
        int bottom = (int) (0.038f * getMeasuredHeight());

        // The navigation bar height is added to the bottom so content stays above the bar.
        if (DownloadApkUtils.hasNavigationBar()) {
            bottom += DownloadApkUtils.getNavigationBarHeight(getContext());
        }
        // Padding must be set before the loop, because the child specs read it back through
        // getPadding*.
        setPadding(left, top, right, bottom);

        int len = getChildCount();
        for (int i = 0; i < len; ++i) {
            View child = getChildAt(i);

            // Every child is forced to exactly the padded inner area, e.g. 1080 - 118 - 118 = 844
            // wide, so children stack to fill it.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft()
                    - getPaddingRight(), MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop()
                    - getPaddingBottom(), MeasureSpec.EXACTLY);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }


    public void setKeyguardPasswordConfig(KeyguardPasswordConfig config) {
        mConfig = config;
    }

    @Override
    void onPasswordVerifySuccess() {
        if (mConfig != null) {
            mConfig.onPasswordVerifySuccess();
        }
    }

    @Override
    void onCancelClick() {
        if (mConfig != null) {
            mConfig.onCancelClick();
        }
    }

    @Override
    boolean isPasswordSettingMode() {
        return mConfig != null ? mConfig.isPasswordSettingMode() : false;
    }

    public static interface KeyguardPasswordConfig {
        void onCancelClick();

        void onPasswordVerifySuccess();

        boolean isPasswordSettingMode();
    }

}
