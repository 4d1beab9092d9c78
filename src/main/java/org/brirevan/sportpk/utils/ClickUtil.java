/*
 * Detects repeated clicks by comparing the current time with the time of the previous call. Both
 * methods read and overwrite the same static lastClickTime, so a call to either one resets the
 * window for the other. Every call records its time, even when it reports a fast click, so
 * clicking steadily faster than the threshold keeps returning true. Example: calls at t=0 and
 * t=1500 ms make isFastClick return true (1500 < 2000) but isShortFastClick return false (1500 >=
 * 1000).
 */
package org.brirevan.sportpk.utils;

/**
 * 判断集会点击时间差
 *
 */

public class ClickUtil {

    private static long lastClickTime;

    private static final int MIN_CLICK_DELAY_TIME = 2000;

    private static final int MIN_CLICK_DELAY_TIME_SHORT = 1000;

    public static boolean isFastClick() {
        boolean flag = true;

        long currentClickTime = System.currentTimeMillis();

        // On the very first call lastClickTime is still 0, so the gap is huge and the result is
        // false.
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = false;
        }

        lastClickTime = currentClickTime;

        return flag;
    }

    public static boolean isShortFastClick() {
        boolean flag = true;

        long currentClickTime = System.currentTimeMillis();

        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME_SHORT) {
            flag = false;
        }

        lastClickTime = currentClickTime;

        return flag;
    }

}
