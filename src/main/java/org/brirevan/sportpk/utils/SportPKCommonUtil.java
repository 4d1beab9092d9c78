/*
 * Shared checks: whether the device is bound, read from a system property, and whether a network
 * is available, with or without a toast.
 */
package org.brirevan.sportpk.utils;

import android.content.Context;
import android.widget.Toast;

import com.brirevan.utils.system.SystemPropertyUtil;

import org.brirevan.sportpk.R;

/**
 * SportPK公用方法类
 */

public class SportPKCommonUtil {

    public static boolean isBindApp(){
        // Passes false as the default value.
        return SystemPropertyUtil.getBoolean("persist.sys.bindstatus",false);
    }

    public static boolean doNetWorkTip(Context context) {
        if (!org.brirevan.sportpk.utils.Utils.networkStatus(context)) {
            // Shows the toast only in the failure case; callers use the returned boolean to stop
            // their action.
            Toast.makeText(context, R.string.net_work_unavailable, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean doNetWorkTipNoToast(Context context){
        if (!org.brirevan.sportpk.utils.Utils.networkStatus(context)) {
            return false;
        }
        return true;
    }
}
