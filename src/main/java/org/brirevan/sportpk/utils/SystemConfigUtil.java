/*
 * Fetches the watch id asynchronously and saves it to preferences. getWatchID hands the listener
 * to InitServiceData; on success the listener writes a non-empty id through SharedPerferenceUtil,
 * and on failure it only logs. The context is static, so the most recently constructed instance's
 * context is used.
 */
package org.brirevan.sportpk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brirevan.log.LogUtil;
import com.brirevan.system.account.InitServiceData;

/**
 * 系统配置项获取工具类
 */
public class SystemConfigUtil {

    private static Context mContext;

    public SystemConfigUtil(Context context) {
        mContext = context;
    }


    /**
     * 获取WatchID
     */
    public void getWatchID(){
        InitServiceData.getWatchId(mContext, mGetWatchIdListener);
    }


    /**
     * This field is initialized during construction, so it is set before getWatchID can pass it.
     */
    private InitServiceData.OnGetWatchIdListener mGetWatchIdListener = new InitServiceData.OnGetWatchIdListener() {
        @Override
        public void onSuccess(String watchId) {
            LogUtil.d("Get Watchid[%s] From InitServices", watchId);
            // A null or empty id is ignored and any saved id is kept.
            if (!TextUtils.isEmpty(watchId)) {
                SharedPerferenceUtil.getInstance(mContext).setWatchId(watchId);
            }
            LogUtil.v("InitServeImplInit", "watchId初始化完毕！");
        }

        @Override
        public void onFail() {
            LogUtil.e(":", "获得watchId失败");
        }
    };

}
