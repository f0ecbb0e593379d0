/*
 * One shared instance holds the platform, the log channel, the login token and the latest pay map.
 * doInit must run before any other call, because every forwarder uses the platform and log channel
 * it creates. Platform results pass through LogCallback, which keeps the token on login or switch,
 * clears it on logout and logs registers, logins and pays before handing each result to the game's
 * callback. Paying takes two steps: an order from the M server, then the platform's own pay with
 * that order's data. Lifecycle calls go to the platform first, then to the log channel.
 */
package com.zalrinex.sdk.m;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.framework.model.SdkStore;
import com.zalrinex.sdk.m.controller.PlatformCore;
import com.zalrinex.sdk.m.http.MReqPublic;
import com.zalrinex.sdk.m.interfaces.PlatformLogInterface;
import com.zalrinex.sdk.m.model.bean.MAppBean;
import com.zalrinex.sdk.m.platform.PlatformLogger;
import com.zalrinex.sdk.m.platform.YunyuSDK;
import com.zalrinex.sdk.mobile.model.ConfigReader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry to the M SDK. doInit reads assets/mayaGame.ini, creates the channel platform
 * and the log channel, and every later call is forwarded to the platform's m* hook. The log
 * channel hears the login and pay results and the lifecycle.
 */
public class MayaMsdk {

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static MayaMsdk instance;

    /**
     * Set by doInit; until then every forwarding method would fail on null.
     */
    PlatformCore platform;
    private PlatformLogInterface platformLog;
    /** The game's token from the last login or switch; the M server's orders need it. */
    private String token;
    /**
     * Map from the latest userPay call, which payBundle copies into pay logs; it starts empty, so
     * a pay result before any userPay logs only its state.
     */
    private HashMap<String, String> payInfo = new HashMap<>();

    public static synchronized MayaMsdk getInstance() {
        if (instance == null) {
            instance = new MayaMsdk();
        }
        return instance;
    }

    public void doInit(Context context, String appkey, MyMsdkCallback callback) {
        // The platform and log channel are created before the config is read, so they exist even
        // when doInit reports an init failure.
        platformLog = new PlatformLogger(context);
        platform = new YunyuSDK();
        // Results go through LogCallback, which logs them before the game's callback sees them.
        platform.setPlatformCallBack(new LogCallback(callback));
        MAppBean config = ConfigReader.readAppBean(context);
        // A null config means the ini could not be read; the game gets the file name and the
        // platform is never initialised.
        if (config == null) {
            callback.onInitFail("assets/" + ConfigReader.configFile + " 读取失败");
            return;
        }
        // The M app id is the gid read from the ini.
        config.setmAppId(config.getGid());
        config.setmAppKey(appkey);
        // 1 in landscape, 0 for any other orientation.
        config.setGameLand(context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0);
        platform.setPlatformConfig(config);
        platformLog.onInit(context);
        platform.mInit(context);
    }

    /**
     * These read SdkStore, not the config from doInit, and return the empty string for a value
     * that was never stored.
     */
    public String getGid(Context context) {
        return SdkStore.GameInfo.getGameId(context);
    }

    public String getPid(Context context) {
        return SdkStore.GameInfo.getGamePid(context);
    }

    public String getMid(Context context) {
        return SdkStore.GameInfo.getGameMid(context);
    }

    public void userLogin(Context context) {
        platform.mUserLogin(context);
    }

    public void userSwitch(Context context) {
        platform.mUserSwitch(context);
    }

    /**
     * Asks the M server for the order first: its number goes into the map as "order_no_m" and the
     * channel's order data as "order_cch_data", then the platform pays.
     */
    public void userPay(final Context context, final HashMap<String, String> payInfo) {
        // Kept before the request, so a failed order still logs with this order's fields.
        this.payInfo = payInfo;
        // A copy: token, gid and pid go only into the request, while the game's own map later
        // receives order_no_m and order_cch_data.
        HashMap<String, String> params = new HashMap<>(payInfo);
        // Token from the last login or switch; it is null before any login and after a logout.
        params.put("token", token);
        params.put("gid", getGid(context));
        params.put("pid", getPid(context));
        MReqPublic.mOrder(context, platform.mapToJson(params), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optString gives "" when errcode is missing, so only an explicit "0"
                    // continues; for example, {"errcode":"0","data":{...}} passes.
                    if (!"0".equals(json.optString("errcode"))) {
                        platform.getPlatformCallBack().onPayFail(json.optString("msg"));
                        return;
                    }
                    // data and both of its fields are required; any missing one throws and ends as
                    // the parse-failure message.
                    JSONObject data = json.getJSONObject("data");
                    payInfo.put("order_no_m", data.getString("order_no_m"));
                    payInfo.put("order_cch_data", data.getString("order_cch_data"));
                } catch (JSONException e) {
                    platform.getPlatformCallBack().onPayFail("下单结果解析失败");
                    return;
                }
                // The platform pays only after a good order, and this call sits outside the try,
                // so its exceptions are not reported as a parse failure.
                platform.mUserPay(context, payInfo);
            }

