package com.brirevan.log.crash;

/**
 * Told about every uncaught exception before the app goes down.
 */
public interface CrashListener {

    /**
     * @param t the thread that threw
     * @param e the uncaught exception
     */
    void onUncaughtException(Thread t, Throwable e);
}
