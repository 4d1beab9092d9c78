package com.brirevan.domain.config;

import com.brirevan.domain.DomainConfig;

/**
 * 配置缓存者
 */
public interface DomainConfigCache {

    /**
     * 配置更新
     *
     * @param config 最新的配置
     */
    void onConfigUpdate(DomainConfig config);
}
