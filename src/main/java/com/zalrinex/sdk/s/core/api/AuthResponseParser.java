/*
 * Turns raw server replies into callbacks and saved state. checkResult unwraps the common envelope
 * and passes on only the data text. Each parse method reads fixed keys from that data into a
 * Bundle or a list, then calls onSuccess with it, or onFail with a fixed message on a JSON error.
 * completeLogin and parseInitData also write results into SdkStorage, the account database and
 * ApiConfig's static fields, which later requests and pages read.
 */
package com.zalrinex.sdk.s.core.api;

import android.content.Context;
import android.os.Bundle;

import com.zalrinex.sdk.framework.db.AccountDatabase;
import com.zalrinex.sdk.framework.db.AccountRecord;
import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.framework.interfaces.ResultCallback2;
import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;
import com.zalrinex.sdk.s.core.data.model.ExitItem;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析S服务端应答。应答格式 {"errcode":"0","msg":"...","data":{...}}，errcode 为 "0" 表示成功。
 */
public class AuthResponseParser {

    private final Context context;

    public AuthResponseParser(Context context) {
        this.context = context;
    }

    /**
     * 检查应答：成功时回调 data 部分，失败时回调错误码和服务端提示
     */
    public void checkResult(String response, HttpCallBack callBack) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            callBack.onFail(-1, "数据解析失败");
            return;
        }
        // A missing errcode defaults to "-1", so a reply without one is treated as a failure with
        // code -1.
        String errcode = json.optString("errcode", "-1");
        if ("0".equals(errcode)) {
            // data is passed on as text, because optString renders a nested object as its JSON
            // string. An absent data key gives "{}".
            callBack.onSuccess(json.optString("data", "{}"));
        } else {
            int code;
            try {
                // Example: errcode "1003" gives code 1003, while a non-numeric errcode such as
                // "E1" falls back to -1.
                code = Integer.parseInt(errcode);
            } catch (NumberFormatException e) {
                code = -1;
            }
            // The message comes from msg if present, otherwise from errmsg, otherwise it is empty.
            callBack.onFail(code, json.optString("msg", json.optString("errmsg")));
        }
    }

    /**
     * 登录完成：保存会话和账号，返回登录结果给回调
     *
     * @param data      登录应答的 data
     * @param pwd       登录密码，无密码登录为空
     * @param loginType 100103 自动登录，100104 token/手机登录，100105 密码登录
     * @param isAuto    是否自动登录
     */
    public void completeLogin(String data, String pwd, int loginType, boolean isAuto, SdkResultCallback callback) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(data);
            // getString throws when any of these four keys is missing. Every read happens before
            // the first write, so a partial reply saves nothing and only onFail is called.
            String userId = json.getString("user_id");
            String userName = json.getString("user_name");
            String userVname = json.getString("user_vname");
            String token = json.getString("token");

            SdkStorage.setUserId(context, userId);
            SdkStorage.setUserName(context, userName);
            SdkStorage.setUserVname(context, userVname);
            SdkStorage.setUserPassword(context, pwd);
            SdkStorage.setUserToken(context, token);
            // 按账号保存token，供下次无密码登录使用
            SdkStorage.setStringData(context, userVname, token);
            // visitor defaults to false when the key is absent.
            new AccountDatabase(context).saveAccount(new AccountRecord(userName, userVname, pwd,
                    json.optBoolean("visitor")));

            bundle.putString("user_id", userId);
            bundle.putString("user_name", userName);
            bundle.putString("token", token);
            bundle.putInt("login_type", loginType);
            // is_reg defaults to false, so only a reply that sets it marks the login as a fresh
            // registration.
            bundle.putBoolean("is_reg", json.optBoolean("is_reg"));
            bundle.putBoolean("is_auto", isAuto);
        } catch (JSONException e) {
            callback.onFail("登录数据解析失败");
            return;
        }
        // Called after the try, so the callback runs only once every field is in place, and an
        // error inside it is not caught here as a parse failure.
        callback.onSuccess(bundle);
    }

    /**
     * 解析初始化数据，填入实名页面地址和普通退出弹窗的提示语
     */
    public void parseInitData(String data, HttpCallBack callBack) {
        try {
            JSONObject json = new JSONObject(data);
            String authUrl = json.optString("auth_url");
            // Relative addresses are resolved against ApiConfig.HOST: "web/auth" becomes HOST +
            // "web/auth". A value that is empty or starts with http is kept as it is.
            ApiConfig.authUrl = authUrl.length() == 0 || authUrl.startsWith("http") ? authUrl : ApiConfig.HOST + authUrl;
            JSONObject exitConfig = json.optJSONObject("exit_config");
            // Without an exit_config object the tips stay null. An object without a tips key gives
            // an empty string.
            ApiConfig.EXIT_CONFIG = exitConfig == null ? null : exitConfig.optString("tips");
        } catch (JSONException e) {
            callBack.onFail(-1, "初始化数据解析失败");
            return;
        }
        // The original data text is passed on unchanged once the fields have been applied.
        callBack.onSuccess(data);
    }

    /**
     * 解析创建订单的应答：no 订单号，ext 透传参数，url 支付页面
     */
    public void parseOrderResult(String data, SdkResultCallback callback) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(data);
            // no is required, and the parse fails when it is absent. ext and url default to empty.
            bundle.putString("no", json.getString("no"));
            bundle.putString("ext", json.optString("ext"));
            bundle.putString("url", json.optString("url"));
        } catch (JSONException e) {
            callback.onFail("订单数据解析失败");
            return;
        }
        callback.onSuccess(bundle);
    }

    /**
     * 解析退出弹窗配置中的推荐项，没有推荐项时返回 null
     */
    public List<ExitItem> parseExitItems(String config) {
        JSONArray items;
        try {
            // config must be an object's JSON text containing an items array. A null config and
            // malformed JSON both give null.
            items = config == null ? null : new JSONObject(config).optJSONArray("items");
        } catch (JSONException e) {
            return null;
        }
        // An empty array also gives null, so callers need only a null test to skip the
        // recommendations.
        if (items == null || items.length() == 0) {
            return null;
        }
        List<ExitItem> list = new ArrayList<ExitItem>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (item != null) {
                list.add(new ExitItem(item.optString("title"), item.optString("url")));
            }
        }
        return list;
    }

    /**
     * 解析实名信息：hasNameAuth、isAdult、age、hasGuard
     */
    public void parseAuthInfo(String data, ResultCallback2 callback) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(data);
            // All four keys are required. A missing or mistyped one fails the whole parse, and no
            // partial Bundle reaches the callback.
            bundle.putBoolean("hasNameAuth", json.getBoolean("has_name_auth"));
            bundle.putBoolean("isAdult", json.getBoolean("is_adult"));
            bundle.putInt("age", json.getInt("age"));
            bundle.putBoolean("hasGuard", json.getBoolean("has_guard"));
        } catch (JSONException e) {
            callback.onFail("实名信息解析失败");
            return;
        }
        callback.onSuccess(bundle);
    }

    /**
     * 解析本月已充值金额（元）
     */
    public void parsePayAmount(String data, ResultCallback2 callback) {
        Bundle bundle = new Bundle();
        try {
            // amount must be present and numeric. It is passed on as an int without scaling.
            bundle.putInt("amount", new JSONObject(data).getInt("amount"));
        } catch (JSONException e) {
            callback.onFail("充值金额解析失败");
            return;
        }
        callback.onSuccess(bundle);
    }
}
