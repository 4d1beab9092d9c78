/*
 * Wraps MotionEvent coordinate reads so that an IllegalArgumentException, such as one from an
 * out-of-range pointer index, is logged and turned into 0 instead of propagating. The indexed
 * getters read the given pointer, and the no-argument getters read the event's first pointer.
 */
package com.brirevan.utils.ui;

import android.view.MotionEvent;

import com.brirevan.log.LogUtil;

/**
 * <p>MotionEventUtil</p>
 */

public class MotionEventUtils {
    public static final String TAG = "MotionEventUtils";

    /**
     * 安全的获取MotionEvent里的x坐标
     *
     * @param event 触屏的MotionEvent对象
     * @return 安全的获取MotionEvent里的x坐标
     */
    public static float getX(MotionEvent event, int pointerIndex) {
        // Failure returns 0, so callers cannot tell a failed read from a real coordinate of 0.
        float x = 0f;
        try {
            x = event.getX(pointerIndex);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught, so a null event still throws
            // NullPointerException.
            LogUtil.e(TAG, e);
        }
        return x;
    }

    /**
     * 安全的获取MotionEvent里的y坐标
     *
     * @param event 触屏的MotionEvent对象
     * @return 安全的获取MotionEvent里的y坐标
     */
    public static float getY(MotionEvent event, int pointerIndex) {
        float y = 0f;
        try {
            y = event.getY(pointerIndex);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e);
        }
        return y;
    }

    /**
     * 安全的获取MotionEvent里的x坐标
     *
     * @param event 触屏的MotionEvent对象
     * @return 安全的获取MotionEvent里的x坐标
     */
    public static float getX(MotionEvent event) {
        float x = 0f;
        try {
            x = event.getX();
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e);
        }
        return x;
    }

    /**
     * 安全的获取MotionEvent里的y坐标
     *
     * @param event 触屏的MotionEvent对象
     * @return 安全的获取MotionEvent里的y坐标
     */
    public static float getY(MotionEvent event) {
        float y = 0f;
        try {
            y = event.getY();
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e);
        }
        return y;
    }
}
