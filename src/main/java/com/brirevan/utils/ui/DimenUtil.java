package com.brirevan.utils.ui;

import android.content.Context;

/**
 * <pre>
 * 单位转换
 *
 * </pre>
 */
public class DimenUtil {

    /**
     * 获取显示密度
     *
     * @param context Context
     * @return float
     */
    public static float getDisplayDensity(Context context) {
        // All of these conversions go to DensityUtil. The rounding rules live there.
        return DensityUtil.getDisplayDensity(context);
    }

    /**
     * dp 转 px
     *
     * @param context  Context
     * @param dipValue dp value
     * @return int px
     */
    public static int dp2px(Context context, float dipValue) {
        // Returns an int, so the result is rounded or truncated. Use dp2pxF when the fraction
        // matters.
        return DensityUtil.dp2px(context, dipValue);
    }

    /**
     * dp 转 px
     *
     * @param context  Context
     * @param dipValue dp value
     * @return float px
     */
    public static float dp2pxF(Context context, float dipValue) {
        return DensityUtil.dp2pxF(context, dipValue);
    }

    /**
     * px 转 dp
     *
     * @param context Context
     * @param pxValue pxValue
     * @return int dp
     */
    public static int px2dp(Context context, float pxValue) {
        // The int result loses any fraction.
        return DensityUtil.px2dp(context, pxValue);
    }

    /**
     * sp 转 px
     *
     * @param context  Context
     * @param spValue spValue
     * @return int px
     */
    public static int sp2px(Context context, float spValue) {
        return DensityUtil.sp2px(context, spValue);
    }

    /**
     * px 转 sp
     *
     * @param context  Context
     * @param pxValue pxValue
     * @return int sp
     */
    public static int px2sp(Context context, float pxValue) {
        return DensityUtil.px2sp(context, pxValue);
    }
}
