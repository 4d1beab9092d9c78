/*
 * Retrofit interface that posts a RouteReq as the JSON body and returns the wrapped RouteResp as
 * an RxJava Single.
 */
package com.brirevan.domain.config.http;

import com.brirevan.httplib.annotation.NoNeedToken;
import com.brirevan.httplib.bean.NetBaseResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

/**
 * 域名请求
 */
public interface HttpConfigApi {

    @NoNeedToken
    @POST("/route-service/route/getRouteInfo")
    Single<NetBaseResult<RouteResp>> getRouteInfo(@Body RouteReq req);
}
