/*
 * Key and event-name strings used by BleAddFriendBeh: four extension keys and the event name for
 * the add-friend record, two result texts, and the event name and keys for the startup-time event.
 * These strings appear as-is in the reported data, so renaming one changes what is recorded.
 */
package org.brirevan.sportpk.bluetooth.behavior;

public class BleAddFriendBehConstants {

    public static final String EXT_WATCH_ID = "extend_watch_id";

    public static final String EXT_PAIR_TIME = "extend_pair_time";

    public static final String EXT_MAKE_FRIEND_TIME= "extend_make_friend_total_time";

    public static final String EXT_MAKE_FRIEND_RESULT = "extend_make_friend_result";

    public static final String FUNCTION_NAME = "ble_add_friend_record";

    /**
     * Values intended for makeFriendResultEvent, stored under EXT_MAKE_FRIEND_RESULT.
     */
    public static final String MAKE_FRIEND_RESULT_SUCCESS = "make friend success";

    public static final String MAKE_FRIEND_RESULT_Failed = "make friend failed";

    /**应用开启耗时**/

    public static final String FunctionName_StartTimeCost = "APP_Start_CostTime";
    public static final String Extend_AppName = "AppName";
    public static final String Extend_AppCostTimeMillis = "ApplicationCost";
    public static final String Extend_MainCostTimeMillis = "ActivityCost";

}
