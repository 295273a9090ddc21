/*
 * Builds the keyguard surface from a default page and, when a password is stored, a password page
 * in front of it inside a pager. With a password, the pager holds the password view at index 0 and
 * the default page at index 1 and opens on index 1. Without one, the pager and blur view are
 * removed and the default page is added directly. initialize() runs in the constructor and must
 * come before onFinishInflate(), which needs mAdapter and mPage2. Lifecycle and info callbacks go
 * to mPage2 only, pager scrolling fades the blur and message cover, and a runnable set through
 * setRunnable() is used by the next unlock.
 */
package com.dalvono.cma.keyguard.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvono.cma.keyguard.IKeyguardUnlock;
import com.dalvono.cma.keyguard.notification.NotificationData;
import com.dalvono.cma.keyguard.setting.KeyguardPasswordSetting;
import com.dalvono.launcherin.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class KeyguardViewRoot extends KeyguardViewBase
        implements
        ViewPager.OnPageChangeListener
        , KeyguardViewHost2.IKeyguardMessageCallback {

    /**
     * Assigned only on the password path; it stays null otherwise.
     */
    protected KeyguardViewPager mViewPaper;

    /**
     * mPage2 is inflated on both paths; mPage1 is set only for the DIGITAL and PATTERN types.
     */
    private KeyguardViewDefault2 mPage2;
    private KeyguardViewPasswordFrame mPage1;

    /**
     * Set from the host's message callback; while it is false the cover's alpha is left alone
     * during scrolling.
     */
    private boolean mHasMsg = false;


    private View mMsgCover;


    private List<View> mItems;
    private KeyguardViewWallpaperBlur mBlurView;

    private ViewPaperAdapter mAdapter;

    private KeyguardViewWallpaper mWallpaperView;
    /**
     * One-shot action for the next unlock; it is cleared after unlocking and when the user starts
     * dragging the pager.
     */
    private Runnable mRunnable;


    public KeyguardViewRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public KeyguardViewRoot(Context context) {
        this(context, null);
    }

    private void initialize() {
        if (isPasswordNeeded()) {
            mItems = new ArrayList<View>();
            View item1 = LayoutInflater.from(getContext()).inflate(R.layout.keyguard2, null);
            mPage2 = (KeyguardViewDefault2) item1;
            View item2 = getPasswordView();
            // Order matters: index 0 is the password page and index 1 the default page, which
            // onFinishInflate and onPause select.
            mItems.add(item2);
            mItems.add(item1);
            mAdapter = new ViewPaperAdapter();
        } else {
            View item1 = LayoutInflater.from(getContext()).inflate(R.layout.keyguard2, null);
            mPage2 = (KeyguardViewDefault2) item1;
        }
    }

    /**
     * Inflates the view for the stored password type and sets mPage1 to it; any type other than
     * DIGITAL or PATTERN returns null.
     */
    private View getPasswordView() {
        View view = null;
        KeyguardPasswordSetting.PasswordType type = KeyguardPasswordSetting.getPasswordType();
        Log.d("KeyguardDebug","type:"+type.toString());
        switch (type){
            case DIGITAL:
                view = LayoutInflater.from(getContext()).inflate(R.layout.keyguard_lock_digtal, null);
                KeyguardDigtalLockView digtalLockView = (KeyguardDigtalLockView)view;
                // This root is passed as the unlock target, so unlocking from the digit view comes
                // back here.
                digtalLockView.setKeyguardUnlock(this);
                mPage1 = digtalLockView;
                break;
            case PATTERN:
                view = LayoutInflater.from(getContext()).inflate(R.layout.keyguard_lock_pattern, null);
                final KeyguardViewPasswordPatternView patternView = (KeyguardViewPasswordPatternView) view.findViewById(R.id.patternView);
                final KeyguardPatternLockView patternLockView = (KeyguardPatternLockView)view;
                patternLockView.setKeyguardUnlock(this);
                patternLockView.setPatternLockType(KeyguardPatternLockView.PatternLockType.LOCK);
                mPage1 = patternLockView;
                TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel asks the pattern lock view to move on to its next screen.
                        patternLockView.goToNextScreen();
                    }
                });
                // Keep the pager from stealing touches while a pattern is drawn
                patternView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // DOWN stops the pager from intercepting and UP or CANCEL lets it
                        // intercept again; returning false leaves the event for the pattern view
                        // itself.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mViewPaper.setTouchIntercept(false);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                mViewPaper.setTouchIntercept(true);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                break;
            default:
                break;
        }

        return view;

    }

    @Override
    public void setIKeyguardUnlock(IKeyguardUnlock iKeyguardUnlock) {
        // The unlock target is stored here and also handed to the default page.
        super.setIKeyguardUnlock(iKeyguardUnlock);
        if (mPage2 != null) {
            mPage2.setIKeyguardUnlock(iKeyguardUnlock);
        }
    }


    private boolean isPasswordNeeded() {
        // Read on each call rather than cached, so every check uses the current setting.
        return KeyguardPasswordSetting.hasPassword();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mWallpaperView = (KeyguardViewWallpaper) findViewById(R.id.keyguard_wallpaper);
        mBlurView = (KeyguardViewWallpaperBlur) findViewById(R.id.keyguard_wallpaper_blur);
        mMsgCover = findViewById(R.id.keyguard_transparent_msg);
        View view = findViewById(R.id.viewpaper2);
        if (isPasswordNeeded()) {
            mViewPaper = (KeyguardViewPager) view;
            mViewPaper.setAdapter(mAdapter);
            // The pager opens on the default page; the password page is reached by swiping to
            // index 0.
            mViewPaper.setCurrentItem(1);
            mViewPaper.setOnPageChangeListener(this);

        } else {
            // No-password path: the pager and the blur view leave the hierarchy and the default
            // page fills the root.
            removeView(view);
            if (mBlurView != null) {
                mBlurView.setVisibility(GONE);
                this.removeView(mBlurView);
                mBlurView = null;
            }
            addView(mPage2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        }
        // On both paths the default page's host gets the wallpaper view, this root as message
        // callback (so message changes toggle the cover) and this root as unlock target.
        mPage2.getHost().setWallpaperView(mWallpaperView);
        mPage2.getHost().setKeyguardMessageCallback(this);
        mPage2.getHost().setKeyguardUnlock(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the host animates on the password path, all touches are taken here so the pager
        // and pages get none.
        if (isPasswordNeeded() && mPage2 != null && mPage2.getHost() != null && mPage2.getHost().isAnimating()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }


    @Override
    public void goToUnLockScreen(int type) {
        // A pending runnable overrides the given type: it unlocks as an application unlock
        // carrying the runnable. It is cleared on both branches, so it is used at most once.
        if (mRunnable != null) {
            goToUnLockScreen(IKeyguardUnlock.UNLOCK_TYPE_APPLICATION, mRunnable);
        } else {
            super.goToUnLockScreen(type);
        }
        mRunnable = null;
    }


    void setMsgCoverEnabled(boolean enable) {
        mHasMsg = enable;
        if (mMsgCover != null) {
            // The cover's visibility follows the flag; its alpha is set separately in
            // onPageScrolled.
            int visible = enable ? VISIBLE : GONE;
            mMsgCover.setVisibility(visible);
        }
    }

    void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }


    @Override
    public void onRefreshBatteryInfo(boolean pluggedIn, int level) {
        if (mPage2 != null) mPage2.onRefreshBatteryInfo(pluggedIn, level);
    }

    @Override
    public void onDateTimeObserver() {
        if (mPage2 != null) mPage2.onDateTimeObserver();
    }

    @Override
    public void onMissedCallObserver() {
        if (mPage2 != null) mPage2.onMissedCallObserver();
    }

    @Override
    public void onTimeChangeReceiver() {
        if (mPage2 != null) mPage2.onTimeChangeReceiver();
    }

    @Override
    public void onUnreadMsgObserver() {
        if (mPage2 != null) mPage2.onUnreadMsgObserver();
    }

    @Override
    public void onNotificationChanged(NotificationData data) {
        if (mPage2 != null) mPage2.onNotificationChanged(data);
    }


    @Override
    public void onResume() {
        if (mPage2 != null) {
            mPage2.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPage2 != null) {
            mPage2.onPause();
        }
        if (isPasswordNeeded() && mViewPaper != null) {
            // Going back to index 1 on pause makes the next show start on the default page rather
            // than the password page.
            mViewPaper.setCurrentItem(1);
        }
    }

    @Override
    public void onReset() {
        if (mPage2 != null) {
            mPage2.onReset();
        }
    }

    @Override
    public void cleanUp() {
        if (mPage2 != null) {
            mPage2.cleanUp();
        }
    }

    @Override
    public boolean needInfoCallback() {
        return true;
    }

    @Override
    public boolean needCallSmsCallback() {
        return false;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // The scroll state goes to the password page; on idle the default page is reset, and a
        // drag drops any pending runnable.
        if (mPage1 != null) mPage1.onPageScrollStateChanged(state);
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (mPage2 != null) {
                mPage2.onReset();
            }
        }
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mRunnable = null;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the left page of the visible pair and arg1 the offset toward the next. Between
        // pages 0 and 1 the blur fades out as the default page slides in, e.g. offset 0.25 gives
        // blur 0.75 and cover 0.25. Once index 1 is fully shown, the blur is hidden.
        if (arg0 == 0) {
            if (mBlurView != null) {
                ViewHelper.setAlpha(mBlurView, 1 - arg1);
            }
            if (mMsgCover != null && mHasMsg) {
                ViewHelper.setAlpha(mMsgCover, arg1);
            }
        } else if (arg0 == 1) {
            if (mBlurView != null) {
                ViewHelper.setAlpha(mBlurView, 0);
            }
        }
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onKeyguardMessageChanged(boolean hasMsg) {
        setMsgCoverEnabled(hasMsg);
    }

    /**
     * Serves the fixed mItems list by position; instantiateItem returns the view itself, so
     * isViewFromObject is a plain identity test.
     */
    class ViewPaperAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mItems.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mItems.get(position);
            // Each page is inserted at child index 0, below any views already in the container.
            container.addView(view, 0);
            return view;
        }

    }

}
