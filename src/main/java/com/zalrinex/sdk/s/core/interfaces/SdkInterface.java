/*
 * Entry points the game calls. They cover init with a game key, login, logout, account switch,
 * payment and exit, each reporting through a result callback. They also cover role info submitted
 * as a string map, and onResume, onPause and onStop for passing on activity lifecycle events. The
 * two setters register callbacks for logout and switch events.
 */
package com.zalrinex.sdk.s.core.interfaces;

import android.content.Context;

import com.zalrinex.sdk.framework.interfaces.ResultCallback;
import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;
import com.zalrinex.sdk.framework.pay.PayOrder;

import java.util.HashMap;

/**
 * SDK对游戏提供的接口
 */
public interface SdkInterface {

    void init(Context context, String gameKey, ResultCallback callback);

    void setUserLogoutCallback(SdkResultCallback callback);

    void setUserSwitchCallback(SdkResultCallback callback);

    void userLogin(Context context, SdkResultCallback callback);

    void userLogout();

    void userSwitch(Context context, SdkResultCallback callback);

    void userPay(Context context, PayOrder order, SdkResultCallback callback);

    void submitRoleInfo(HashMap<String, String> roleInfoMap);

    void userExit(Context context, SdkResultCallback callback);

    void onResume();

    void onPause();

    void onStop();
}
