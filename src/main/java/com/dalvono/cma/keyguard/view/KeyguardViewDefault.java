/*
 * Lock-screen view that fills time, date and greeting text views, drives a KeyguardSlideView hint
 * and forwards lifecycle, time and notification events to a KeyguardViewHost child.
 * onFinishInflate looks up the children by id, applies asset fonts and fills time and date once.
 * onResume restarts the hint in MODE_REPEAT_THREE and refreshes the text, while onPause and
 * onReset hide both backgrounds and stop the hint. The greeting is shown only when the period
 * stored in BasePreference differs from the current one, so it appears once per period across
 * resumes.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalvono.cma.BasePreference;
import com.dalvono.cma.keyguard.notification.NotificationData;
import com.dalvono.cma.keyguard.util.TimeDateHelper;
import com.dalvono.launcherin.R;

/**
 * 默认锁屏视图
 */

@Deprecated
public class KeyguardViewDefault extends KeyguardViewBase {
    private KeyguardViewHost mHost;
    private View mCameraBackGround;       //相机背景
    private View mTransBackGround;        //半透明渐变颜色背景
    private TextView mTime;
    private TextView mDate;
    private TextView mGreeting;
    private KeyguardSlideView mSlide;
    /**
     * Translucent black (alpha 0xcc) that the background is reset to whenever it is disabled.
     */
    private int mColor = 0xcc000000;      //半透明渐变颜色
    private int mLastPeriod = -1;
    private boolean mIsFirstStart = true;

    public KeyguardViewDefault(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyguardViewDefault(Context context) {
        this(context, null);
    }

    public KeyguardViewDefault(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are found by id, so each may be null in a layout that lacks them; most
        // methods check for null before use.
        mHost = (KeyguardViewHost) findViewById(R.id.layer_host);
        mCameraBackGround = findViewById(R.id.layer_camera_bg);
        mTransBackGround = findViewById(R.id.layer_trans_bg);
        mTime = (TextView) findViewById(R.id.slide_top_time);
        mDate = (TextView) findViewById(R.id.slide_bottom_bar_date);
        mSlide = (KeyguardSlideView) findViewById(R.id.keyguard_bottom_bar_tips);
        //时间设置字体
        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "font/keyguard_time.ttf");
        mTime.setTypeface(font);

        Typeface fontBottomBar = Typeface.createFromAsset(getResources().getAssets(), "font/kalinga.ttf");
        mGreeting = (TextView) findViewById(R.id.slide_bottom_bar_greet);
        mGreeting.setTypeface(fontBottomBar);
        // Time, greeting and date are filled once here, then again on every resume.
        onTimeChangeReceiver();
        onDateTimeObserver();
    }

    void enableCameraBackground(boolean enable) {
        if (mCameraBackGround != null) {
            int v = enable ? View.VISIBLE : View.GONE;
            mCameraBackGround.setVisibility(v);
        }
    }

    void enableTransBackground(boolean enable) {
        if (mTransBackGround != null) {
            int v = enable ? View.VISIBLE : View.GONE;
            mTransBackGround.setVisibility(v);
            // Resetting the color when hiding means the next show starts at the full 0xcc alpha
            // even after changeTransBackgroundAlpha faded it.
            if (!enable) {
                mTransBackGround.setBackgroundColor(mColor);
            }
        }
    }

    /**
     * 改变半透明背景的alpha，为0时完全透明，为1时alpha为0xcc
     */
    void changeTransBackgroundAlpha(float percent) {
        if (mTransBackGround != null) {
            if (percent < 0) {
                percent = 0;
            }
            // The percent is clamped to 0..1 and scaled to 0..0xcc; 0.5 gives alpha 102 and color
            // 0x66000000, black at 40% opacity.
            int alpha = (int) (0xcc * ((percent > 1) ? 1 : percent));
            int color = (alpha << 24) & 0xff000000;
            mTransBackGround.setBackgroundColor(color);
        }
    }

