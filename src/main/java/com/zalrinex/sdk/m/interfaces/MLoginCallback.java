package com.zalrinex.sdk.m.interfaces;

import android.os.Bundle;

/**
 * M 服务器登录校验的结果，成功时 bundle 带 "token"
 */
public interface MLoginCallback {

    /**
     * mLoginSuccess never calls this; it reports only onSuccess or onFail.
     */
    void onSwitch();

    void onSuccess(Bundle bundle);

    void onFail(String msg);
}
