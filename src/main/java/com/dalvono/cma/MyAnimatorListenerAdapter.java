/*
 * Gives callers of MyAnimator.addListener a base whose start, end, cancel and repeat handlers are
 * all no-ops; being abstract, it is only used through a subclass.
 */
package com.dalvono.cma;

/**
 * A MyAnimator.AnimatorListener whose methods do nothing, so a listener overrides only the ones
 * it needs.
 */
public abstract class MyAnimatorListenerAdapter implements MyAnimator.AnimatorListener {

    @Override
    public void onAnimationStart(MyAnimator animation) {
    }

    @Override
    public void onAnimationEnd(MyAnimator animation) {
    }

    @Override
    public void onAnimationCancel(MyAnimator animation) {
    }

    @Override
    public void onAnimationRepeat(MyAnimator animation) {
    }
}
