/*
 * Writes register, login and payment result bundles to the log through LogUtil, and only when the
 * bundle's "state" value is "success". Each of the three handlers builds its log line from the
 * whole bundle's toString(). The init and activity lifecycle callbacks are empty, so this logger
 * reacts only to those three events.
 */
package com.zalrinex.sdk.m.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zalrinex.sdk.m.interfaces.PlatformLogInterface;
import com.zalrinex.sdk.m.utils.LogUtil;

public class PlatformLogger implements PlatformLogInterface {

    private Context context;

    /**
     * The context is kept in a field; the handlers shown here do not need it to log.
     */
    public PlatformLogger(Context context) {
        this.context = context;
    }

    /**
     * The context given here is ignored; construction is the only place a context is stored.
     */
    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onRegister(Bundle bundle) {
        String logType = bundle.getString("loginType");
        String logStatus = bundle.getString("state");
        // The literal is compared first, so a bundle with no "state" value gives false and nothing
        // is logged, with no NullPointerException.
        if ("success".equals(logStatus)) {
            LogUtil.log("注册成功：" + bundle.toString());
        }
    }

    @Override
    public void onLogin(Bundle bundle) {
        String logType = bundle.getString("loginType");
        String logStatus = bundle.getString("state");
        // Same rule as registration: for example, "state" = "fail" logs nothing, and "success"
        // logs the full bundle contents.
        if ("success".equals(logStatus)) {
            LogUtil.log("登录成功：" + bundle.toString());
        }
    }

    @Override
    public void onPayFinish(Bundle bundle) {
        String logType = bundle.getString("payType");
        String money = bundle.getString("money");
        String orderNo = bundle.getString("order_no_m");
        String productName = bundle.getString("order_name");
        String roleId = bundle.getString("role_id");
        String roleName = bundle.getString("role_name");
        String roleLevel = bundle.getString("role_level");
        String srvId = bundle.getString("server_id");
        String srvName = bundle.getString("server_name");
        String logStatus = bundle.getString("state");
        // Only the success state is logged, and the message is the whole bundle, not the
        // individual fields read above.
        if ("success".equals(logStatus)) {
            LogUtil.log("支付成功：" + bundle.toString());
        }
    }

    /**
     * 这些不需要处理，默认就行
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Activity results are not used by this logger.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
