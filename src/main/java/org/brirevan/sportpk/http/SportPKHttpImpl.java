/*
 * Implements the PK network calls on top of HttpServiceProxy, whose inherited httpClient and
 * context build a SportPKService client for the sport base URL. Each method issues one request on
 * the IO scheduler, delivers results on the Android main thread and translates the response into
 * the caller's callback. onSuccess receives the response object only when its code equals
 * StringConstants.SUCCESS_CODE; any other code, a null response or a transport error goes to
 * onFail. onCompleted only logs, so callers get nothing more after a result.
 */
package org.brirevan.sportpk.http;

import android.content.Context;
import android.text.TextUtils;

import com.brirevan.httplib.net.BaseUrlManager;
import com.brirevan.log.LogUtil;
import com.brirevan.utils.encode.JSONUtil;

import org.brirevan.sportpk.bean.PKPermissionResponse;
import org.brirevan.sportpk.bean.PKSRecordResponse;
import org.brirevan.sportpk.bean.PkGameResponse;
import org.brirevan.sportpk.http.body.PKGameBody;
import org.brirevan.sportpk.http.body.PKPermissionBody;
import org.brirevan.sportpk.http.body.PKRecordBody;
import org.brirevan.sportpk.http.body.PKResultBody;
import org.brirevan.sportpk.utils.StringConstants;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SportPKHttpImpl extends HttpServiceProxy implements ISportPKNetServe {

    private String URL = "http://sport.develop.vendor.example/";

    /**
     * The context goes to HttpServiceProxy, and the methods below read context and httpClient from
     * it.
     */
    public SportPKHttpImpl(Context context) {
        super(context);
    }

    @Override
    public void getPKPermission(PKPermissionBody body, final IHttpResponseCallback callback) {
        // Rejects a null or empty watchId before any network work, because it forms part of the
        // request path; in that case the callback fails synchronously on the calling thread.
        if (TextUtils.isEmpty(body.getWatchId())) {
            LogUtil.e("SportPKTag", "getPKPermission watchId 为空！");
            callback.onFail("watchId 为空！");
            return;
        }
        // The base URL is fetched from BaseUrlManager on each call, and type and watchId fill the
        // permission path. subscribeOn runs the request on the IO scheduler, while observeOn
        // delivers every callback below on the Android main thread.
        httpClient.request(BaseUrlManager.getSportUrl(context), SportPKService.class)
                .getPKPermission(body.getType(), body.getWatchId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PKPermissionResponse>() {

                    @Override
                    public void onCompleted() {
                        LogUtil.i("SportPKTag", "getPKPermission 请求完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network, HTTP and parsing failures arrive here, with the throwable's
                        // string form appended to the message.
                        callback.onFail("getPKPermission 请求失败，原因:" + e);
                    }

                    @Override
                    public void onNext(PKPermissionResponse pkPermissionResponse) {
                        LogUtil.v("SportPKTag", "supportPKRecord 服务器请求结果:" + JSONUtil.toJSON(pkPermissionResponse));
                        // A response counts as success only when its code equals SUCCESS_CODE; a
                        // null response or any other code goes to onFail.
                        if (pkPermissionResponse != null && pkPermissionResponse.getCode().equals(StringConstants.SUCCESS_CODE)) {
                            callback.onSuccess(pkPermissionResponse);
                        } else {
                            LogUtil.i("SportPKTag", "getPKPermission 服务器请求结果为空");
                            if (callback != null) {
                                callback.onFail("getPKPermission 服务器请求结果为空");
                            }
                        }
                    }
                });

    }

    @Override
    public void supportPKRecord(PKRecordBody body, final IHttpResponseCallback callback) {
        // Logs the whole request body as JSON before sending it; no field is validated here.
        LogUtil.v("SportPKTag", "supportPKRecord body:" + JSONUtil.toJSON(body));
        // Posts the record body as it is to the step endpoint and uses the same thread hand-off as
        // getPKPermission.
        httpClient.request(BaseUrlManager.getSportUrl(context), SportPKService.class)
                .supportStepRecord(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PKSRecordResponse>() {

                    @Override
                    public void onCompleted() {
                        LogUtil.i("SportPKTag", "上报数据请求完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail("supportPKRecord 请求失败，原因:" + e);
                    }

                    @Override
                    public void onNext(PKSRecordResponse recordResponse) {
                        LogUtil.v("SportPKTag", "supportPKRecord 服务器请求结果:" + JSONUtil.toJSON(recordResponse));
                        // onSuccess receives the PKSRecordResponse object itself through the raw
                        // callback type.
                        if (recordResponse != null && recordResponse.getCode().equals(StringConstants.SUCCESS_CODE)) {
                            callback.onSuccess(recordResponse);//上报成功
                        } else {
                            callback.onFail("supportPKRecord 请求失败");
                            LogUtil.i("SportPKTag", "supportPKRecord 服务器请求结果为空");
                        }
                    }
                });
    }


    @Override
    public void registPKGame(PKGameBody body, final IHttpResponseCallback callback) {
        // Logs the registration body as JSON at info level before posting it.
        LogUtil.i("SportPKTag", "PKGameBody:" + JSONUtil.toJSON(body));

        // Posts the registration body, which yields a PkGameResponse on the main thread.
        httpClient.request(BaseUrlManager.getSportUrl(context), SportPKService.class)
                .registPkGame(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PkGameResponse>() {

                    @Override
                    public void onCompleted() {
                        LogUtil.i("SportPKTag", "注册游戏请求完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail("注册PK,请求失败，原因:" + e);
                    }

                    @Override
                    public void onNext(PkGameResponse pkGameResponse) {
                        LogUtil.i("SportPKTag", "注册PK,服务器请求结果:" + JSONUtil.toJSON(pkGameResponse));
                        if (pkGameResponse != null && pkGameResponse.getCode().equals(StringConstants.SUCCESS_CODE)) {
                            // Here the callback receives a PkGameResponse, whereas the record and
                            // result calls both pass a PKSRecordResponse.
                            callback.onSuccess(pkGameResponse);
                        } else {
                            callback.onFail("registPKGame 请求失败");
                            LogUtil.i("SportPKTag", "注册PK,服务器请求结果为空或数据异常");
                        }
                    }
                });
    }

    @Override
    public void requestPKResult(PKResultBody body, final IHttpResponseCallback callback) {
        // Only the body's pkId is used, as the last path segment of the result endpoint; for
        // example, pkId "42" requests /sportweather/z3/pk/result/42.
        httpClient.request(BaseUrlManager.getSportUrl(context), SportPKService.class)
                .requestPKResult(body.getPkId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PKSRecordResponse>() {

                    @Override
                    public void onCompleted() {
                        LogUtil.i("SportPKTag", "强制计算结果请求完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail("强制计算PK,请求失败，原因:" + e);
                    }

                    @Override
                    public void onNext(PKSRecordResponse recordResponse) {
                        LogUtil.i("SportPKTag", "强制计算PK,服务器请求结果:" + JSONUtil.toJSON(recordResponse));
                        if (recordResponse != null && recordResponse.getCode().equals(StringConstants.SUCCESS_CODE)) {
                            callback.onSuccess(recordResponse);
                        } else {
                            // A null response, or any response whose code is not SUCCESS_CODE,
                            // ends here rather than in onError.
                            callback.onFail(" requestPKResult 服务器返回数据异常");
                            LogUtil.i("SportPKTag", "强制计算PK,服务器请求结果为空");
                        }
                    }
                });
    }

}
