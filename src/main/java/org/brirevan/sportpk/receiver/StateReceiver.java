/*
 * Converts device state broadcasts into PK interruption events on the default EventBus. onReceive
 * first maps the action to a small mode number, and a second switch then acts on that number.
 * Screen off posts FINISH_PK, class mode posts CLASS_MODE only while its state extra is true, a
 * video call posts VIDEO_FINISH_PK, and battery changes post nothing. registStatusReceiver
 * registers the instance for these actions.
 */
package org.brirevan.sportpk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.brirevan.log.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.brirevan.sportpk.bean.PhoneRingMessage;
import org.brirevan.sportpk.utils.StringConstants;

public class StateReceiver extends BroadcastReceiver {

    private static final String ACTION_CLASS_MODE = "com.brirevan.setting.action.CLASS.ACTION";//上课状态

    private static final String ACTION_VIDEO_CHAT = "com.brirevan.videochat.callin";//视频通话

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent and an empty action both return after logging, before any mode is chosen.
        if (intent == null) {
            LogUtil.d("SportPKTag", "onHandleIntent: intent == null");
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            LogUtil.d("SportPKTag", "onHandleIntent: action is empty");
            return;
        }
        int pushMode;
        switch (action) {
            case Intent.ACTION_SCREEN_OFF://黑屏
                pushMode = 0;
                break;
            case ACTION_CLASS_MODE:
                pushMode = 1;
                break;
            case ACTION_VIDEO_CHAT:
                pushMode = 2;
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                pushMode = 3;
                break;
            default:
                // Any other action becomes -1 and is only logged below.
                pushMode = -1;
                break;
        }
        switch (pushMode) {
            case 0:
                LogUtil.d("SportPKTag", "收到息屏的广播！");
                EventBus.getDefault().post(new PhoneRingMessage(StringConstants.FINISH_PK));
                break;
            case 1:
                // A missing extra defaults to false, so a class-mode broadcast without it is
                // ignored like an explicit false.
                boolean isRun = intent.getBooleanExtra("com.brirevan.setting.extra.STATE", false);
                LogUtil.d("SportPKTag", "接受到上课禁用广播 :" + ACTION_CLASS_MODE + " isRun = " + isRun);
                if (isRun) {
                    EventBus.getDefault().post(new PhoneRingMessage(StringConstants.CLASS_MODE));
                }
                break;
            case 2:
                LogUtil.d("SportPKTag", "收到视频通话的广播！");
                EventBus.getDefault().post(new PhoneRingMessage(StringConstants.VIDEO_FINISH_PK));
                break;
            case 3:
                intent.getIntExtra("plugged", -1);
                break;
            default:
                LogUtil.d("SportPKTag", "收到其他推送:" + action);
                break;
        }
    }

    /**
     * 注册状态广播
     */
    public void registStatusReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Battery change is a sticky broadcast, so registering delivers its current intent at
        // once; that intent falls into mode 3 and posts nothing.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ACTION_CLASS_MODE);
        filter.addAction(ACTION_VIDEO_CHAT);
        context.registerReceiver(this, filter);
    }
}
