package com.brirevan.domain.config;

/**
 * 配置拉取者
 */
public interface DomainConfigProvider {

    /**
     * 拉取配置
     */
    boolean fetchConfig(DomainConfigCache cache);
}
