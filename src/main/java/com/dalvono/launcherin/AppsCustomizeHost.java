/*
 * Hosts the all-apps pager together with its page-number indicator, bottom menu and cover view,
 * wiring them to each other once inflation finishes. The launcher's transition callbacks bracket
 * each animation: the start callback marks the host as transitioning, hides and blocks the bottom
 * menu when entering all apps, and may turn on a hardware layer, while the end callback clears
 * that state, loads pager data or closes the indicator cling, and lets the menu show again 300 ms
 * later. A reset requested mid-transition is only flagged and is carried out at the next
 * transition start. The host also watches two-finger spreads to open the privacy view, and passes
 * theme and icon text colour changes on to the pager.
 */
package com.dalvono.launcherin;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.allapp.bottom.AllAppBottomMenu;
import com.dalvono.cma.theme.IThemeApply;
import com.dalvono.cma.utils.UmengUtils;
import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

public class AppsCustomizeHost extends FrameLayout implements LauncherTransitionable, IThemeApply {
    AppsCustomizePagedView mAppsCustomizePane;
    public ScreenNumView mScreenNumView;
    private AllAppBottomMenu mAllAppBottomMenu;
    public View coverView;
    private Animator mLauncherTransition;
    private boolean mInTransition;
    private boolean mResetAfterTransition;
    private Launcher mLauncher;
    private View mContent;
    public View indicatorCling;
    /**
     * Finger spacing recorded at the second touch; -1 after ACTION_DOWN means no two-finger start
     * has been seen yet, so the spread check stays off.
     */
    private float mOldDistance;

    /**
     * Scales the content uniformly and sets alpha to 2 minus the scale: sa 1.0 gives full size
     * with alpha 1, and sa 1.2 gives alpha 0.8, so the content fades as it grows.
     */
    public void setSa(final float sa) {
        ViewHelper.setScaleX(mContent, sa);
        ViewHelper.setScaleY(mContent, sa);
        ViewHelper.setAlpha(mContent, 2 - sa);
    }

    public float getSa() {
        return ViewHelper.getScaleX(mContent);
    }

    @Override
    protected void onFinishInflate() {
        mAppsCustomizePane = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
        indicatorCling = findViewById(R.id.indicator_cling_bg);
        mAllAppBottomMenu = (AllAppBottomMenu) findViewById(R.id.all_apps_bottom_menu);
        mContent = findViewById(R.id.apps_customize_content);
        // The bottom menu is given the content view here, so every later menu call relies on
        // onFinishInflate having run first.
        mAllAppBottomMenu.setContentView(mContent);
        mScreenNumView = (ScreenNumView) findViewById(R.id.paged_indicator);
        // Links pager and indicator in both directions so each can drive the other.
        mAppsCustomizePane.setScreenNumView(mScreenNumView);
        mScreenNumView.setPagedView(mAppsCustomizePane);
        coverView = findViewById(R.id.cover_view);
    }

    public AppsCustomizeHost(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // mLauncher stays null under any other context; the touch interception below checks for
        // that, but onResume dereferences it.
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
    }

    void reset() {
        // The reset is not dropped: it runs at the start of the next transition, not at the end of
        // this one.
        if (mInTransition) {
            // Defer the reset to when the transition completes
            mResetAfterTransition = true;
        } else {
            mAppsCustomizePane.reset();
        }
    }

    private void enableAndBuildHardwareLayer() {
        if (isOpenHardWare()) {
            // Turn on hardware layers for the entire duration of the animation
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public boolean onLauncherTransitionStart(Launcher l, MyAnimator animation, boolean
            toWorkspace) {
        mInTransition = true;
        boolean delayLauncherTransitionUntilLayout = false;
        final boolean animated = animation != null;
        // Passes 0 to the pager's enableTouchDelay while a transition begins.
        mAppsCustomizePane.enableTouchDelay(0);
        mLauncherTransition = null;
        mContent.setVisibility(View.VISIBLE);
        // Entering all apps: the open menu is closed and noShowMenu blocks it until 300 ms after
        // the transition ends.
        if (!toWorkspace) {
            if (mAllAppBottomMenu.isMenuShow()) {
                mAllAppBottomMenu.hideMenu(false);
            }
            mAllAppBottomMenu.noShowMenu = true;
            mAppsCustomizePane.showInvisibleView(false);
        }
        // A hardware layer is built only for animated transitions; onLauncherTransitionEnd removes
        // it under the same two checks, so the layer type is restored.
        if (animated && !delayLauncherTransitionUntilLayout) {
            enableAndBuildHardwareLayer();
        }
        if (mResetAfterTransition) {
            mAppsCustomizePane.reset();
            mResetAfterTransition = false;
        }
        // Nothing in this method sets this local to true, so the result is false.
        return delayLauncherTransitionUntilLayout;
    }

    public boolean isIndicatorScrollState() {
        return mScreenNumView != null ? mScreenNumView.isScrollState() : false;
    }

    private boolean isOpenHardWare() {
        // Hardware layers need the release string to differ from "4.0.4" and VersionManager's ICS
        // check to pass.
        return !"4.0.4".equals(Build.VERSION.RELEASE) && VersionManager.isLaterThanIceCreamSandwich();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The content view is kept in step with the host because onTrimMemory hides it on its own.
        mContent.setVisibility(visibility);
    }

    @Override
    public void onLauncherTransitionEnd(Launcher l, MyAnimator animation, boolean toWorkspace) {
        mInTransition = false;
        boolean animated = animation != null;
        if (animated) {
            // For animated transitions, disable the hardware layer
            if (isOpenHardWare()) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
        if (!toWorkspace) {
            // Pager data not loaded earlier is loaded once all apps is fully shown.
            if (!mAppsCustomizePane.isDataReady()) {
                mAppsCustomizePane.loadViewByData();
            }
            mAppsCustomizePane.checkNewInstallAppIsOpend();
            mAppsCustomizePane.showIndicatorCling(false);
            // Lets the bottom menu show again 300 ms after the transition, so a tap that lands as
            // the animation ends does not open it.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAllAppBottomMenu.noShowMenu = false;
                }
            }, 300);
        } else {
            // Leaving for the workspace closes the menu and the indicator cling.
            mAllAppBottomMenu.hideMenu();
            mAppsCustomizePane.closeIndicatorCling();
        }
    }

