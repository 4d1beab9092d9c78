package com.brirevan.httplib;

import android.content.Context;

import com.brirevan.httplib.bean.AppInfo;
import com.brirevan.httplib.okhttp.OnGetAppInfoListener;
import com.brirevan.log.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide HTTP client: builds Retrofit services on one OkHttp client whose interceptor adds
 * the language, the watch time zone and the app information to every request, and logs the
 * traffic sizes while the monitor is open.
 */
public class HttpManager {

    private static final String MONITOR_TAG = LogTag.tag("Monitor");

    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public static final String HEADER_TIME_ZONE = "Watch-Time-Zone";
    public static final String HEADER_VERSION = "version";
    public static final String HEADER_GREY = "grey";
    public static final String HEADER_ENC_SWITCH = "encSwitch";

    /**
     * volatile, so the double-checked locking below never hands out a half-built manager.
     */
    private static volatile HttpManager instance;

    private final OkHttpClient okHttpClient;

    /**
     * One Retrofit per base URL; the services of a base URL share it.
     */
    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();

    private volatile boolean openMonitor;
    private volatile String acceptLanguage;
    private volatile String watchTimeZone;
    private volatile OnGetAppInfoListener onGetAppInfoListener;

    private HttpManager() {
        // One client for every base URL, so all services share its connection pool and its
        // interceptor.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(this::intercept)
                .build();
    }

    /**
     * The context is taken for the callers' form; the manager keeps no reference to it.
     */
    public static HttpManager getInstance(Context context) {
        // Checked again under the lock, so concurrent first calls create only one manager.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Turns the logging of each request's sizes and duration on or off.
     */
    public void setOpenMonitor(boolean openMonitor) {
        this.openMonitor = openMonitor;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }

    public void setWatchTimeZone(String watchTimeZone) {
        this.watchTimeZone = watchTimeZone;
    }

    public void setOnGetAppInfoListener(OnGetAppInfoListener onGetAppInfoListener) {
        this.onGetAppInfoListener = onGetAppInfoListener;
    }

    /**
     * Creates the Retrofit service for a server; its calls return RxJava 1 types and read and
     * write JSON with Gson.
     *
     * @param baseUrl the server base URL
     * @param service the Retrofit interface
     */
    public <T> T request(String baseUrl, Class<T> service) {
        // The same base URL always gets the same Retrofit. Retrofit rejects a base URL whose path
        // does not end in "/", and then nothing is stored.
        Retrofit retrofit = retrofits.computeIfAbsent(baseUrl, url -> new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build());
        // Each call returns a new service proxy on the shared Retrofit.
        return retrofit.create(service);
    }

    private Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // A value that was never set is left out rather than sent empty.
        if (acceptLanguage != null) {
            // header replaces any header of the same name already on the request, including one
            // set by the service interface.
            builder.header(HEADER_ACCEPT_LANGUAGE, acceptLanguage);
        }
        if (watchTimeZone != null) {
            builder.header(HEADER_TIME_ZONE, watchTimeZone);
        }
        // The listener is read once, so a concurrent setter cannot null it between the check and
        // the call.
        OnGetAppInfoListener listener = onGetAppInfoListener;
        AppInfo appInfo = listener == null ? null : listener.getAppInfo();
        if (appInfo != null) {
            if (appInfo.getVersion() != null) {
                builder.header(HEADER_VERSION, appInfo.getVersion());
            }
            // grey and encSwitch are sent whenever app info exists. version is left out when it is
            // null.
            builder.header(HEADER_GREY, String.valueOf(appInfo.getGrey()));
            builder.header(HEADER_ENC_SWITCH, String.valueOf(appInfo.getEncSwitch()));
        }
        Request request = builder.build();
        // With the monitor off, no timing or logging is done.
        if (!openMonitor) {
            return chain.proceed(request);
        }

        // The time covers the rest of the chain up to the response headers. The body is read later
        // by the caller and is not included.
        long start = System.currentTimeMillis();
        // An exception from proceed propagates, so failed requests are never logged.
        Response response = chain.proceed(request);
        RequestBody requestBody = request.body();
        // The body is not read here, so the caller still receives it as a stream.
        ResponseBody responseBody = response.body();
        // A size of -1 means the length was not known in advance.
        LogUtil.i(MONITOR_TAG, request.method() + " " + request.url().encodedPath()
                + " sent=" + (requestBody == null ? 0 : requestBody.contentLength())
                + " received=" + (responseBody == null ? 0 : responseBody.contentLength())
                + " code=" + response.code()
                + " time=" + (System.currentTimeMillis() - start) + "ms");
        return response;
    }
}
