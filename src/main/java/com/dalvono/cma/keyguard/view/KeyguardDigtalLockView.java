/*
 * Digit-password keyguard page that insets its content by fractions of its own measured size and,
 * through its overrides of KeyguardViewPasswordFrame's hooks, either unlocks after a short delay
 * or slides its ViewPager parent to the next page. A KeyguardViewRoot must be set through
 * setKeyguardUnlock before unlocking can happen; without it a verified password does nothing.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.dalvono.cma.keyguard.IKeyguardUnlock;

public class KeyguardDigtalLockView extends KeyguardViewPasswordFrame {

    private KeyguardViewRoot mCallback;

    public KeyguardDigtalLockView(Context context) {
        this(context, null);
    }

    public KeyguardDigtalLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Padding scales with measured size: for a 1000x1600 view, left and right get 110, top 212
        // and bottom 108, leaving children 780x1280.
        int padding = (int) (getMeasuredWidth() * 0.11f);
        int paddingTop = (int) (getMeasuredHeight() * 0.133f);
        int paddingBottom = (int) (getMeasuredHeight() * 0.068f);

        setPadding(padding, paddingTop, padding, paddingBottom);

        int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                MeasureSpec.EXACTLY);

        // Every child is measured again to exactly the padded area, replacing the size the first
        // super.onMeasure pass gave it.
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            View v = getChildAt(i);
            v.measure(widthMeasureSpec2, heightMeasureSpec2);
        }
    }


    public void setKeyguardUnlock(KeyguardViewRoot callback) {
        mCallback = callback;
    }

    private void goToNextScreen() {
        ViewParent parent = getParent();
        // Acts only when the direct parent is a ViewPager; page 1 is then selected with smooth
        // scrolling.
        if (parent instanceof ViewPager) {
            ((ViewPager) parent).setCurrentItem(1, true);
        }
    }

    /**
     * 解锁
     */
    private void goToUnlock() {
        if (mCallback != null) {
            // The unlock call runs 150 ms later through postDelayed instead of running
            // immediately.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_NOMAL);
                }
            }, 150);
        }
    }

    @Override
    void onPasswordVerifySuccess() {
        goToUnlock();
    }

    @Override
    void onCancelClick() {
        resetByScroll();
        goToNextScreen();
    }

    @Override
    boolean isPasswordSettingMode() {
        return false;
    }

}
