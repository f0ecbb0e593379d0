/*
 * Sends form-encoded POST requests to paths under ApiConfig.BASE_URL. Each public method builds an
 * ordered parameter map with params and hands it to post. post adds the game key and current
 * token, shows an optional blocking dialog, runs the request on a new thread and posts the outcome
 * back to the main thread. Success means only HTTP 200 with a body. The body is passed on raw, so
 * callers use AuthResponseParser.checkResult to read errcode.
 */
package com.zalrinex.sdk.shell.core.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.framework.pay.PayOrder;
import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.s.core.api.ApiConfig;
import com.zalrinex.sdk.s.core.log.SdkLogger;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * S服务端请求。请求在后台线程发出，结果回到主线程；服务端原始应答交给 AuthResponseParser 解析。
 * 参数 (boolean defaultTip, String tip)：请求期间显示加载框，defaultTip 为真时显示默认文字，否则显示 tip。
 */
public class AuthApi {

    /**
     * Source of the game key and token in SdkStorage. A loading dialog is shown only when this
     * context is an Activity.
     */
    private final Context context;

    public AuthApi(Context context) {
        this.context = context;
    }

    /**
     * 账号密码登录
     */
    public void accountLogin(String account, String pwd, HttpCallBack callBack, boolean defaultTip, String tip) {
        post("user/login", params("account", account, "password", pwd), callBack, defaultTip, tip);
    }

    /**
     * 使用已保存的token登录
     */
    public void loginWithToken(String userName, String userVname, String token, HttpCallBack callBack,
            boolean defaultTip, String tip) {
        post("user/token_login", params("user_name", userName, "user_vname", userVname, "login_token", token),
                callBack, defaultTip, tip);
    }

    /**
     * 手机验证码登录
     */
    public void phoneLogin(String phone, String code, HttpCallBack callBack, boolean defaultTip, String tip) {
        post("user/phone_login", params("phone", phone, "code", code), callBack, defaultTip, tip);
    }

    /**
     * 游客登录，服务端创建游客账号
     */
    public void visitorLogin(HttpCallBack callBack, boolean defaultTip) {
        post("user/visitor", params(), callBack, defaultTip, "");
    }

    public void register(String account, String pwd, HttpCallBack callBack, boolean defaultTip, String tip) {
        post("user/register", params("account", account, "password", pwd), callBack, defaultTip, tip);
    }

    public void resetPassword(String phone, String code, String pwd, HttpCallBack callBack, boolean defaultTip,
            String tip) {
        post("user/reset_password", params("phone", phone, "code", code, "password", pwd), callBack, defaultTip, tip);
    }

    /**
     * 发送短信验证码
     *
     * @param type    用途，如 quick_login、reset_password
     * @param account 关联账号，可为空
     */
    public void sendVerifyCode(String phone, String type, String account, HttpCallBack callBack, boolean defaultTip) {
        post("sms/send", params("phone", phone, "type", type, "account", account), callBack, defaultTip, "");
    }

    /**
     * 上报界面事件，不关心结果
     */
    public void reportEvent(String event) {
        // A null callback and a null tip mean no dialog is shown and the outcome is dropped.
        post("event/report", params("event", event), null, false, null);
    }

    /**
     * 创建SDK订单
     */
    public void createOrder(PayOrder order, HttpCallBack callBack, boolean defaultTip) {
        // Sends the order's fields under the server's names. post sends any null value as an empty
        // string.
        post("pay/order", params("cp_order_no", order.getCpOrderNo(), "amount", order.getAmount(), "product_name",
                order.getProductName(), "ext", order.getExt()), callBack, defaultTip, "");
    }

    /**
     * 查询当前用户的实名信息
     */
    public void requestAuthInfo(HttpCallBack callBack) {
        // The null tip means no dialog is shown, so this query runs silently in the background.
        post("user/auth_info", params(), callBack, false, null);
    }

    /**
     * 查询当前用户本月已充值金额
     */
    public void requestPayAmount(HttpCallBack callBack) {
        post("user/pay_amount", params(), callBack, false, null);
    }

    private static Map<String, String> params(String... keyValues) {
        // LinkedHashMap keeps insertion order, so the body lists the caller's keys first and
        // game_key and token last.
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Takes keys and values in turn. With an odd count the last key is dropped, so
        // params("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private void post(String path, final Map<String, String> params, final HttpCallBack callBack, boolean defaultTip,
            String tip) {
        // Added to every request, replacing any caller key of the same name.
        params.put("game_key", SdkStorage.getGameKey(context));
        params.put("token", SdkStorage.getUserToken(context));
        final String url = ApiConfig.BASE_URL + path;
        // Bound to the main looper, so the result reaches UI code whatever thread post was called
        // on.
        final Handler handler = new Handler(Looper.getMainLooper());
        // No dialog is shown for a null tip or a non-Activity context, because a dialog needs an
        // activity window.
        final ProgressDialog loading = tip == null || !(context instanceof Activity) ? null : new ProgressDialog(context);
        if (loading != null) {
            loading.setMessage(defaultTip ? CommonUtil.getStringByName("maya_common_loading", context) : tip);
            // Not cancelable, so the user waits for the request to end; the main-thread result
            // step dismisses it.
            loading.setCancelable(false);
            loading.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String result = null;
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Keys and values are URL-encoded as UTF-8, and a null value becomes
                        // empty: account "a b" is sent as account=a+b.
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each time out after 10 seconds. A timeout lands in
                    // the catch and is reported as a failure.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    // Only HTTP 200 reads the body. Any other status leaves result null, so the
                    // callback gets onFail with that status.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        // Copies the response in 4 KB chunks until the end of the stream.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            bytes.write(buf, 0, n);
                        }
                        in.close();
                        result = bytes.toString("UTF-8");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // An error before the status arrives leaves code at -1, and an error after it
                    // keeps the real status. In both cases result stays null.
                    SdkLogger.log("request " + url + " failed: " + e);
                }
                // Copied into final locals so that the main-thread runnable can capture them.
                final int status = code;
                final String content = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before any callback runs, and also when there is no
                        // callback.
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        // Fire-and-forget calls such as reportEvent stop here.
                        if (callBack == null) {
                            return;
                        }
                        if (content != null) {
                            callBack.onSuccess(content);
                        } else {
                            // The failure text is the localized network-error string. The status
                            // code tells an HTTP error apart from a -1 transport error.
                            callBack.onFail(status, CommonUtil.getStringByName("maya_common_network_error", context));
                        }
                    }
                });
            }
        }).start();
    }
}
