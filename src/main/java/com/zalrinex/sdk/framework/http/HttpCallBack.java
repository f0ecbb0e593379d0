/*
 * Result of one request: the result text on success, or a code and message.
 */
package com.zalrinex.sdk.framework.http;

/**
 * 网络请求结果回调
 */
public interface HttpCallBack {

    void onSuccess(String result);

    void onFail(int code, String msg);
}
