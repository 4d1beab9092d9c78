/*
 * Converts between pixels and density-independent units by the context's display metrics. Dp
 * values scale by density, and sp values scale by scaledDensity, which also follows the user's
 * font size setting.
 */
package com.brirevan.utils.ui;

import android.content.Context;

/**
 * Unit conversion by the screen's display metrics; int results are rounded to the nearest pixel
 * (or dp/sp).
 */
public class DensityUtil {

    private DensityUtil() {
    }

    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dipValue) {
        // With density 2.75, 10 dp gives 27.5 px, which rounds to 28. Use dp2pxF when the fraction
        // matters.
        return Math.round(dp2pxF(context, dipValue));
    }

    public static float dp2pxF(Context context, float dipValue) {
        return dipValue * getDisplayDensity(context);
    }

    public static int px2dp(Context context, float pxValue) {
        return Math.round(pxValue / getDisplayDensity(context));
    }

    public static int sp2px(Context context, float spValue) {
        return Math.round(spValue * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int px2sp(Context context, float pxValue) {
        return Math.round(pxValue / context.getResources().getDisplayMetrics().scaledDensity);
    }
}
