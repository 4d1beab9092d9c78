/*
 * Reads and writes boolean settings in a content provider, addressing each setting by appending
 * its key to a fixed settings URI. getBoolean queries that URI and reads the first column of the
 * first row, mapping "1" and "0" to true and false. putBoolean inserts the value as "1" or "0".
 * Both catch any exception and report failure as the default value or false.
 */
package com.brirevan.utils.system.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Settings 存储工具
 *
 */

public class SettingsProviderUtils {

    public static final String AUTHORITY = "org.brirevan.setting.SettingsProvider";
    public static final String SETTINGS_PATH = "Settings";

    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri SETTINGS_URI = Uri.withAppendedPath(BASE_URI, SETTINGS_PATH);

    /**
     * 从SettingsProvider中获取指定key的布尔值
     * <p>
     * 即便SettingsProvider中对应的key不存在，或者默认值defaultValue为true，该方法返回值也有可能为false
     * </p>
     *
     * @param key          键值
     * @param defaultValue 默认值
     * @return 从SettingsProvider中获取的值
     */
    public static boolean getBoolean(ContentResolver cr, String key, boolean defaultValue) {
        Uri uri = getSettingsUri(key);
        // try-with-resources closes the cursor on every path, including the early returns.
        try (final Cursor cursor = cr.query(uri, null, null, null, null)) {
            if (cursor == null) return defaultValue;
            // 这里只关心第一个索引
            if (cursor.moveToFirst()) {
                final String valueStr = cursor.getString(0);
                if (SettingsConstants.VALUE_TRUE.equals(valueStr)) return true;
                else if (SettingsConstants.VALUE_FALSE.equals(valueStr)) return false;
                // Any other text, including a null column value, falls back to defaultValue
                // instead of being parsed.
                return defaultValue;
            }
        } catch (Exception e) {
            return defaultValue;
        }
        return defaultValue;
    }

    /**
     * 将一个指定的布尔值保存到SettingsProvider中
     *
     * @param key   键值
     * @param value 布尔值
     */
    public static boolean putBoolean(ContentResolver cr, String key, boolean value) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SettingsConstants.COL_VALUE, value ? SettingsConstants.VALUE_TRUE : SettingsConstants.VALUE_FALSE);
            // The insert result is not checked, so true only means that no exception was thrown.
            cr.insert(getSettingsUri(key), contentValues);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Uri getSettingsUri(String key) {
        return Uri.withAppendedPath(SETTINGS_URI, key);
    }
}
