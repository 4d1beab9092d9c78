/*
 * Response payload that Gson fills from the route info call: a data-center code and a list of
 * environment entries.
 */
package com.brirevan.domain.config.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResp {

    /**
     * 数据中心ID
     */
    @SerializedName("dateCenterCode")
    private final String dateCenterCode;

    /**
     * 环境数据
     */
    @SerializedName("envs")
    private final List<EnvResp> envs;

    public RouteResp(String dateCenterCode, List<EnvResp> envs) {
        this.dateCenterCode = dateCenterCode;
        this.envs = envs;
    }

    public String getDateCenterCode() {
        return dateCenterCode;
    }

    /**
     * Null if the response has no "envs" key, because Gson leaves missing fields unset.
     */
    public List<EnvResp> getEnvs() {
        return envs;
    }
}
