package com.brirevan.log;

import java.util.Collections;
import java.util.List;

/**
 * Static log entry point. Every message goes to the loggers of the last built {@link LogConfig}
 * (console and/or saved file); before any config is built it goes to the console only.
 */
public class LogUtil {

    private static volatile List<ILogger> sLoggers =
            Collections.<ILogger>singletonList(new LogConfig.ConsoleLogger());

    private LogUtil() {
    }

    static void setConfig(LogConfig config) {
        sLoggers = config.getLoggers();
    }

    public static void v(String tag, String msg) {
        log(ILogger.Level.Verbose, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(ILogger.Level.Debug, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(ILogger.Level.Info, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(ILogger.Level.Warn, tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        log(ILogger.Level.Warn, tag, android.util.Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        log(ILogger.Level.Error, tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        log(ILogger.Level.Error, tag, android.util.Log.getStackTraceString(tr));
    }

    public static void wtf(String tag, String msg) {
        log(ILogger.Level.Assert, tag, msg);
    }

    private static void log(ILogger.Level level, String tag, String msg) {
        // android.util.Log rejects a null message, so it is written as "null" like string joining.
        String text = String.valueOf(msg);
        for (ILogger logger : sLoggers) {
            logger.log(level, tag, text);
        }
    }
}