            @Override
            public void onFail(int code, String msg) {
                platform.getPlatformCallBack().onPayFail(msg);
            }
        }, true);
    }

    public void exitGame(Context context) {
        platform.mExitGame(context);
    }

    public void roleCreate(HashMap<String, String> roleInfo) {
        platform.mRoleCreate(roleInfo);
    }

    public void roleEnterGame(HashMap<String, String> roleInfo) {
        platform.mRoleEnterGame(roleInfo);
    }

    public void roleLevelUp(HashMap<String, String> roleInfo) {
        platform.mRoleUpgrade(roleInfo);
    }

    /**
     * Each lifecycle call reaches the platform before the log channel.
     */
    public void onStart() {
        platform.mOnStart();
        platformLog.onStart();
    }

    public void onRestart() {
        platform.mOnRestart();
        platformLog.onRestart();
    }

    public void onResume() {
        platform.mOnResume();
        platformLog.onResume();
    }

    public void onPause() {
        platform.mOnPause();
        platformLog.onPause();
    }

    public void onStop() {
        platform.mOnStop();
        platformLog.onStop();
    }

    public void onDestroy() {
        platform.mOnDestroy();
        platformLog.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        platform.mOnActivityResult(requestCode, resultCode, data);
        platformLog.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        platform.mOnNewIntent(intent);
        platformLog.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        platform.mOnConfigurationChanged(newConfig);
        platformLog.onConfigurationChanged(newConfig);
    }

    /**
     * Hands each result to the game's callback, after telling the log channel of registers, logins
     * and pays with their "state".
     */
    private class LogCallback implements MyMsdkCallback {

        /**
         * The game's own callback, which receives every result after logging.
         */
        private final MyMsdkCallback game;

        LogCallback(MyMsdkCallback game) {
            this.game = game;
        }

        /**
         * loginType is "login" or "switch"; state is "success" or "fail".
         */
        private Bundle loginBundle(String loginType, String state) {
            Bundle bundle = new Bundle();
            bundle.putString("loginType", loginType);
            bundle.putString("state", state);
            return bundle;
        }

        /** Keeps the game's token and logs the login, after the register when the account is new. */
        private void loggedIn(String loginType, Bundle bundle) {
            // Replaced on each login or switch, and null when the bundle has no token.
            token = bundle.getString("token");
            // is_reg defaults to false; a new account logs a register before the login, so it
            // produces two events.
            if (bundle.getBoolean("is_reg")) {
                platformLog.onRegister(loginBundle(loginType, "success"));
            }
            platformLog.onLogin(loginBundle(loginType, "success"));
        }

        private Bundle payBundle(String state) {
            Bundle bundle = new Bundle();
            // Copies the current payInfo, including order_no_m once the order succeeded. state is
            // put last, so it overrides any "state" key in the map.
            for (Map.Entry<String, String> e : payInfo.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            bundle.putString("state", state);
            return bundle;
        }

        @Override
        public void onInitSuccess() {
            game.onInitSuccess();
        }

        @Override
        public void onInitFail(String msg) {
            game.onInitFail(msg);
        }

        @Override
        public void onLoginSuccess(Bundle bundle) {
            loggedIn("login", bundle);
            game.onLoginSuccess(bundle);
        }

        @Override
        public void onLoginFail(String msg) {
            // A failed login logs "fail" and leaves the stored token unchanged.
            platformLog.onLogin(loginBundle("login", "fail"));
            game.onLoginFail(msg);
        }

        @Override
        public void onUserSwitchSuccess(Bundle bundle) {
            loggedIn("switch", bundle);
            game.onUserSwitchSuccess(bundle);
        }

        @Override
        public void onUserSwitchFail(String msg) {
            platformLog.onLogin(loginBundle("switch", "fail"));
            game.onUserSwitchFail(msg);
        }

        @Override
        public void onPaySuccess(Bundle bundle) {
            platformLog.onPayFinish(payBundle("success"));
            game.onPaySuccess(bundle);
        }

        @Override
        public void onPayFail(String msg) {
            // userPay also calls this on order errors, so those are logged as pay failures too.
            platformLog.onPayFinish(payBundle("fail"));
            game.onPayFail(msg);
        }

        @Override
        public void onExitGameSuccess() {
            game.onExitGameSuccess();
        }

        @Override
        public void onExitGameFail() {
            game.onExitGameFail();
        }

        @Override
        public void onLogoutSuccess() {
            // Cleared so later orders carry no token until the next login or switch.
            token = null;
            game.onLogoutSuccess();
        }

        @Override
        public void onLogoutFail(String msg) {
            game.onLogoutFail(msg);
        }
    }
}
