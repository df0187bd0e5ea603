// Stand-in for the EasingInterpolator library's EasingInterpolator: an Interpolator following an
// Ease curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    // BOUNCE_OUT is a ball dropped from 1 onto the floor at 0 (the value is 1 minus its height):
    // the fall takes 1 time unit, and each bounce keeps half the speed, so it lasts half as long
    // and rises a quarter as high. After three bounces (2 * (0.5 + 0.25 + 0.125) = 1.75 units)
    // the ball rests, so the whole curve spans 2.75 units.
    private static final float BOUNCE = 0.5f;
    private static final int BOUNCES = 3;
    private static final float BOUNCE_TIME = 2.75f;

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case BOUNCE_OUT:
                return bounceOut(input);
            default:
                return input;
        }
    }

    private static float bounceOut(float input) {
        float t = input * BOUNCE_TIME;
        if (t < 1) {
            return t * t;
        }
        // Finds the bounce t falls in. Each is a parabola: halfTime is the time to its peak, which
        // is halfTime * halfTime high.
        float start = 1;
        float halfTime = BOUNCE;
        for (int i = 1; i < BOUNCES && t > start + 2 * halfTime; i++) {
            start += 2 * halfTime;
            halfTime *= BOUNCE;
        }
        float fromPeak = t - start - halfTime;
        return 1 - (halfTime * halfTime - fromPeak * fromPeak);
    }
}
