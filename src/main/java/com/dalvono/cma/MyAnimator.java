/*
 * Gives one face to animators that run on either the platform animation classes or
 * nineoldandroids, chosen once per process by SDK level. Each subclass fills exactly one backend
 * field and implements the abstract controls against it. addListener bridges the backend's
 * callbacks into the wrapper's own listener type, so callers never touch backend classes.
 */
package com.dalvono.cma;

import android.os.Build;
import android.view.animation.Interpolator;

/**
 * Base of the animator wrappers (MyValueAnimator, MyObjectAnimator, MyAnimatorSet). Each wraps
 * one animator of the backend that NEEDS_NEW_ANIM selects: the platform's android.animation
 * (API 11 and up) in newAnimator, or nineoldandroids in oldAnimator. Only that field is set.
 */
public abstract class MyAnimator {
    /**
     * Evaluated once when the class loads. addListener branches on it, so the matching backend
     * field must already be set before addListener is called, or the call reaches a null field.
     */
    public static final boolean NEEDS_NEW_ANIM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    protected android.animation.Animator newAnimator;
    protected com.nineoldandroids.animation.Animator oldAnimator;

    /**
     * Listener of a wrapper: it is told about the wrapper, not about the backend animator.
     */
    public interface AnimatorListener {
        void onAnimationStart(MyAnimator animation);

        void onAnimationEnd(MyAnimator animation);

        void onAnimationCancel(MyAnimator animation);

        void onAnimationRepeat(MyAnimator animation);
    }

    /**
     * Adds one backend listener per call, and each backend callback forwards to the same method of
     * listener with this wrapper in place of the backend animator. Adding the same listener twice
     * makes it hear every event twice.
     */
    public void addListener(final AnimatorListener listener) {
        if (NEEDS_NEW_ANIM) {
            newAnimator.addListener(new android.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                    listener.onAnimationStart(MyAnimator.this);
                }

                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    listener.onAnimationEnd(MyAnimator.this);
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    listener.onAnimationCancel(MyAnimator.this);
                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {
                    listener.onAnimationRepeat(MyAnimator.this);
                }
            });
        } else {
            oldAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    listener.onAnimationStart(MyAnimator.this);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    listener.onAnimationEnd(MyAnimator.this);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    listener.onAnimationCancel(MyAnimator.this);
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    listener.onAnimationRepeat(MyAnimator.this);
                }
            });
        }
    }

    public abstract MyAnimator setDuration(long duration);

    public abstract void setInterpolator(Interpolator value);

    public abstract void start();

    public abstract void setStartDelay(long startDelay);

    public abstract void cancel();

    public abstract void end();
}
