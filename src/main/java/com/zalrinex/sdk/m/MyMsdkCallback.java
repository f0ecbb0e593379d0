/*
 * Receives each SDK outcome as a paired success and failure call; login and account-switch
 * successes pass a Bundle, and the exit-game calls carry no data.
 */
package com.zalrinex.sdk.m;

import android.os.Bundle;

/**
 * 游戏接收 M SDK 结果的回调。登录和切换帐号成功时 bundle 带 "token"。
 */
public interface MyMsdkCallback {

    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onUserSwitchSuccess(Bundle bundle);

    void onUserSwitchFail(String msg);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();

    void onLogoutSuccess();

    void onLogoutFail(String msg);
}