    public AllAppBottomMenu getBottomMenu() {
        return mAllAppBottomMenu;
    }

    public boolean isMenuShow() {
        // Reports whether the menu view is shown on screen, not the menu's own isMenuShow state
        // that the transition start checks.
        return mAllAppBottomMenu.isShown();
    }

    public void onResume() {
        // Brings back content that onTrimMemory set to GONE, but only when the host itself is
        // visible.
        if (getVisibility() == View.VISIBLE) {
            mContent.setVisibility(VISIBLE);
        }
        if (mAppsCustomizePane != null && mLauncher.isAllAppsVisible()) {
            mAppsCustomizePane.checkNewInstallAppIsOpend();
        }
        if (mAppsCustomizePane != null) {
            mAppsCustomizePane.showInvisibleView(true);
        }
    }

    public void onTrimMemory() {
        // Drops the content from layout and drawing; setVisibility or onResume make it visible
        // again.
        mContent.setVisibility(View.GONE);
    }

    boolean isTransitioning() {
        return mInTransition;
    }

    @Override
    public void applyTheme(IThemeCallBack callback,
            ThemeApplyResource themeResource) {
        if (mAppsCustomizePane != null) {
            mAppsCustomizePane.applyTheme(callback, themeResource);
        }
    }

    public void updateIconTextColor(int color) {
        if (mAppsCustomizePane != null) {
            mAppsCustomizePane.updateIconTextColor(color);
        }
    }

    public AppsCustomizePagedView getAppsPanel() {
        return mAppsCustomizePane;
    }


    public void showProgressBar() {
        // Inflates the progress layout as a child of this host; dismissProgressBar finds it by the
        // same id and removes it.
        LayoutInflater.from(mContext).inflate(R.layout.custom_progressbar_layout, this);
        CustomProgressBar pullView = (CustomProgressBar) findViewById(R.id.apps_customize_progressbar_lauyout);
        pullView.startLoading(true);
        pullView.setMessage(R.string.all_apps_smart_classfit_tip);
    }

    public void dismissProgressBar() {
        final CustomProgressBar pullView = (CustomProgressBar) findViewById(R.id.apps_customize_progressbar_lauyout);
        if (pullView != null) {
            pullView.startLoading(false);
            removeView(pullView);
        }
    }

    public View getContent() {
        return mContent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLauncher != null) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the baseline, so a spread counts only within one touch
                // sequence.
                mOldDistance = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baseline is the straight-line distance between pointers 0 and 1 when the second
                // finger lands.
                final float xDistance = ev.getX(0) - ev.getX(1);
                final float yDistance = ev.getY(0) - ev.getY(1);
                mOldDistance = (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() == 2) {
                    final float x = ev.getX(0) - ev.getX(1);
                    final float y = ev.getY(0) - ev.getY(1);
                    final float newDistance = (float) Math.sqrt(x * x + y * y);
                    // Example: fingers 200 px apart at the second touch and 320 px apart now give
                    // d = 120, which is over 100, so the privacy view opens unless the launcher's
                    // indicator is scrolling.
                    if (mOldDistance > 0) {
                        final float d = newDistance - mOldDistance;
                        // Two-finger spread gesture opens the privacy view
                        if (d > 100 && !mLauncher.isIndicatorScrollState()) {
                            if (mLauncher.openPrivacyView(true)) {
                                UmengUtils.UserEvent(mContext, "gesture_applist_open_privacy");
                                // Returning true intercepts the gesture, so the children get no
                                // further events from it.
                                return true;
                            }
                        }
                    }
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
