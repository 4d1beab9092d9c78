/*
 * Receives IM push broadcasts, parses their JSON data extra into an ImMessage and relays it. An
 * unbind type is first posted as an IMPushMessage on the default EventBus. After that, every
 * message that has a type is rebroadcast under IM_ACTION with its type and content as extras.
 */
package org.brirevan.sportpk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brirevan.log.LogUtil;
import com.brirevan.utils.encode.JSONUtil;

import org.greenrobot.eventbus.EventBus;
import org.brirevan.sportpk.bean.IMPushMessage;
import org.brirevan.sportpk.bean.ImMessage;
import org.brirevan.sportpk.bean.ImMessageData;
import org.brirevan.sportpk.utils.StringConstants;

public class SportPKIMReceiver extends BroadcastReceiver {

    private static final String ACTION = "org.brirevan.sportpk.im.data";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("SportPKTag", "RECEIVE IM PUSH");
        final String action = intent.getAction();
        // This check guards the string switch below, which would throw a NullPointerException on a
        // null action.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case ACTION:
                String data = intent.getStringExtra("data");
                ImMessageData imMessageData = JSONUtil.fromJSON(data, ImMessageData.class);
                // A parse that yields null and a message that is missing both end in the else
                // branch, which only logs.
                ImMessage imMessage = imMessageData == null ? null : imMessageData.getMessage();
                if (imMessage != null && imMessage.getType() != null) {
                    int type = imMessage.getType();
                    if (StringConstants.IM_RECEIVE_TYPE_UNBIND == type) {
                        IMPushMessage pushMessage = new IMPushMessage();
                        pushMessage.setPushType(type);
                        EventBus.getDefault().post(pushMessage);
                    }
                    // Unbind messages reach this point too, so they are both posted on the bus and
                    // rebroadcast.
                    String content = imMessage.getContent();
                    LogUtil.d("SportPKTag", "imMessage type = " + type + " , content = " + content);
                    Intent resp = new Intent();
                    resp.setAction(StringConstants.IM_ACTION);
                    resp.putExtra(StringConstants.PUSH_MODE, type);
                    // Content is passed on as returned, so a message with null content is still
                    // rebroadcast.
                    resp.putExtra(StringConstants.PUSH_MSG, content);
                    context.sendBroadcast(resp);
                } else {
                    LogUtil.d("SportPKTag", "imMessage is null or type is null");
                }
        }
    }

}
