/*
 * Records one add-friend attempt in a shared static map and reports it as a custom event; a
 * separate method reports app startup times as its own event. A caller starts with
 * startMakeFriendEvent, which resets the map and stores the start time. findFriendWatchIdEvent,
 * pairFriendFinishEvent and makeFriendResultEvent fill in fields. makeFriendFinishEvent adds the
 * total duration and sends the map. Durations are whole seconds since the start: a start of 10000
 * and an end of 12500 give 2500 / 1000 = 2, stored as "2s".
 */
package org.brirevan.sportpk.bluetooth.behavior;

import android.content.Context;

import com.brirevan.common.bigdata.BehaviorUtil;

import java.util.HashMap;

public class BleAddFriendBeh {

    /**
     * Shared by every static method. Each startMakeFriendEvent replaces it with a new instance, so
     * fields from a previous attempt do not carry over.
     */
    private static HashMap<String, String> map = new HashMap<>();

    /**
     * Start timestamp in milliseconds, because the end times subtracted from it are divided by
     * 1000 and given an "s" suffix. End times must come from the same clock.
     */
    private static long startMakeFriendTime;

    /**
     * 结束匹配到配对成功的耗时时间
     */
    public static void saveMakeFriendTotalDuration(String time) {
        map.put(BleAddFriendBehConstants.EXT_MAKE_FRIEND_TIME, time);
    }

    /**
     * 配对成功耗时
     */
    private static void savePairFriendDuration(String time) {
        map.put(BleAddFriendBehConstants.EXT_PAIR_TIME, time);
    }

    /**
     * 触发添加好友事件
     */
    public static void startMakeFriendEvent(long startTime){
        // The four keys are preset to null so each report carries every key, even when a step such
        // as pairing never ran.
        map = new HashMap<>();
        map.put(BleAddFriendBehConstants.EXT_WATCH_ID, null);
        map.put(BleAddFriendBehConstants.EXT_PAIR_TIME, null);
        map.put(BleAddFriendBehConstants.EXT_MAKE_FRIEND_TIME, null);
        map.put(BleAddFriendBehConstants.EXT_MAKE_FRIEND_RESULT, null);
        startMakeFriendTime = startTime;
    }

    /**
     * 匹配到设备事件
     */
    public static void findFriendWatchIdEvent(String watchId){
        map.put(BleAddFriendBehConstants.EXT_WATCH_ID, watchId);
    }

    /**
     * 配对完成事件
     */
    public static void pairFriendFinishEvent(long ends){
        // Integer division truncates, so 1999 ms is recorded as "1s".
        savePairFriendDuration(String.valueOf((ends - startMakeFriendTime) / 1000) + "s");
    }

    /**
     * 配对成功事件
     */
    public static void makeFriendFinishEvent(Context context, long endTime){
        // The total duration is stored before sending so it is part of the event. The watch id,
        // pair time and result must be set before this call to appear in it.
        saveMakeFriendTotalDuration(String.valueOf((endTime-startMakeFriendTime)/1000)+"s");
        saveBehaviours(context);
    }

    /**
     * 配对结果
     */
    public static void makeFriendResultEvent(String result){
        map.put(BleAddFriendBehConstants.EXT_MAKE_FRIEND_RESULT, result);
    }

    /**
     * 数据打桩
     */
    private static void saveBehaviours(Context context){
        BehaviorUtil.customEvent(context, BleAddFriendBehConstants.FUNCTION_NAME, map);
    }

    /**
     * 应用开启耗时时间统计
     */
    public static void startAppTimeCost(Context context, long appTime, long screenTime){
        // Uses its own map, so this event is independent of any add-friend attempt in progress.
        HashMap<String, String> ext = new HashMap<>();
        ext.put(BleAddFriendBehConstants.Extend_AppName, context.getPackageName());
        ext.put(BleAddFriendBehConstants.Extend_AppCostTimeMillis, String.valueOf(appTime));
        ext.put(BleAddFriendBehConstants.Extend_MainCostTimeMillis, String.valueOf(screenTime));

        BehaviorUtil.customEvent(context, BleAddFriendBehConstants.FunctionName_StartTimeCost, ext);
    }
}
