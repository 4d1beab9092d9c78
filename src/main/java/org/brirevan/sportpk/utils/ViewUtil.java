/*
 * Applies color filters and margins to views. The color filters use a ColorMatrix on an ImageView:
 * one shifts brightness and one removes saturation. setMargins changes a view's existing margin
 * layout params in place.
 */
package org.brirevan.sportpk.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewUtil {

    //调整图片亮度，给RGB通道加上偏移量
    public static void changeLight(ImageView iv, int brightness) {
        ColorMatrix matrix = new ColorMatrix();
        // Adds brightness to R, G and B with clamping to 0–255, leaving alpha unchanged. Example:
        // with brightness -50, a red value of 200 becomes 150 and a value of 30 becomes 0.
        matrix.set(new float[]{1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        iv.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * 图片变灰
     * @param iv 图片
     */
    public static void changeImageGray(ImageView iv) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every pixel to a weighted gray of its RGB values.
        matrix.setSaturation(0);
        iv.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * 设置view的margin
     * @param view
     * @param leftMargin 左margin
     * @param topMargin 上margin
     * @param rightMargin 右margin
     * @param bottomMargin 下magin
     */
    public static void setMargins (View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Layout params that are null or lack margins fail this check, and the call does nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            // Changing the params in place does not trigger layout by itself, so a new layout pass
            // is requested.
            view.requestLayout();
        }
    }
}
