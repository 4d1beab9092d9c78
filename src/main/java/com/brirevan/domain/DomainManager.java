package com.brirevan.domain;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brirevan.domain.config.ChainedDomainConfigProvider;
import com.brirevan.domain.config.DomainConfigCache;
import com.brirevan.domain.config.DomainConfigProvider;
import com.brirevan.domain.config.file.SdcardFileDomainConfigCache;
import com.brirevan.domain.config.http.HttpConfigApi;
import com.brirevan.domain.config.http.RouteReq;
import com.brirevan.domain.config.http.RouteResp;
import com.brirevan.httplib.HttpManager;
import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.log.LogUtil;
import com.brirevan.utils.system.SystemPropertyUtil;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * Serves module domains (H5, Sport PK) of the route configuration. The configuration comes
 * through the chain file cache -> route service, the route service being asked at the base URL
 * held by the system property {@link #ROUTE_URL_PROPERTY}; a configuration received is kept in
 * memory and written to the app's config file.
 */
public class DomainManager implements DomainConfigCache {

    private static final String TAG = "DomainManager";

    /**
     * System property holding the route server base URL, e.g. "https://route.example/".
     */
    public static final String ROUTE_URL_PROPERTY = "persist.sys.route.url";

    private static volatile DomainManager instance;

    private final Context context;

    private final DomainConfigProvider configProvider;

    /**
     * volatile, because getDomain reads it without the lock.
     */
    private volatile DomainConfig config;

    private DomainManager(Context context) {
        this.context = context;
        // The app writes its own config file: the cache only writes for the package named here.
        this.configProvider = new ChainedDomainConfigProvider(
                new SdcardFileDomainConfigCache(context, context.getPackageName()),
                new RouteConfigProvider(context));
    }

    /**
     * One manager per application: a new application instance gets a new manager.
     */
    public static DomainManager getInstance(Context context) {
        // Any context of one app maps to the same application context, so all its callers share
        // one manager.
        Context appContext = context.getApplicationContext();
        DomainManager current = instance;
        // The unlocked check skips the lock once a manager exists. The check is repeated under the
        // lock, so concurrent callers build only one manager.
        if (current == null || current.context != appContext) {
            synchronized (DomainManager.class) {
                current = instance;
                if (current == null || current.context != appContext) {
                    current = new DomainManager(appContext);
                    instance = current;
                }
            }
        }
        return current;
    }

    /**
     * Returns the domain of a module (see {@link Domain}). Until a configuration is known the
     * route service is asked first, waiting for its answer.
     *
     * @return the domain, or null if no configuration could be had or it lacks the module
     */
    public String getDomain(String moduleName) {
        // This check is unlocked. fetchConfig checks again under the lock, so concurrent callers
        // start only one fetch.
        if (config == null) {
            fetchConfig();
        }
        // Read once into a local, so an update between the null check and fetch cannot change
        // which configuration answers.
        DomainConfig current = config;
        return current == null ? null : current.fetch(moduleName);
    }

    /**
     * A second caller waits here for the first caller's fetch, then returns at the check below.
     */
    private synchronized void fetchConfig() {
        if (config != null) {
            return;
        }
        // The chain does network I/O, so it runs on an io thread even when asked from the main
        // thread; the caller waits for it.
        boolean hit = Single.fromCallable(() -> configProvider.fetchConfig(this))
                .subscribeOn(Schedulers.io())
                .toBlocking()
                .value();
        // A miss leaves config null, so the next getDomain tries the whole chain again.
        LogUtil.i(TAG, "fetchConfig hit=" + hit);
    }

    @Override
    public void onConfigUpdate(DomainConfig config) {
        // Called by the providers of the chain. Later getDomain calls answer from this
        // configuration without fetching.
        this.config = config;
    }

    /**
     * Asks the route service for the configuration of this watch model and firmware.
     */
    private static class RouteConfigProvider implements DomainConfigProvider {

        private final Context context;

        RouteConfigProvider(Context context) {
            this.context = context;
        }

        @Override
        public boolean fetchConfig(DomainConfigCache cache) {
            // An unset property yields the empty default, and the route service is not asked.
            String routeUrl = SystemPropertyUtil.get(ROUTE_URL_PROPERTY, "");
            if (TextUtils.isEmpty(routeUrl)) {
                LogUtil.e(TAG, "no route server set in " + ROUTE_URL_PROPERTY);
                return false;
            }
            NetBaseResult<RouteResp> result;
            try {
                // This already runs on fetchConfig's io thread. toBlocking waits there for the
                // HTTP answer.
                result = HttpManager.getInstance(context)
                        .request(routeUrl, HttpConfigApi.class)
                        .getRouteInfo(new RouteReq(Build.MODEL, null, Build.DISPLAY, null))
                        .toBlocking()
                        .value();
            } catch (RuntimeException e) {
                // Errors of the blocking call surface as RuntimeException. Turning them into false
                // keeps them away from getDomain's caller.
                LogUtil.e(TAG, "getRouteInfo failed: " + e);
                return false;
            }
            // Only an answer with the success code and data counts. Anything else is a miss.
            if (result == null || !NetBaseResult.CODE_SUCCESS.equals(result.getCode())
                    || result.getData() == null) {
                LogUtil.e(TAG, "getRouteInfo answered " + (result == null ? null : result.getCode()));
                return false;
            }
            RouteResp route = result.getData();
            // The environments keep the server's order, which becomes their lookup priority.
            cache.onConfigUpdate(new DomainConfig(route.getDateCenterCode(), route.getEnvs()));
            return true;
        }
    }
}
