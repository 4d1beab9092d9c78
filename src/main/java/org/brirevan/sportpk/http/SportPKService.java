/*
 * Describes the four PK HTTP endpoints as Retrofit interface methods that return RxJava
 * observables. Path parameters are substituted into the URL, and body parameters are serialized as
 * the request body.
 */
package org.brirevan.sportpk.http;

import org.brirevan.sportpk.bean.PKPermissionResponse;
import org.brirevan.sportpk.bean.PKSRecordResponse;
import org.brirevan.sportpk.bean.PkGameResponse;
import org.brirevan.sportpk.http.body.PKGameBody;
import org.brirevan.sportpk.http.body.PKRecordBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface SportPKService {

    //获取PK权限
    @GET("/sportweather/z3/pk/enable/{type}/{watchId}")
    Observable<PKPermissionResponse> getPKPermission(@Path("type") int type, @Path("watchId") String watchId);

    //上报步数记录
    @POST("/sportweather/z3/pk/step")
    Observable<PKSRecordResponse> supportStepRecord(@Body PKRecordBody recordBody);

    //提交PK申请
    @POST("/sportweather/z3/pk/register")
    Observable<PkGameResponse> registPkGame(@Body PKGameBody gameBody);

    //查询PK结果
    @GET("/sportweather/z3/pk/result/{pkId}")
    Observable<PKSRecordResponse> requestPKResult(@Path("pkId") String pkId);
}
