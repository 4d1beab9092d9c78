package org.brirevan.sportpk.utils;

import android.content.Context;

import com.brirevan.log.LogUtil;
import com.brirevan.system.account.WatchAccountBase;

public class SwitchUtil {

    private static final String TAG = "SwitchUtil";

    public static boolean isDisplayF2FPK(Context context) {
        //如果开关被手表关闭状态则不显示菜单
        boolean handleModuleSwitchF2F = WatchAccountBase.queryModuleSwitchByBoolean(context, 64, true);

        LogUtil.d(TAG,"isDisplayF2FPK: "+handleModuleSwitchF2F);

        return handleModuleSwitchF2F;
    }

    public static boolean isDisplayTACPK(Context context) {
        //如果开关被手表关闭状态则不显示菜单
        boolean handleModuleSwitchTAC = WatchAccountBase.queryModuleSwitchByBoolean(context, 65, true);

        LogUtil.d(TAG,"isDisplayTACPK: "+handleModuleSwitchTAC);

        return handleModuleSwitchTAC;
    }

}
