/*
 * Column names, one settings key, and the text forms "1" and "0" that SettingsProviderUtils uses
 * to store booleans.
 */
package com.brirevan.utils.system.settings;

/**
 * Settings 常量类
 *
 */
public interface SettingsConstants {

    String COL_NAME = "name";
    String COL_VALUE = "value";

    /** 系统消息锁屏显示的总开关 */
    String KEY_NOTIFICATION_LOCKSCREEN_ENABLED = "xtc_notification_lock_screen_enabled";

    String VALUE_TRUE = "1";

    String VALUE_FALSE = "0";
}
