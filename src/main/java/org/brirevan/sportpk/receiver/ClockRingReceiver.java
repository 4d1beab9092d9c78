/*
 * Turns alarm ring and alarm stop broadcasts into PhoneRingMessage events on the default EventBus,
 * so subscribers handle an alarm like the other ring interruptions.
 */
package org.brirevan.sportpk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.brirevan.sportpk.bean.PhoneRingMessage;
import org.brirevan.sportpk.utils.StringConstants;

/**
 * 闹钟铃声响起时，自定义铃声电话消息通知
 */
public class ClockRingReceiver extends BroadcastReceiver {

    public static final String ALARM_RING_ACTION = "com.brirevan.alarmclock.action.RING_ALARM";
    public static final String ALARM_STOP_ACTION = "com.brirevan.alarmclock.action.ALARM_STOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing from the constant keeps a null action from throwing, and any action other than
        // these two posts nothing.
        if (ALARM_RING_ACTION.equals(action)) {
            EventBus.getDefault().post(new PhoneRingMessage(StringConstants.CLOCK_RING_ON));
        } else if (ALARM_STOP_ACTION.equals(action)) {
            EventBus.getDefault().post(new PhoneRingMessage(StringConstants.CLOCK_RING_STOP));
        }
    }

}
