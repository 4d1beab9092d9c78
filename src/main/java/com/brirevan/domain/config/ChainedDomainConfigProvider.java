/*
 * Asks each provider in list order to fetch config and stops at the first that returns true. Each
 * provider gets its own cache wrapper that passes an update to the caller's cache and then to
 * every provider placed earlier in the list that is also a DomainConfigCache.
 */
package com.brirevan.domain.config;

import com.brirevan.domain.DomainConfig;

import java.util.Arrays;
import java.util.List;

/**
 * 链式配置提供者
 */
public class ChainedDomainConfigProvider implements DomainConfigProvider {

    private final List<DomainConfigProvider> providerList;

    public ChainedDomainConfigProvider(DomainConfigProvider... providers) {
        this.providerList = Arrays.asList(providers);
    }

    @Override
    public boolean fetchConfig(DomainConfigCache cache) {
        for (DomainConfigProvider provider : providerList) {
            // A new wrapper per provider records which provider is delivering, so the update knows
            // where to stop.
            if (provider.fetchConfig(new BreakChainDomainConfigCache(cache, provider))) {
                // 此链条已经命中，不再继续链条
                return true;
            }
        }
        // Also false for an empty list.
        return false;
    }

    private class BreakChainDomainConfigCache implements DomainConfigCache {

        private final DomainConfigCache delegate;

        private final DomainConfigProvider end;

        public BreakChainDomainConfigCache(DomainConfigCache delegate, DomainConfigProvider end) {
            this.delegate = delegate;
            this.end = end;
        }

        @Override
        public void onConfigUpdate(DomainConfig config) {
            delegate.onConfigUpdate(config);
            // Example: with providers [A (a cache), B, C], an update from C reaches the caller,
            // then A; B is skipped because it is not a cache; the loop breaks at C, so a provider
            // never receives its own update.
            for (DomainConfigProvider provider : providerList) {
                if (provider == end) {
                    // 如果当前缓存的provider就是配置提供者，
                    // 已经处理过了就不再往下传递
                    break;
                }
                if (!(provider instanceof DomainConfigCache)) {
                    // 如果当前缓存的provider不是配置缓存者，
                    // 那么向下传递
                    continue;
                }
                ((DomainConfigCache) provider).onConfigUpdate(config);
            }
        }
    }
}
