/*
 * Animates press feedback on a view: the view dips to half its alpha and 85% of its scale, then
 * returns, and the listener puts the captured starting values back when the set ends or is
 * cancelled. build returns null unless VersionManager.isLaterThanHoneyComb() is true, so callers
 * must check the result before chaining setters or calling start.
 */
package com.dalvono.launcherin.actioneffect;

import android.view.View;

import com.dalvono.cma.MyAnimator;
import com.dalvono.cma.MyAnimatorListenerAdapter;
import com.dalvono.cma.MyAnimatorSet;
import com.dalvono.cma.MyObjectAnimator;
import com.dalvono.launcherin.common.VersionManager;
import com.nineoldandroids.view.ViewHelper;

public class ItemClickEffect extends ActionEffect {

    private MyAnimatorListenerAdapter mAnimationListener =
            new MyAnimatorListenerAdapter() {
                public void onAnimationEnd(MyAnimator animation) {
                    stopClickAnimation();
                }

                public void onAnimationCancel(MyAnimator animation) {
                    stopClickAnimation();
                }
            };

    private ItemClickEffect(View view) {
        super(view);
        this.mDuration = 250L;
    }

    public static final ItemClickEffect build(View view) {
        return VersionManager.isLaterThanHoneyComb() ?
                new ItemClickEffect(view) : null;
    }


    /**
     * Both scale axes are restored from the captured X scale, so the view finishes with scaleY
     * equal to scaleX.
     */
    private void stopClickAnimation() {
        if (mView != null) {
            mView.clearAnimation();
            if (mViewAlpha > Float.MIN_VALUE)
                ViewHelper.setAlpha(mView, mViewAlpha);
            if (mViewScaleX > Float.MIN_VALUE) {
                ViewHelper.setScaleX(mView, mViewScaleX);
                ViewHelper.setScaleY(mView, mViewScaleX);
            }
        }
    }

    @Override
    protected MyAnimatorSet getAnimator() {
        if (mView == null) {
            return null;
        }

        float startAlpha = ViewHelper.getAlpha(mView);
        float alpha = 0.5f;
        float srcScaleX = ViewHelper.getScaleX(mView);
        // For a view at scale 1.0 and alpha 1.0, the keyframes are 1.0, 0.85, 1.0 for both scales
        // and 1.0, 0.5, 1.0 for alpha.
        float dstScaleX = 0.85f * srcScaleX;
        mViewAlpha = startAlpha;
        mViewScaleX = srcScaleX;
        MyObjectAnimator alphaAnim = MyObjectAnimator.ofFloat(mView, "alpha",
                new float[]{startAlpha, alpha, startAlpha});
        MyObjectAnimator scaleXAnim = MyObjectAnimator.ofFloat(mView, "scaleX",
                new float[]{srcScaleX, dstScaleX, srcScaleX});
        MyObjectAnimator scaleYAnim = MyObjectAnimator.ofFloat(mView, "scaleY",
                new float[]{srcScaleX, dstScaleX, srcScaleX});

        // The set is built only on the first call; later starts replay it with the keyframes and
        // timing captured then, while the fields above are refreshed on each call.
        if (mAnimation == null) {
            mAnimation = new MyAnimatorSet();
            mAnimation.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
            mAnimation.setDuration(this.mDuration);
            mAnimation.setStartDelay(this.mDelayed);
            mAnimation.setInterpolator(this.mInterpolator);
            mAnimation.addListener(this.mAnimationListener);
        }
        return mAnimation;
    }


}