    @Override
    public boolean needCallSmsCallback() {
        return false;
    }

    @Override
    public boolean needInfoCallback() {
        return true;
    }

    @Override
    public void onResume() {
        if (mHost != null) {
            mHost.onResume();
        }
        if (mSlide != null) {
            // The hint fades in, sweeps three times, then fades out.
            mSlide.onResume(KeyguardSlideView.MODE_REPEAT_THREE);
        }
        onTimeChangeReceiver();
        onDateTimeObserver();
        // The flag is cleared on the first resume but not read anywhere else in this class.
        if(mIsFirstStart) {
            mIsFirstStart = false;
        }
    }

    @Override
    public void onPause() {
        if (mGreeting != null ) {
            // The greeting is cleared on pause, so it reappears only when onTimeChangeReceiver
            // finds a new period.
            mGreeting.setText("");
            mGreeting.setVisibility(View.GONE);
        }
        enableCameraBackground(false);
        enableTransBackground(false);
        if (mHost != null) {
            mHost.onPause();
        }
        if (mSlide != null) {
            mSlide.onPause();
        }
    }

    @Override
    public void onReset() {
        enableCameraBackground(false);
        enableTransBackground(false);
        if (mHost != null) {
            mHost.onReset();
        }
        if (mSlide != null) {
            // Reset stops the hint the same way pause does but leaves the greeting as it is.
            mSlide.onPause();
        }
    }

    @Override
    public void onTimeChangeReceiver() {
        if(mTime != null) {
            String s = TimeDateHelper.getFormatTime(getContext());
            mTime.setText(s);
        }
        if(mHost != null) {
            mHost.onTimeChanged();
        }

        String greeting = TimeDateHelper.isTimeInPeriod(getContext());
        mLastPeriod = BasePreference.getInstance().getLastPeriod();
        if( mGreeting != null && greeting != null ) {
            // The greeting is shown and the period stored when nothing is stored yet (-1) or the
            // stored period differs from the current one.
            if(mLastPeriod == -1 || mLastPeriod != TimeDateHelper.getLastPeriod()) {
                BasePreference.getInstance().setLastPeriod(TimeDateHelper.getLastPeriod());
                mGreeting.setText(greeting);
                mGreeting.setVisibility(View.VISIBLE);
            } else {
                //如果之前显示的不是greeting，则不管
                if(mLastPeriod != TimeDateHelper.getLastPeriod()) {
                    mGreeting.setText("");
                    mGreeting.setVisibility(View.GONE);
                }
            }
        } else {
            mGreeting.setText("");
            mGreeting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshBatteryInfo(boolean showBatteryInfo, int batteryLevel) {
    }

    @Override
    public void onDateTimeObserver() {
        if(mDate != null) {
            String date = TimeDateHelper.getFormatDate(getContext());
            String week = TimeDateHelper.getFormatWeek(getContext());
            String country = getResources().getConfiguration().locale.getCountry();
            boolean language = false;
            // For CN and TW locales the date comes first ("date   week"); every other locale gets
            // "week,  date".
            if ("CN".equals(country) || "TW".equals(country)) {
                language = true;
            }
            StringBuffer buffer = new StringBuffer();
            if (language) {
                buffer.append(date);
                buffer.append("   ");
                buffer.append(week);
            } else {
                buffer.append(week);
                buffer.append(",  ");
                buffer.append(date);
            }
            mDate.setText(buffer.toString());
        }
    }

    @Override
    public void onMissedCallObserver() {
    }

    @Override
    public void onUnreadMsgObserver() {
    }

    @Override
    public void onNotificationChanged(NotificationData nd) {
        // Notification changes are handed only to the host layer; this view shows none itself.
        if(mHost != null) {
            mHost.onNotificationChanged(nd);
        }
    }

    @Override
    public void cleanUp() {
    }
}
