package com.dalvono.launcherin;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * A simple wrapper around ValueAnimator.AnimatorUpdateListener that
 * passes in the complement of the animated value and the animated value itself.
 */
abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float a = ((Float) animation.getAnimatedValue()).floatValue();
        onAnimationUpdate(1 - a, a);
    }

    /**
     * Receives (1 - value, value); e.g. 0.25 gives (0.75, 0.25). The animated value must be a
     * Float.
     */
    abstract void onAnimationUpdate(float a, float b);
}
