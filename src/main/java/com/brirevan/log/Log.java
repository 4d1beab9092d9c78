package com.brirevan.log;

/**
 * Short form of {@link LogUtil} with the names of android.util.Log, for code moved from it.
 */
public class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
