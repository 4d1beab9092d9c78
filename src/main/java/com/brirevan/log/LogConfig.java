package com.brirevan.log;

import com.brirevan.utils.storage.FolderManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Log output settings. {@link Builder#build(Builder.BuildMode)} makes the loggers they ask for and
 * hands them to {@link LogUtil}:
 * <ul>
 * <li>printConsole: messages go to logcat (android.util.Log);</li>
 * <li>saveLog: messages at or above the save level are appended to
 * {@code <FolderManager log folder>/<process name>.log}; a debug version saves every level.</li>
 * </ul>
 * Until a config is built, LogUtil prints to the console only.
 */
public class LogConfig {

    private final List<ILogger> loggers;

    private LogConfig(Builder builder) {
        List<ILogger> list = new ArrayList<>();
        if (builder.printConsole) {
            list.add(new ConsoleLogger());
        }
        if (builder.saveLog) {
            list.add(new FileLogger(getLogFile(), builder.debugVersion ? ILogger.Level.Verbose : builder.saveLevel));
        }
        loggers = Collections.unmodifiableList(list);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The file saved logs go to: one file per process in the log folder.
     */
    public static File getLogFile() {
        return new File(FolderManager.getInstance().getLogFolderPath(),
                android.app.Application.getProcessName() + ".log");
    }

    List<ILogger> getLoggers() {
        return loggers;
    }

    /**
     * Builds a {@link LogConfig} and makes it the one LogUtil follows.
     */
    public static class Builder {

        /** Where the log library runs; Android prints through android.util.Log. */
        public enum BuildMode {
            Android
        }

        private boolean printConsole = true;
        private boolean saveLog;
        private ILogger.Level saveLevel = ILogger.Level.Info;
        private boolean debugVersion;

        public Builder isPrintConsole(boolean printConsole) {
            this.printConsole = printConsole;
            return this;
        }

        public Builder saveLog(boolean saveLog) {
            this.saveLog = saveLog;
            return this;
        }

        public Builder setSaveLevel(ILogger.Level saveLevel) {
            this.saveLevel = saveLevel;
            return this;
        }

        public Builder isDebugVersion(boolean debugVersion) {
            this.debugVersion = debugVersion;
            return this;
        }

        public LogConfig build(BuildMode mode) {
            LogConfig config = new LogConfig(this);
            LogUtil.setConfig(config);
            return config;
        }
    }

    /**
     * Prints messages to logcat.
     */
    static class ConsoleLogger implements ILogger {

        @Override
        public void log(Level level, String tag, String msg) {
            android.util.Log.println(level.getPriority(), tag, msg);
        }
    }

    /**
     * Appends messages at or above a minimum level to a file, one line each:
     * "yyyy-MM-dd HH:mm:ss.SSS pid-tid L/tag: msg" (a stack trace continues on the next lines).
     */
    static class FileLogger implements ILogger {

        private final File logFile;
        private final Level minLevel;
        private final SimpleDateFormat timeFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

        FileLogger(File logFile, Level minLevel) {
            this.logFile = logFile;
            this.minLevel = minLevel;
        }

        @Override
        public synchronized void log(Level level, String tag, String msg) {
            if (level.ordinal() < minLevel.ordinal()) {
                return;
            }
            String line = timeFormat.format(new Date()) + " " + android.os.Process.myPid() + "-"
                    + Thread.currentThread().getId() + " " + level.name().charAt(0) + "/" + tag
                    + ": " + msg + "\n";
            File folder = logFile.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            try (Writer writer = new FileWriter(logFile, true)) {
                writer.write(line);
            } catch (IOException e) {
                // No storage to write to: the message still reached the other loggers.
                android.util.Log.w("LogConfig", "cannot write " + logFile + ": " + e.getMessage());
            }
        }
    }
}
