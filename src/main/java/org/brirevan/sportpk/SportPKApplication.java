/*
 * Sets up process-wide services when the app starts: logging and crash reporting, the stored watch
 * ID, behavior analytics, and the shared HTTP manager. onCreate runs these steps in a fixed order,
 * so logging is configured before any other step runs. The crash listener hands uncaught
 * exceptions to the same analytics collector that initBigData builds. The HTTP manager gets a
 * monitor switch, an accept language, the watch time zone, and a listener that builds app info
 * whenever it is asked.
 */
package org.brirevan.sportpk;

import android.app.Application;

import com.brirevan.bigdata.collector.BehaviorCollector;
import com.brirevan.common.bigdata.BehaviorUtil;
import com.brirevan.httplib.HttpManager;
import com.brirevan.httplib.bean.AppInfo;
import com.brirevan.httplib.okhttp.OnGetAppInfoListener;
import com.brirevan.log.ILogger;
import com.brirevan.log.LogConfig;
import com.brirevan.log.crash.CrashHandler;
import com.brirevan.log.crash.CrashListener;
import com.brirevan.system.account.AppInfoImpl;
import com.brirevan.utils.system.SystemLanguageUtils;
import com.brirevan.utils.system.SystemPropertyUtil;
import com.brirevan.utils.system.SystemTimeUtils;

import org.brirevan.sportpk.utils.SystemConfigUtil;

/**
 * Description: sportPK应用————— Application
 */

public class SportPKApplication extends Application {
   public  void onCreate(){
       super.onCreate();
        initLog();
        initData();
        initBigData();
        initHttpCreator();
   }

    private void initData() {
        SystemConfigUtil configUtil = new SystemConfigUtil(this);
        // Fetches the watch ID and stores it in shared preferences, where it is read back later.
        configUtil.getWatchID();
    }

    /**
     * 初始化大数据
     */
    private void initBigData() {
        // Analytics report under a fixed host app id with device type "watch", activity duration
        // tracking on and debug mode off.
        BehaviorUtil.init(
                new BehaviorCollector.Builder(this)
                        .setHostAppId("org.brirevan.bridge")
                        .setDeviceType("watch")
                        .openActivityDurationTrack(true)
                        .setDebugMode(false)
                        .build());
    }

    /**
     * 初始化log,保存log
     */
    private void initLog() {
        CrashHandler.setCrashListener(new CrashListener() {

            /**
             * 大数据 crash 埋点
             *
             * @param t 异常线程
             * @param e 异常错误
             */
            @Override
            public void onUncaughtException(Thread t, Throwable e) {
                // Each uncaught exception is forwarded to the analytics collector singleton as a
                // crash event.
                BehaviorCollector.getInstance().onCrash(e);
            }
        });

        // Logs are printed to the console and saved from Debug level upward, built in non-debug
        // mode for Android.
        LogConfig.builder()
                .isPrintConsole(true)
                .saveLog(true)
                .setSaveLevel(ILogger.Level.Debug)
                .isDebugVersion(false)
                .build(LogConfig.Builder.BuildMode.Android);
    }

    private void initHttpCreator() {
        // Request monitoring follows the persist.sys.net.frequence system property and stays off
        // when the property is absent.
        boolean openMonitor = SystemPropertyUtil.getBoolean(
                "persist.sys.net.frequence", false);
        HttpManager.getInstance(this).setOpenMonitor(openMonitor);

        //对泰语特殊处理，统一使用"th"
        String acceptLanguage = SystemLanguageUtils.getLocalLanguage(this);
        // Any Thai locale tag, for example "th-TH", is sent as plain "th"; other languages pass
        // through unchanged.
        if (acceptLanguage.startsWith("th")){
            acceptLanguage = "th";
        }
        HttpManager.getInstance(this).setAcceptLanguage(acceptLanguage);
        HttpManager.getInstance(getApplicationContext()).setWatchTimeZone(SystemTimeUtils.getLocalTime());
        HttpManager.getInstance(getApplicationContext()).setOnGetAppInfoListener(new OnGetAppInfoListener() {
            @Override
            public AppInfo getAppInfo() {
                // On each call the encryption switch, grey flag, RSA public key and version are
                // copied from the default AppInfoImpl into a new AppInfo.
                AppInfoImpl appInfoImpl = AppInfoImpl.getDefaultInstance(getApplicationContext());
                AppInfo appInfo = new AppInfo();
                appInfo.setEncSwitch(appInfoImpl.getEncSwitch());
                appInfo.setGrey(appInfoImpl.getGrey());
                appInfo.setRsaPublicKey(appInfoImpl.getRsaPublicKey());
                appInfo.setVersion(appInfoImpl.getVersion());
                return appInfo;
            }
        });
    }
}
