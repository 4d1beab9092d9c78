package com.brirevan.domain.provider;

/**
 * The interface Domain provider.
 */
public interface DomainProvider {

    /**
     * getDataCenterCode(机房代码)
     *
     * @return the data center code.
     */
    String getDataCenterCode();

    /**
     * getEnvId(环境id)
     * @return The domain environment id
     */
    Integer getEnvId();

    /**
     * getEnvName(环境名称)
     * @return The domain environment name
     */
    String getEnvName();

    /**
     * Fetch string.
     * 获取模块域名
     *
     * @param moduleName the module name
     * @return the string
     */
    String fetch(String moduleName);

}
