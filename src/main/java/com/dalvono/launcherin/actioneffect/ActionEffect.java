/*
 * Base class for one-shot view animations. A subclass builds a MyAnimatorSet in getAnimator, start
 * runs it unless the previous set is still started, and stop cancels it and clears any view
 * animation. The chainable duration, interpolator and delay setters only change fields, which
 * getAnimator reads when it builds the set.
 */
package com.dalvono.launcherin.actioneffect;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dalvono.cma.MyAnimatorSet;

public abstract class ActionEffect {

    protected View mView;
    protected long mDelayed = 10L;
    protected long mDuration = 350L;
    protected Interpolator mInterpolator = new LinearInterpolator();
    protected MyAnimatorSet mAnimation;
    /**
     * Float.MIN_VALUE is the smallest positive float and marks a value as not yet captured;
     * subclasses restore a field only when it is greater than this mark.
     */
    protected float mViewAlpha = Float.MIN_VALUE, mViewScaleX = Float.MIN_VALUE,
            mViewScaleY = Float.MIN_VALUE, mViewTransX = Float.MIN_VALUE,
            mViewTransY = Float.MIN_VALUE, mViewRotateX = Float.MIN_VALUE,
            mViewRotateY = Float.MIN_VALUE;

    ActionEffect(View view) {
        this.mView = view;
    }

    protected abstract MyAnimatorSet getAnimator();

    public boolean isAnimating() {
        return mAnimation != null ? mAnimation.isStarted() : false;
    }

    public void start() {
        if (!isAnimating()) {
            mAnimation = getAnimator();
            if (mAnimation != null) {
                mAnimation.start();
            }
        }
    }

    public void stop() {
        if (mAnimation != null && this.isAnimating()) {
            mAnimation.cancel();
        }
        if (mView != null)
            mView.clearAnimation();
    }

    public ActionEffect duration(long duration) {
        if (duration > 0) {
            this.mDuration = duration;
        }
        return this;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public ActionEffect interpolator(Interpolator interpolator) {
        if (interpolator != null) {
            this.mInterpolator = interpolator;
        }
        return this;
    }

    public ActionEffect delay(long delay) {
        if (delay > 0) {
            this.mDelayed = delay;
        } else {
            // A zero or negative delay becomes 1 ms rather than keeping the previous value.
            this.mDelayed = 1L;
        }
        return this;
    }
}
