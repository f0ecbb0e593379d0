/*
 * Receives SDK events for data reporting: init with a Context, register, login and payment results
 * as Bundles, and calls that mirror the Activity lifecycle, activity results, new intents and
 * configuration changes.
 */
package com.zalrinex.sdk.m.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 数据上报渠道：听 SDK 的注册、登录、支付结果和生命周期
 */
public interface PlatformLogInterface {

    void onInit(Context context);

    void onRegister(Bundle bundle);

    void onLogin(Bundle bundle);

    void onPayFinish(Bundle bundle);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);
}
