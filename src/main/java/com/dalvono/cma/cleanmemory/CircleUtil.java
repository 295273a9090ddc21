/*
 * Returns the half-width of a circle of radius r at height y.
 */
package com.dalvono.cma.cleanmemory;

import android.content.Context;

public class CircleUtil
{
    public static float getX(Context c, float r, float y) {
        float result = (float) Math.sqrt(r * r - y * y);
        return result;
    }

}
