package com.brirevan.system.account;

import android.content.Context;
import android.database.Cursor;

import com.brirevan.utils.storage.ShareDBHelper;

/**
 * The watch id of the bound account, from the watch account host (see {@link WatchAccountBase}).
 */
public class InitServiceData {

    private InitServiceData() {
    }

    /**
     * Looks up the watch id (column watch_id of the first watch_account row) and reports it to the
     * listener before returning: onSuccess with the id (which may be empty), or onFail when the
     * host, its database or the row is missing.
     */
    public static void getWatchId(Context context, final OnGetWatchIdListener listener) {
        final String[] watchId = new String[1];
        final boolean[] found = {false};
        WatchAccountBase.query(context, "select watch_id from " + WatchAccountBase.TABLE_WATCH_ACCOUNT,
                null, new ShareDBHelper.ICursorCallBack() {
                    @Override
                    public void callBack(Cursor cursor) {
                        if (cursor.moveToFirst()) {
                            found[0] = true;
                            watchId[0] = cursor.getString(0);
                        }
                    }
                });
        // The listener runs after the database is closed.
        if (found[0]) {
            listener.onSuccess(watchId[0]);
        } else {
            listener.onFail();
        }
    }

    /**
     * Result of {@link #getWatchId}.
     */
    public interface OnGetWatchIdListener {
        void onSuccess(String watchId);

        void onFail();
    }
}
