/*
 * Eases out exponentially as 1 - 2^(-10t), returning exactly 1 at t = 1.
 */
package com.dalvono.cma.utils;

import android.view.animation.Interpolator;

public class ExponentialEaseInterpolator implements Interpolator
{
    @Override
    final public float getInterpolation(float value)
    {
        return (value == 1) ? 1 : (1 + (float)(-Math.pow(2, (-10 * value))));
    }
}
