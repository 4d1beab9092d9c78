/*
 * Answers each domain query by asking other providers in the order given to the constructor and
 * returning the first non-null answer. Every method is synchronized on this instance, so queries
 * on one chain never run at the same time.
 */
package com.brirevan.domain.provider;

import java.util.Arrays;
import java.util.List;

/**
 * The type Chained domain provider.
 */
public class ChainedDomainProvider implements DomainProvider {

    private final List<DomainProvider> providerList;

    /**
     * Instantiates a new Chained domain provider.
     *
     * @param domainProviders the domain providers
     */
    public ChainedDomainProvider(DomainProvider... domainProviders) {
        // Arrays.asList wraps the varargs array without copying, so an array passed in directly
        // stays live. With no providers, every query returns null.
        providerList = Arrays.asList(domainProviders);
    }

    @Override
    public synchronized String getDataCenterCode() {
        for (DomainProvider domainProvider : providerList) {
            String dataCenterCode = domainProvider.getDataCenterCode();
            if (dataCenterCode != null) return dataCenterCode;
        }
        return null;
    }

    @Override
    public synchronized Integer getEnvId() {
        for (DomainProvider domainProvider : providerList) {
            Integer envId = domainProvider.getEnvId();
            if(envId != null)
                return envId;
        }
        return null;
    }

    @Override
    public synchronized String getEnvName() {
        for (DomainProvider domainProvider : providerList) {
            String envName = domainProvider.getEnvName();
            if(envName != null)
                return envName;
        }
        return null;
    }


    @Override
    public synchronized String fetch(String moduleName) {
        for (DomainProvider domainProvider : providerList) {
            String domain = domainProvider.fetch(moduleName);
            // Example: with providers A and B, if A.fetch returns null and B.fetch returns "x",
            // the result is "x" and no later provider is asked.
            if (domain != null) return domain;
        }
        return null;
    }

}
