/*
 * Maps animation progress through four joined parabolas that reach 1 with ever smaller dips,
 * giving a bouncing settle; getInterpolation uses out only.
 */
package com.dalvono.cma.keyguard.view;

import android.view.animation.Interpolator;

public class DBInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float result = out(input);
        return result;
    }

    float in(float t) {
        return 1 - out(t);
    }

    float out(float t) {
        if (t < 4.0 / 11.0) {
            return (7.5625f * t * t);
        }
        if (t < 8.0 / 11.0) {
            t -= 6.f / 11.f;
            return (7.5625f * (t) * t + 0.75f);
        }
        if (t < 10.0 / 11.0) {
            t -= 9.f / 11.f;
            return (7.5625f * (t) * t + 0.9375f);
        }
        // Final arc: at t = 1, (1/22)^2 times 7.5625 is 1/64, so the result lands exactly on 1.
        t -= 21.f / 22;
        return (7.5625f * (t) * t + 63.f / 64.f);
    }
}
