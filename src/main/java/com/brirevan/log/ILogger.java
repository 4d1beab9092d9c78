package com.brirevan.log;

/**
 * A log output: the console, the saved log file, or both, as {@link LogConfig} chooses.
 */
public interface ILogger {

    /**
     * Log levels, lowest first. Each carries the matching android.util.Log priority.
     */
    enum Level {
        Verbose(android.util.Log.VERBOSE),
        Debug(android.util.Log.DEBUG),
        Info(android.util.Log.INFO),
        Warn(android.util.Log.WARN),
        Error(android.util.Log.ERROR),
        Assert(android.util.Log.ASSERT);

        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Writes one message.
     *
     * @param level level of the message
     * @param tag   tag of the message
     * @param msg   message text, with any stack trace already appended
     */
    void log(Level level, String tag, String msg);
}
