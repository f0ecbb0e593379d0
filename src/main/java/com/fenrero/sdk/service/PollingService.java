/*
 * A started service that, while a token is set, sends one GET asking whether the user has quit. It
 * stops itself after a success, a failure or an other response. When the answer has errcode "0"
 * and data.is_quit "1", it does the same logout as the UI: drop the token, stop polling, clear
 * cookies, notify the logout listener and open the login screen. Without a token nothing is sent
 * and it does not stop itself here.
 */
package com.fenrero.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.TSYSDK;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;

import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * 登录后由 PollingUtils 定时启动：询问服务器用户是否已在网页端退游（data.is_quit 为 "1"），
 * 是则与 HtmlActivity.goToLogin 一样退出登录并回到登录页。
 */
public class PollingService extends Service implements NetRequestListener, RequestController {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!TextUtils.isEmpty(TRequest.getParamsValueByKey(Constants.TOKEN))) {
            // The service is its own controller with an empty onContextPause, and no loading
            // dialog is asked for.
            TRequest.get(this, this, "isQuitGame", URLConstants.URL_IS_QUIT_GAME, this, false);
        }
        // START_NOT_STICKY means the system does not restart the service after killing it; the
        // next check comes from the next start.
        return START_NOT_STICKY;
    }

    private void goToLogin() {
        Toast.makeText(this, "已成功退游，请重新登录！", Toast.LENGTH_LONG).show();

        TRequest.removeParam(Constants.TOKEN);
        // Polling is stopped first, so no further checks are scheduled after this logout.
        PollingUtils.stopPollingService(this, PollingService.class, PollingService.class.getName());
        x.Ext.init(getApplication());
        DbCookieStore.INSTANCE.removeAll();
        if (TSYSDK.getInstance().onLogoutListener != null) {
            TSYSDK.getInstance().onLogoutListener.onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isLogout", true);
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // The token is checked again because a logout may have happened while the request was in
        // flight; is_quit is compared as the string "1".
        if ("0".equals(response.optString("errcode")) && data != null && "1".equals(data.optString("is_quit"))
                && !TextUtils.isEmpty(TRequest.getParamsValueByKey(Constants.TOKEN))) {
            goToLogin();
        }
        // Cancel, start and loading do not stop the service; success, failure and other responses
        // do.
        stopSelf();
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable error, int errorNo, String msg) {
        stopSelf();
    }

    @Override
    public void requestDidStart(String requestTag) {
    }

    @Override
    public void requestLoading(long total, long current) {
    }

    @Override
    public void requestDidCancel(String requestTag) {
    }

    @Override
    public void requestDidOther(String requestTag, JSONObject response) {
        stopSelf();
    }

    @Override
    public void onContextPause() {
    }
}
