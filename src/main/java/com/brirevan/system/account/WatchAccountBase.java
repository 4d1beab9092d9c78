package com.brirevan.system.account;

import android.content.Context;
import android.database.Cursor;

import com.brirevan.log.LogUtil;
import com.brirevan.utils.storage.ShareDBHelper;
import com.brirevan.utils.storage.ShareUserIdUtil;

/**
 * Reads the watch account host: the app {@value #HOST_PACKAGE}, whose shared database
 * {@value #DB_NAME} holds
 * <ul>
 * <li>{@value #TABLE_WATCH_ACCOUNT}(watch_id TEXT, name TEXT, number TEXT): the bound account,
 * first row;</li>
 * <li>{@value #TABLE_MODULE_SWITCH}(module_id INTEGER, enable INTEGER): per-module on/off switches
 * set for the watch (enable 0 = off);</li>
 * <li>{@value #TABLE_APP_INFO}(enc_switch INTEGER, grey INTEGER, rsa_public_key TEXT,
 * version TEXT): the HTTP app info, first row.</li>
 * </ul>
 * A missing host, table or row gives the caller's default.
 */
public class WatchAccountBase {

    private static final String TAG = "WatchAccountBase";

    public static final String HOST_PACKAGE = "org.brirevan.bridge";
    public static final String DB_NAME = "i3launcher.db";
    public static final String TABLE_WATCH_ACCOUNT = "watch_account";
    public static final String TABLE_MODULE_SWITCH = "module_switch";
    public static final String TABLE_APP_INFO = "app_info";

    /**
     * @param moduleId     id of the module, e.g. 64 face-to-face PK, 65 rabbit PK
     * @param defaultValue returned when the host has no switch for the module
     * @return whether the module is switched on
     */
    public static boolean queryModuleSwitchByBoolean(Context context, int moduleId, boolean defaultValue) {
        final boolean[] result = {defaultValue};
        query(context, "select enable from " + TABLE_MODULE_SWITCH + " where module_id = ?",
                new String[]{String.valueOf(moduleId)}, new ShareDBHelper.ICursorCallBack() {
                    @Override
                    public void callBack(Cursor cursor) {
                        if (cursor.moveToFirst() && !cursor.isNull(0)) {
                            result[0] = cursor.getInt(0) != 0;
                        }
                    }
                });
        return result[0];
    }

    /**
     * Runs a read-only query on the host database.
     *
     * @return false when the host is not installed or the query failed (callBack not called)
     */
    static boolean query(Context context, String sql, String[] selectionArgs,
                         ShareDBHelper.ICursorCallBack callBack) {
        Context host = ShareUserIdUtil.getShareContext(context, HOST_PACKAGE);
        if (host == null) {
            LogUtil.w(TAG, HOST_PACKAGE + " not installed");
            return false;
        }
        try {
            ShareUserIdUtil.getShareDBHelper(host, DB_NAME).getCursorData(sql, selectionArgs, callBack);
            return true;
        } catch (RuntimeException e) {
            // No database or table yet (the host has not written it): treated like a missing row.
            LogUtil.w(TAG, "query failed: " + sql + ": " + e.getMessage());
            return false;
        }
    }
}
