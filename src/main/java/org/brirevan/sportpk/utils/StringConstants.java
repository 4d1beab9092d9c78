/*
 * Holds the numeric limits, SharedPreferences keys, broadcast action strings and mode values used
 * across the sport PK module. WATCH_ID and WATCH_UUID are the keys that SharedPerferenceUtil
 * writes into the preferences file named SPORT_PK. The fields declared without final can be
 * reassigned at run time and are not compile-time constants.
 */
package org.brirevan.sportpk.utils;

public final class StringConstants {

    public static final int MODULE_SWITCH_FREQUENCE = 2125;

    public static final int MIN_SCORE = 1;

    public static final int FACE2FACE_MAX_PK_COUNT = 10; //1 vs 9

    public static final int TCT_MAX_PK_COUNT = 5; //1 vs 4

    private static final String SMART_RABBIT_WATCH_ID = "tu_account_id";

    public static final String WATCH_ID = "watch_id";

    public static final String WATCH_UUID = "watch_uuid";

    public static final String SPORT_PK = "sport_pk";

    public static final String SPORT_PK_TYPE = "sport_pk_type";

    public static final String TAG = "SportPKTag";

    public static final String CALL_STATE_RING = "call_state_offhook";

    public static final String SUCCESS_CODE = "000001";

    public static final String PUSH_MODE = "push_mode";

    public static final String PUSH_MSG = "push_msg";

    public static String STEP_TIME = "step_time";

    public static String STEP_COUNT = "step_count";

    public static String CALL_STATE_IDLE = "call_state_idle";

    public static String CLOCK_RING_ON = "clock_ring_on";

    public static String CLOCK_RING_STOP = "clock_ring_stop";

    public static String FINISH_PK = "finish_pk";

    public static String VIDEO_FINISH_PK = "video_finish_pk";

    public static final String SPORT_PK_MODULE_NAME = "org.brirevan.sportpk";

    /**
     * Action string built on the module's package name.
     */
    public static final String IM_ACTION = "org.brirevan.sportpk.im.resp";

    public static final String PERMISSION_KEY = "PERMISSION_KEY";

    public static final int IM_RECEIVE_TYPE = 410;

    public static final int IM_RECEIVE_TYPE_UNBIND = 34;

    public static String CLASS_MODE = "class_mode";

    /**
     * The face-to-face mode value; SMART_RABBIT_PK below holds the other one.
     */
    public static int FACE_TO_FACEPK = 1;

    public static int SMART_RABBIT_PK = 0;


}
