/*
 * Bridges TSY login and logout into QuickSDK's notifiers. login remembers the activity, binds
 * loginListener as TSYSDK's login listener and opens the login screen. The listener pulls userId
 * and token from the success JSON and calls loginSuccessed, which starts the FloatingView service
 * on the remembered activity and then notifies QuickSDK. logout clears the TSY token, sign,
 * cookies, polling service and float view, then reports through TSYSDK's logout listener.
 * Exceptions in login or logout are collected and turned into failure notifications;
 * setGameRoleInfo only writes a log line.
 */
package com.quicksdk.apiadapter.fenrero;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.service.PollingService;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.floatView.FloatingView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * Login opens the TSY login screen and reports its result to QuickSDK's login notifier; a
 * successful login starts the float ball. Logout ends the TSY session the way the TSY screens do
 * and tells QuickSDK through the bound logout listener.
 */
public class UserAdapter {
    /**
     * Same tag as ActivityAdapter, so the adapters' logs group together.
     */
    private static String TAG = ActivityAdapter.TAG;
    /**
     * Activity from the latest login call; loginSuccessed starts the float service on it, so login
     * must run before a success arrives.
     */
    private Activity activity;

    public static UserAdapter getInstance() {
        return AdapterHolder.INSTANCE;
    }

    TSYInterface.OnLoginListener loginListener = new TSYInterface.OnLoginListener() {

        @Override
        public void onLoginSuccess(String json) {
            Log.d(TAG, "TSYInterface.OnLoginListener login success");
            try {
                // Both keys are required: getString throws JSONException when userId or token is
                // missing, and that becomes a failure with a fixed message. For example,
                // {"userId":"42","token":"abc"} succeeds.
                JSONObject user = new JSONObject(json);
                loginSuccessed(user.getString("userId"), user.getString("token"));
            } catch (JSONException e) {
                loginFailed("login result error");
            }
        }

        @Override
        public void onloginFailed(int code) {
            // The TSY code survives only inside the message text; code 3 gives "login failed:3".
            loginFailed("login failed:" + code);
        }

        @Override
        public void onLoginCancel() {
            loginCanceled();
        }
    };

    public void loginSuccessed(String uid, String token) {
        Log.d(TAG, "login successed");
        UserInfo userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setToken(token);
        // The one TSY token fills both the token and the channel token.
        userInfo.setChannelToken(token);
        // The float ball starts before QuickSDK hears of the login, and it starts even when no
        // login notifier is set.
        activity.startService(new Intent(activity, FloatingView.class));
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
        }
    }

    public void loginFailed(String message) {
        Log.e(TAG, "login failed:" + message);
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            // A null message becomes the empty string before reaching the notifier.
            QuickSDK.getInstance().getLoginNotifier().onFailed(((message == null) ? "" : message), "");
        }
    }

    public void loginCanceled() {
        Log.d(TAG, "login canceled");
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onCancel();
        }
    }

    public void logoutFailed(String message) {
        Log.e(TAG, "logout failed:" + message);
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onFailed(((message == null) ? "" : message), "");
        }
    }

    public void login(Activity activity) {
        Log.d(TAG, "login");
        try {
            this.activity = activity;
            // Bound before launching so the login screen's result comes back to loginListener.
            TSYSDK.getInstance().onLoginListener = loginListener;
            LoginActivity.launch(activity);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.LOGIN);
            loginFailed(e.getMessage());
        }
    }

    public void logout(Activity activity) {
        Log.d(TAG, "logout");
        try {
            // Clears the TSY session: the token request parameter and user sign go first.
            TRequest.removeParam(Constants.TOKEN);
            TSYSDK.USER_SIGN = "";
            // xUtils is given the application before its cookie store is used, then every stored
            // cookie is deleted.
            x.Ext.init(activity.getApplication());
            DbCookieStore.INSTANCE.removeAll();
            // Stops the polling service and the float ball started by loginSuccessed.
            PollingUtils.stopPollingService(activity, PollingService.class, PollingService.class.getName());
            activity.stopService(new Intent(activity, FloatingView.class));
            // Success goes through TSYSDK's logout listener rather than straight to QuickSDK; when
            // no listener is bound, nothing reports the logout. The JSON carries state "0".
            if (TSYSDK.getInstance().getOnLogoutListener() != null) {
                TSYSDK.getInstance().getOnLogoutListener().onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
            }
        } catch (Exception e) {
            // Any exception in the steps above is recorded and sent to QuickSDK's logout notifier
            // as a failure.
            ExCollector.reportError(e, ExNode.LOGOUT);
            logoutFailed(e.getMessage());
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        // Logs only; roleInfo must be non-null because its getters are called directly.
        Log.d(TAG, (isCreate ? "createRole " : "setGameRoleInfo ") + roleInfo.getServerID() + "/"
                + roleInfo.getServerName() + " role " + roleInfo.getGameRoleID() + " "
                + roleInfo.getGameRoleName() + " level " + roleInfo.getGameUserLevel());
    }

    /**
     * Holder idiom: the single UserAdapter is created once, on the first getInstance call.
     */
    private static class AdapterHolder {

        private static final UserAdapter INSTANCE = new UserAdapter();

    }
}
