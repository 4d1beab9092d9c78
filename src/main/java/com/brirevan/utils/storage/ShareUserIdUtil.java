package com.brirevan.utils.storage;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Access to another app's data through a shared user id: its package context and its databases.
 */
public class ShareUserIdUtil {

    private ShareUserIdUtil() {
    }

    /**
     * @param context     any context of this app
     * @param packageName package of the other app
     * @return the other app's context, or null when that package is not installed
     */
    public static Context getShareContext(Context context, String packageName) {
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers must check for null before passing this context to getShareDBHelper.
            return null;
        }
    }

    /**
     * @param shareContext the other app's context (see {@link #getShareContext})
     * @param dbName       name of a database of that app
     * @return a helper that queries that database
     */
    public static ShareDBHelper getShareDBHelper(Context shareContext, String dbName) {
        // Nothing is opened here. The database is opened and closed again on every query.
        return new ShareDBHelper(shareContext, dbName);
    }
}
