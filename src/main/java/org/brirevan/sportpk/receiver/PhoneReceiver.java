/*
 * Watches the phone's call state and reports it as PhoneRingMessage events on the default
 * EventBus. registPhoneReceiver registers this instance for outgoing-call and phone-state
 * broadcasts. Each such broadcast makes onReceive attach the listener field to TelephonyManager,
 * and from then on call-state callbacks post CALL_STATE_IDLE, CALL_STATE_RING or FINISH_PK.
 */
package org.brirevan.sportpk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brirevan.log.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.brirevan.sportpk.bean.PhoneRingMessage;
import org.brirevan.sportpk.utils.StringConstants;

/**
 * 接收来电广播
 */
public class PhoneReceiver extends BroadcastReceiver {

    /**
     * One listener object per receiver is passed to every listen call, so repeated broadcasts
     * attach the same instance.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtil.d("SportPKTag", "PhoneStateListener 挂断");
                    EventBus.getDefault().post(new PhoneRingMessage(StringConstants.CALL_STATE_IDLE));
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtil.d("SportPKTag", "PhoneStateListener 响铃,来电号码：" + incomingNumber);
                    EventBus.getDefault().post(new PhoneRingMessage(StringConstants.CALL_STATE_RING));
                    break;
                // Picking up a call (off-hook) ends the PK instead of reporting a ring state.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.d("SportPKTag", "PhoneStateListener 接听");
                    EventBus.getDefault().post(new PhoneRingMessage(StringConstants.FINISH_PK));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // Either action leads to the same step: listening for call-state changes on the telephony
        // service.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * 注册来电广播
     */
    public void registPhoneReceiver(Context context) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registration is dynamic, so these actions reach this instance only while it stays
        // registered with this context.
        context.registerReceiver(this, filter);
    }
}
