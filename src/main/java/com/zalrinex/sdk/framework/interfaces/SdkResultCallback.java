/*
 * Result for the game: a data Bundle on success, or a message for failure or cancel.
 */
package com.zalrinex.sdk.framework.interfaces;

import android.os.Bundle;

/**
 * 返回给游戏的SDK结果回调
 */
public interface SdkResultCallback {

    void onSuccess(Bundle data);

    void onFail(String errMsg);

    void onCancel(String msg);
}
