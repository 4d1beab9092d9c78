/*
 * Decides whether the face-to-face and TCT PK menus are shown by reading module switches through
 * WatchAccountBase, logging each result.
 */
package org.brirevan.sportpk.utils;

import android.content.Context;

import com.brirevan.log.LogUtil;
import com.brirevan.system.account.WatchAccountBase;

import org.brirevan.sportpk.constant.ModuleSwitch;

public class SwitchUtil {

    private static final String TAG = "SwitchUtil";

    public static boolean isDisplayF2FPK(Context context) {
        //如果开关被手表关闭状态则不显示菜单
        boolean handleModuleSwitchF2F = WatchAccountBase.queryModuleSwitchByBoolean(context, ModuleSwitch.MODULE_SWITCH_F2F_PK, true);

        LogUtil.d(TAG,"isDisplayF2FPK: "+handleModuleSwitchF2F);

        return handleModuleSwitchF2F;
    }

    public static boolean isDisplayTCTPK(Context context) {
        //如果开关被手表关闭状态则不显示菜单
        boolean handleModuleSwitchTCT = WatchAccountBase.queryModuleSwitchByBoolean(context, ModuleSwitch.MODULE_SWITCH_TCT_PK, true);

        LogUtil.d(TAG,"isDisplayTCTPK: "+handleModuleSwitchTCT);

        return handleModuleSwitchTCT;
    }

}
