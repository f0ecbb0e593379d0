package com.zalrinex.sdk.m.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zalrinex.sdk.m.interfaces.PlatformLogInterface;
import com.zalrinex.sdk.m.utils.LogUtil;

/**
 * Log-only listener for platform events. It writes a line only for successful register, login and
 * pay events, and ignores lifecycle callbacks.
 */
public class PlatformLogger implements PlatformLogInterface {

    private Context context;

    public PlatformLogger(Context context) {
        this.context = context;
    }

    @Override
    public void onInit(Context paramContext) {

    }

    @Override
    public void onRegister(Bundle paramBundle) {
        // A null bundle throws here. The type and status values are read from the keys "loginType"
        // and "state".
        String logType = paramBundle.getString("loginType");
        String logStatus = paramBundle.getString("state");
        // A missing state, or any value other than "success", is ignored without logging.
        if ("success".equals(logStatus)) {
            LogUtil.log("注册成功：" + paramBundle.toString());
        }
    }

    @Override
    public void onLogin(Bundle paramBundle) {
        String logType = paramBundle.getString("loginType");
        String logStatus = paramBundle.getString("state");
        if ("success".equals(logStatus)) {
            LogUtil.log("登录成功：" + paramBundle.toString());
        }
    }

    @Override
    public void onPayFinish(Bundle paramBundle) {
        // Only the state decides whether anything is logged. The other fields are extracted and
        // then not used, and the whole bundle is printed instead.
        String logType = paramBundle.getString("payType");
        String money = paramBundle.getString("money");
        String orderNo = paramBundle.getString("order_no_m");
        String productName = paramBundle.getString("order_name");
        String roleId = paramBundle.getString("role_id");
        String roleName = paramBundle.getString("role_name");
        String roleLevel = paramBundle.getString("role_level");
        String srvId = paramBundle.getString("server_id");
        String srvName = paramBundle.getString("server_name");
        String logStatus = paramBundle.getString("state");
        if ("success".equals(logStatus)) {
            LogUtil.log("支付成功：" + paramBundle.toString());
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

    @Override
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {

    }

    @Override
    public void onNewIntent(Intent paramIntent) {

    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {

    }
}
