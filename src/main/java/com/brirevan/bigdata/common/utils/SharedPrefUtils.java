package com.brirevan.bigdata.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value flags of the big-data library, kept in the app's SharedPreferences file
 * {@value #PREF_NAME}. {@link com.brirevan.bigdata.collector.BehaviorCollector.Builder#build()}
 * gives it the app context; use it after that.
 */
public class SharedPrefUtils {

    public static final String PREF_NAME = "bigdata_prefs";

    /**
     * volatile, so a store set by init on one thread is seen fully built by other threads.
     */
    private static volatile SharedPrefUtils sInstance;

    private final SharedPreferences preferences;

    private SharedPrefUtils(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Binds the store to the app that is starting.
     */
    public static void init(Context context) {
        // Each call replaces the previous store. Values live in the preferences file, so nothing
        // saved is lost.
        sInstance = new SharedPrefUtils(context);
    }

    /**
     * @return the store, or null before {@link #init(Context)}
     */
    public static SharedPrefUtils getInstance() {
        return sInstance;
    }

    public boolean getKeyBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveKeyBooleanValue(String key, boolean value) {
        // apply writes to disk in the background. The value is readable at once in this process,
        // but it can be lost if the process dies before the write completes.
        preferences.edit().putBoolean(key, value).apply();
    }
}
