package com.zalrinex.sdk.m.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zalrinex.sdk.m.MyMsdkCallback;
import com.zalrinex.sdk.m.interfaces.MLoginCallback;
import com.zalrinex.sdk.m.model.bean.MAppBean;
import com.zalrinex.sdk.m.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a channel platform. MayaMsdk hands it the game's callback and the config, then forwards
 * each game call to an m* hook. The hooks do nothing here; a channel overrides them and reports
 * its results through getPlatformCallBack().
 */
public abstract class PlatformCore {

    private MyMsdkCallback platformCallBack;
    private MAppBean platformConfig;

    public MyMsdkCallback getPlatformCallBack() {
        return platformCallBack;
    }

    /**
     * Must be set before any handleLoginAndSwitch* call, because those call it without a null
     * check.
     */
    public void setPlatformCallBack(MyMsdkCallback platformCallBack) {
        this.platformCallBack = platformCallBack;
    }

    public MAppBean getPlatformConfig() {
        return platformConfig;
    }

    public void setPlatformConfig(MAppBean platformConfig) {
        this.platformConfig = platformConfig;
    }

    public void mInit(Context context) {
    }

    public void mUserLogin(Context context) {
    }

    public void mUserLogout(Context context) {
    }

    public void mUserSwitch(Context context) {
    }

    public void mUserPay(Context context, HashMap<String, String> payInfo) {
    }

    public void mExitGame(Context context) {
    }

    public void mRoleCreate(HashMap<String, String> roleInfo) {
    }

    public void mRoleEnterGame(HashMap<String, String> roleInfo) {
    }

    public void mRoleUpgrade(HashMap<String, String> roleInfo) {
    }

    public void mOnRestart() {
    }

    public void mOnStart() {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnStop() {
    }

    public void mOnDestroy() {
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void mOnNewIntent(Intent intent) {
    }

    public void mOnConfigurationChanged(Configuration newConfig) {
    }

    public void sendLog(String msg) {
        LogUtil.log(msg);
    }

    /**
     * Builds a flat JSON object of string values, for example {"role_id":"1"}.
     */
    public String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Reads the M server's login reply: errcode "0" gives the game's token (and the M uid, and
     * whether the account is new as "is_reg") in the bundle, anything else the server's message.
     */
    public void mLoginSuccess(String result, MLoginCallback callback) {
        try {
            JSONObject json = new JSONObject(result);
            // optString turns a numeric 0 into "0", so both 0 and "0" pass. A missing errcode
            // gives "" and fails with the server's msg, or with "" if msg is missing too.
            if (!"0".equals(json.optString("errcode"))) {
                callback.onFail(json.optString("msg"));
                return;
            }
            // A missing "data" or "token" throws, and the reply is then reported as a parse
            // failure. "uid" falls back to "" and "is_reg" to false.
            JSONObject data = json.getJSONObject("data");
            Bundle bundle = new Bundle();
            bundle.putString("token", data.getString("token"));
            bundle.putString("uid", data.optString("uid"));
            bundle.putBoolean("is_reg", data.optBoolean("is_reg"));
            callback.onSuccess(bundle);
        } catch (JSONException e) {
            callback.onFail("登录结果解析失败");
        }
    }

    /**
     * isSwitch only chooses which game callback is called. The bundle goes through unchanged.
     */
    public void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        if (isSwitch) {
            platformCallBack.onUserSwitchSuccess(bundle);
        } else {
            platformCallBack.onLoginSuccess(bundle);
        }
    }

    /**
     * Sends the failure to the switch or login fail callback, the same way as the success path.
     */
    public void handleLoginAndSwitchCallbackFail(boolean isSwitch, String msg) {
        if (isSwitch) {
            platformCallBack.onUserSwitchFail(msg);
        } else {
            platformCallBack.onLoginFail(msg);
        }
    }
}
