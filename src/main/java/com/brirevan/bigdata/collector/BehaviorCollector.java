package com.brirevan.bigdata.collector;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.SystemClock;

import com.brirevan.bigdata.common.utils.SharedPrefUtils;
import com.brirevan.log.LogUtil;
import com.brirevan.utils.encode.JSONUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Records behaviour events of the app into a local SQLite store, the database
 * {@value #DB_NAME} of the app (Context.getDatabasePath), table {@value #TABLE_EVENTS}:
 * <pre>
 * _id          INTEGER PRIMARY KEY AUTOINCREMENT
 * type         TEXT     "count", "custom", "crash" or "duration"
 * host_app_id  TEXT     the app the events are attributed to (Builder.setHostAppId)
 * device_type  TEXT     Builder.setDeviceType
 * package      TEXT     package of the context that raised the event
 * event_id     TEXT     count: event id; custom: function name; crash: exception class;
 *                       duration: activity class name
 * label        TEXT     count: label (module); otherwise null
 * value        TEXT     count: value; crash: stack trace; duration: resumed time in ms
 * ext          TEXT     extra fields as a JSON object, or null
 * time         INTEGER  System.currentTimeMillis() when recorded
 * </pre>
 * With activity-duration tracking on, each activity's time between onResume and onPause is
 * recorded as a "duration" event. In debug mode every recorded event is also logged.
 */
public class BehaviorCollector {

    private static final String TAG = "BehaviorCollector";

    public static final String DB_NAME = "behavior.db";
    public static final String TABLE_EVENTS = "events";

    /**
     * Set by Builder.build. A later build replaces it, and each build opens its own EventStore.
     */
    private static volatile BehaviorCollector sInstance;

    private final Context context;
    private final String hostAppId;
    private final String deviceType;
    private final boolean debugMode;
    private final EventStore store;

    private BehaviorCollector(Builder builder) {
        // The application context is kept so the collector, which lives as long as the static
        // instance, holds no activity.
        context = builder.context.getApplicationContext();
        hostAppId = builder.hostAppId;
        deviceType = builder.deviceType;
        debugMode = builder.debugMode;
        // SQLiteOpenHelper creates or opens the file only at the first getWritableDatabase, which
        // is in record.
        store = new EventStore(context);
    }

    /**
     * @return the last built collector, or null before {@link Builder#build()}
     */
    public static BehaviorCollector getInstance() {
        return sInstance;
    }

    /**
     * The context only supplies the package column. The host app id always comes from the builder.
     */
    public void countEvent(Context context, String eventId, String label, String value, Map<String, String> ext) {
        record("count", context, eventId, label, value, ext);
    }

    public void customEvent(Context context, String functionName, Map<String, String> ext) {
        record("custom", context, functionName, null, null, ext);
    }

    /**
     * Records a crash with its stack trace.
     */
    public void onCrash(Throwable e) {
        // A crash is attributed to the collector's application context, whatever context raised
        // it. The full stack trace goes into value.
        record("crash", context, e.getClass().getName(), null, android.util.Log.getStackTraceString(e), null);
    }

    private void record(String type, Context source, String eventId, String label, String value,
                        Map<String, String> ext) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("host_app_id", hostAppId);
        values.put("device_type", deviceType);
        values.put("package", source.getPackageName());
        values.put("event_id", eventId);
        values.put("label", label);
        values.put("value", value);
        // A null ext stays a null column. An empty map is stored in its JSON form.
        values.put("ext", ext == null ? null : JSONUtil.toJSON(ext));
        // Wall-clock time marks the row. Durations use elapsedRealtime instead, so they are not
        // affected by clock changes.
        values.put("time", System.currentTimeMillis());
        // The insert runs synchronously on the caller's thread. For duration events that is the
        // main thread, inside onActivityPaused.
        store.getWritableDatabase().insert(TABLE_EVENTS, null, values);
        if (debugMode) {
            // The whole row is logged, including ext and any stack trace.
            LogUtil.d(TAG, "recorded " + values);
        }
    }

    /**
     * Times each activity from onResume to onPause.
     */
    private class DurationTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Keyed by instance, so two instances of one activity class are timed separately.
         * Lifecycle callbacks arrive on the main thread, so a plain HashMap is used.
         */
        private final Map<Activity, Long> resumedAt = new HashMap<>();

        @Override
        public void onActivityResumed(Activity activity) {
            // elapsedRealtime is monotonic. For example, resumed at 10000 ms and paused at 12500
            // ms records value "2500".
            resumedAt.put(activity, SystemClock.elapsedRealtime());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Long start = resumedAt.remove(activity);
            // A pause without a recorded resume records nothing. This happens when the tracker is
            // registered while an activity is already resumed.
            if (start != null) {
                record("duration", activity, activity.getClass().getName(), null,
                        String.valueOf(SystemClock.elapsedRealtime() - start), null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Opens (and creates) the event database.
     */
    private static class EventStore extends SQLiteOpenHelper {

        EventStore(Context context) {
            // Version 1. Raising it runs onUpgrade, which leaves the existing table as it is.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // This runs only when the database file is first created. A changed column list does
            // not reach an existing file unless the version and onUpgrade change too.
            db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " type TEXT, host_app_id TEXT, device_type TEXT, package TEXT, event_id TEXT,"
                    + " label TEXT, value TEXT, ext TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    /**
     * Configures and builds the collector.
     */
    public static class Builder {

        private final Context context;
        private String hostAppId;
        private String deviceType;
        private boolean activityDurationTrack;
        private boolean debugMode;

        public Builder(Context context) {
            this.context = context;
        }

        /** The app the events are attributed to. */
        public Builder setHostAppId(String hostAppId) {
            this.hostAppId = hostAppId;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        /** Records each activity's resumed time when on. */
        public Builder openActivityDurationTrack(boolean open) {
            this.activityDurationTrack = open;
            return this;
        }

        /** Logs every recorded event when on. */
        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Builds the collector, makes it the {@link #getInstance()} one, binds
         * {@link SharedPrefUtils} to the app and starts duration tracking when asked.
         */
        public BehaviorCollector build() {
            BehaviorCollector collector = new BehaviorCollector(this);
            // Every build rebinds SharedPrefUtils to this context's application.
            SharedPrefUtils.init(context);
            // The application context must be the Application. A tracker is never unregistered, so
            // building twice with tracking on records each visit twice.
            if (activityDurationTrack) {
                ((Application) context.getApplicationContext())
                        .registerActivityLifecycleCallbacks(collector.new DurationTracker());
            }
            // Published last, so getInstance never returns a collector whose tracker is not yet
            // registered.
            sInstance = collector;
            return collector;
        }
    }
}
