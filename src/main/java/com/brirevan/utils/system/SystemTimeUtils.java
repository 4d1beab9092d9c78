package com.brirevan.utils.system;

import java.util.TimeZone;

/**
 * The watch's time settings.
 */
public class SystemTimeUtils {

    private SystemTimeUtils() {
    }

    /**
     * @return the current offset of the watch time zone from GMT, as "GMT+08:00" or "GMT-05:30"
     */
    public static String getLocalTime() {
        // Uses the offset at this instant, so daylight saving is included. E.g. -19800000 ms /
        // 60000 = -330 min, which prints GMT-05:30.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // The sign is taken first so that hours and minutes print without a minus.
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(java.util.Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
