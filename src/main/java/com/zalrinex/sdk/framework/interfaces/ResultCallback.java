/*
 * Reports success with no data, or failure with an error message.
 */
package com.zalrinex.sdk.framework.interfaces;

/**
 * 无数据的结果回调
 */
public interface ResultCallback {

    void onSuccess();

    void onFail(String errMsg);
}
