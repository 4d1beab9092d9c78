package org.brirevan.sportpk.view;

import android.animation.TimeInterpolator;

/**
 * Cubic Bezier easing, like CSS cubic-bezier(x1, y1, x2, y2): the curve runs from (0, 0) to
 * (1, 1) with the two given control points; the input is the x of the curve and the output its y.
 */
public class EaseCubicInterpolator implements TimeInterpolator {

    private static final int NEWTON_ITERATIONS = 8;
    private static final int BISECTION_ITERATIONS = 32;
    private static final float EPSILON = 1e-6f;

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public EaseCubicInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        // The input is the x coordinate and the y control points shape the result. Example:
        // control points (1/3, 1/3, 2/3, 2/3) make x(t) = y(t) = t, so 0.5 gives 0.5.
        return bezier(solveT(input), y1, y2);
    }

    /**
     * Finds t with x(t) = x: Newton's method first, bisection on [0, 1] when it does not settle.
     */
    private float solveT(float x) {
        // Starting at t = x is exact for a linear curve and close for mild ones, so Newton usually
        // stops early.
        float t = x;
        for (int i = 0; i < NEWTON_ITERATIONS; i++) {
            float error = bezier(t, x1, x2) - x;
            if (Math.abs(error) < EPSILON) {
                return t;
            }
            float slope = slope(t, x1, x2);
            // Dividing by a near-zero slope would throw t far away, so bisection takes over
            // instead.
            if (Math.abs(slope) < EPSILON) {
                break;
            }
            t -= error / slope;
        }
        // Bisection keeps the answer between low and high only while x(t) rises with t; an x
        // outside [0, 1] ends near 0 or 1.
        float low = 0f;
        float high = 1f;
        t = x;
        // 32 halvings shrink [0, 1] to 2^-32, finer than a float can tell apart near 1.
        for (int i = 0; i < BISECTION_ITERATIONS && low < high; i++) {
            t = (low + high) / 2f;
            float value = bezier(t, x1, x2);
            if (Math.abs(value - x) < EPSILON) {
                break;
            }
            if (value < x) {
                low = t;
            } else {
                high = t;
            }
        }
        return t;
    }

    /**
     * One coordinate of the curve at t, with end points 0 and 1 and control points p1 and p2.
     */
    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }

    /**
     * Derivative of {@link #bezier} with respect to t.
     */
    private static float slope(float t, float p1, float p2) {
        float u = 1f - t;
        // At t = 0 this is 3 * p1 and at t = 1 it is 3 * (1 - p2), so control points on an axis
        // give a flat end.
        return 3f * u * u * p1 + 6f * u * t * (p2 - p1) + 3f * t * t * (1f - p2);
    }
}
