package com.brirevan.utils.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Read-only queries on a database of another app (opened from that app's context, see
 * {@link ShareUserIdUtil}).
 */
public class ShareDBHelper {

    private final Context context;
    private final String dbName;

    public ShareDBHelper(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    /**
     * Runs a query with no arguments; see {@link #getCursorData(String, String[], ICursorCallBack)}.
     */
    public void getCursorData(String sql, ICursorCallBack callBack) {
        getCursorData(sql, null, callBack);
    }

    /**
     * Opens the database read-only, runs the query and hands the cursor to the callback. The
     * callback may close the cursor; the database is closed after the callback returns.
     *
     * @throws android.database.sqlite.SQLiteException when the database cannot be opened or the
     *                                                 query fails
     */
    public void getCursorData(String sql, String[] selectionArgs, ICursorCallBack callBack) {
        // The path is resolved against the context given. With another app's package context, it
        // points into that app's databases folder.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try {
            // If rawQuery throws, the inner try is never entered and only the database is closed.
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            try {
                callBack.callBack(cursor);
            } finally {
                // The callback may already have closed the cursor, so this check skips a second
                // close.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } finally {
            // Runs even when the query or the callback throws.
            db.close();
        }
    }

    /**
     * Receives the result of a query.
     */
    public interface ICursorCallBack {
        void callBack(Cursor cursor);
    }
}
