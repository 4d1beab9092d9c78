/*
 * Receives the outcome of one request: the parsed model on success, or a message on failure.
 */
package org.brirevan.sportpk.http;

/**
 * 网络请求结果回调
 */
public interface IHttpResponseCallback<T> {

    void onSuccess(T model);//请求成功时回调

    void onFail(String errorMessage);//请求失败时回调

}
