package com.brirevan.domain.config.http;

import com.brirevan.domain.provider.DomainProvider;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One environment of the route answer: its id, its name and the domain of each module in it.
 */
public class EnvResp implements DomainProvider {

    /**
     * The JSON names of the route answer are fixed by SerializedName, so renaming the fields does
     * not change the format.
     */
    @SerializedName("envId")
    private final Integer envId;

    @SerializedName("envName")
    private final String envName;

    /**
     * Module name to domain (scheme, host and port, e.g. "https://h5.example").
     */
    @SerializedName("domains")
    private final Map<String, String> domains;

    /**
     * domains may be null. fetch then answers null for every module.
     */
    public EnvResp(Integer envId, String envName, Map<String, String> domains) {
        this.envId = envId;
        this.envName = envName;
        this.domains = domains;
    }

    /**
     * The data center is named by the route answer, not by an environment.
     */
    @Override
    public String getDataCenterCode() {
        // Always null, so environments never supply the data center. DomainConfig answers it
        // itself.
        return null;
    }

    @Override
    public Integer getEnvId() {
        return envId;
    }

    @Override
    public String getEnvName() {
        return envName;
    }

    /**
     * Null when the environment has no domain for the module.
     */
    @Override
    public String fetch(String moduleName) {
        // A missing map or module gives null, which lets the next environment in the chain answer.
        return domains == null ? null : domains.get(moduleName);
    }
}
