package org.brirevan.sportpk.http;

import android.content.Context;

import com.brirevan.httplib.HttpManager;

/**
 * Base of the app's server calls: holds the context and the shared HTTP client that builds the
 * Retrofit services.
 */
public class HttpServiceProxy {

    protected final Context context;

    protected final HttpManager httpClient;

    public HttpServiceProxy(Context context) {
        this.context = context;
        // Fetched once per proxy. Subclasses build their Retrofit services from it.
        this.httpClient = HttpManager.getInstance(context);
    }
}
