/*
 * Declares the four PK network calls. Each takes a request body and reports asynchronously through
 * a raw-typed callback, so each implementation chooses the model type passed to onSuccess.
 */
package org.brirevan.sportpk.http;

import org.brirevan.sportpk.http.body.PKGameBody;
import org.brirevan.sportpk.http.body.PKPermissionBody;
import org.brirevan.sportpk.http.body.PKRecordBody;
import org.brirevan.sportpk.http.body.PKResultBody;

public interface ISportPKNetServe {

    //获取好友PK权限
    void getPKPermission(PKPermissionBody body, IHttpResponseCallback callback);

    //上报步数记录
    void supportPKRecord(PKRecordBody body, IHttpResponseCallback callback);

    //提交PK申请
    void registPKGame(PKGameBody body, IHttpResponseCallback callback);

    //强制获取PK结果
    void requestPKResult(PKResultBody body, IHttpResponseCallback callback);
}
