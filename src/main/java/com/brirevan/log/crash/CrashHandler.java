package com.brirevan.log.crash;

import com.brirevan.log.LogUtil;

/**
 * Crash capture: the default uncaught-exception handler that logs the crash, passes it to the
 * {@link CrashListener} and then to the handler that was the default before (which normally ends
 * the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static volatile CrashListener sListener;
    private static CrashHandler sInstance;

    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * Sets the listener and installs the handler; the handler is installed once, a later call only
     * replaces the listener.
     */
    public static synchronized void setCrashListener(CrashListener listener) {
        sListener = listener;
        if (sInstance == null) {
            sInstance = new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(sInstance);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtil.e(TAG, "uncaught exception in thread " + t.getName());
        LogUtil.e(TAG, e);
        CrashListener listener = sListener;
        try {
            if (listener != null) {
                listener.onUncaughtException(t, e);
            }
        } finally {
            // The previous handler runs even when the listener itself fails.
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
