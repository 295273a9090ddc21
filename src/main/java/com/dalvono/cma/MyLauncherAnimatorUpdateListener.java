/*
 * Turns each update of a Float-valued MyValueAnimator into (1 - value, value); for example 0.25
 * arrives as inverse 0.75, value 0.25.
 */
package com.dalvono.cma;

public abstract class MyLauncherAnimatorUpdateListener implements MyValueAnimator.AnimatorUpdateListener {

    public void onAnimationUpdate(MyValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        onAnimationUpdate(1f - value, value);
    }

    public abstract void onAnimationUpdate(float inverse, float value);
}
