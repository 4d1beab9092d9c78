package com.brirevan.utils.ui;

import android.content.Context;
import android.os.PowerManager;

/**
 * Screen state helpers.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * @return true when the screen is on (the device is interactive)
     */
    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive needs API 20.
        return powerManager.isInteractive();
    }
}
