/*
 * Plays a settle animation on a dropped view: both scale axes follow a damped wobble around the
 * view's current X scale, and the listener writes the captured scale back when the set ends or is
 * cancelled. build returns null unless VersionManager.isLaterThanHoneyComb() is true, so callers
 * must check the result; the default duration is 330 ms.
 */
package com.dalvono.launcherin.actioneffect;

import android.view.View;

import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.MyAnimatorListenerAdapter;
import com.dalvono.cma.MyAnimatorSet;
import com.dalvono.cma.MyObjectAnimator;
import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.view.ViewHelper;

public class ItemDropEffect extends ActionEffect {

    private MyAnimatorListenerAdapter mAnimationListener =
            new MyAnimatorListenerAdapter() {
                public void onAnimationEnd(MyAnimator animation) {
                    stopClickAnimation();
                }

                public void onAnimationCancel(MyAnimator animation) {
                    stopClickAnimation();
                }
            };

    private ItemDropEffect(View view) {
        super(view);
        this.mDuration = 330L;
    }

    public static final ItemDropEffect build(View view) {
        return VersionManager.isLaterThanHoneyComb() ?
                new ItemDropEffect(view) : null;
    }


    /**
     * Only fields captured by getAnimator are restored, and in this class getAnimator records only
     * mViewScaleX, not alpha or Y scale.
     */
    private void stopClickAnimation() {
        if (mView != null) {
            mView.clearAnimation();
            if (mViewAlpha > Float.MIN_VALUE)
                ViewHelper.setAlpha(mView, mViewAlpha);
            if (mViewScaleX > Float.MIN_VALUE) {
                ViewHelper.setScaleX(mView, mViewScaleX);
            }
            if (mViewScaleY > Float.MIN_VALUE) {
                ViewHelper.setScaleY(mView, mViewScaleY);
            }

        }
    }

    @Override
    protected MyAnimatorSet getAnimator() {
        if (mView == null) {
            return null;
        }


        float srcScaleX = ViewHelper.getScaleX(mView);
        float dstScale0 = 0.97f * srcScaleX;
        float dstScale1 = 1.00f * srcScaleX;
        float dstScale2 = 1.03f * srcScaleX;
        float dstScale3 = 1.00f * srcScaleX;
        float dstScale4 = 0.98f * srcScaleX;
        // At scale 2.0 the keyframes are 2.0, 1.94, 2.0, 2.06, 2.0, 1.96, 2.0.
        float dstScale5 = 1.00f * srcScaleX;

        mViewScaleX = srcScaleX;
        MyObjectAnimator scaleXAnim = MyObjectAnimator.ofFloat(mView, "scaleX",
                new float[]{srcScaleX, dstScale0, dstScale1, dstScale2, dstScale3, dstScale4, dstScale5});
        // scaleY reuses the keyframes derived from the X scale, so the view ends with equal scales
        // on both axes.
        MyObjectAnimator scaleYAnim = MyObjectAnimator.ofFloat(mView, "scaleY",
                new float[]{srcScaleX, dstScale0, dstScale1, dstScale2, dstScale3, dstScale4, dstScale5});

        // The set is built once per effect; later starts reuse these keyframes even if the view's
        // scale has changed since.
        if (mAnimation == null) {
            mAnimation = new MyAnimatorSet();
            mAnimation.playTogether(scaleXAnim, scaleYAnim);
            mAnimation.setDuration(this.mDuration);
            mAnimation.setStartDelay(this.mDelayed);
            mAnimation.setInterpolator(this.mInterpolator);
            mAnimation.addListener(this.mAnimationListener);
        }
        return mAnimation;
    }


}
