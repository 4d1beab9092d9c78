/*
 * Writes each updated config to a file path from FolderManager, but only when the host equals this
 * app's package name. It never supplies config, so in a chain it works only as a write-through
 * cache for results from providers placed after it.
 */
package com.brirevan.domain.config.file;

import android.content.Context;

import com.brirevan.domain.DomainConfig;
import com.brirevan.domain.config.DomainConfigCache;
import com.brirevan.domain.config.DomainConfigProvider;
import com.brirevan.log.LogUtil;
import com.brirevan.utils.storage.FolderManager;

import java.io.File;

/**
 * 将路由配置缓存在sdcard的配置文件中
 */
public class SdcardFileDomainConfigCache implements DomainConfigProvider, DomainConfigCache {

    private static final String TAG = "SdcardFileDomainConfigCache";
    private final Context context;
    private final String host;
    private final File configFile;

    public SdcardFileDomainConfigCache(Context context, String host) {
        this.context = context;
        this.host = host;

        // For any other host, configFile stays null and every update is dropped.
        if (context.getPackageName().equals(host)) {
            configFile = new File(FolderManager.getInstance().getConfigFilePathForNormalApp());
        } else {
            configFile = null;
        }
    }

    @Override
    public void onConfigUpdate(DomainConfig config) {
        if (!context.getPackageName().equals(host)) {
            // 不允许第三方app写入这个文件
            return;
        }

        if (configFile == null) {
            return;
        }

        LogUtil.i(TAG, "update: " + config);
        DomainConfig.write(configFile, config);
    }

    /**
     * Always false, so a chain moves on to the next provider.
     */
    @Override
    public boolean fetchConfig(DomainConfigCache cache) {
        // 不从该文件读取配置
        return false;
    }
}
