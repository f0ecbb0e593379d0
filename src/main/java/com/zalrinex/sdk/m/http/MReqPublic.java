/*
 * Sends JSON POST requests to the M server for login checks and order creation, both through one
 * shared helper. The helper can show a blocking progress dialog, does the network work on a new
 * thread, then posts back to the main looper to dismiss the dialog and call back once. Only HTTP
 * 200 counts as success; every other status, and any exception, reaches onFail.
 */
package com.zalrinex.sdk.m.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrinex.sdk.framework.http.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the M server. Each posts a JSON body off the main thread and answers on it:
 * onSuccess with the reply body for HTTP 200, onFail with the status (or -1) otherwise.
 */
public class MReqPublic {

    /** M 服务器地址 */
    public static String M_URL_HOST = "https://m.vendor.example/api/";

    /** Checks the channel's token and uid; the reply carries the game's token. */
    public static void mLogin(Context context, String json, HttpCallBack callBack, boolean showLoading) {
        // Endpoint paths are appended directly to M_URL_HOST, so the host value has to end with a
        // slash.
        post(context, M_URL_HOST + "user/login", json, callBack, showLoading);
    }

    /** Turns the game's order into the M order and the channel's order data. */
    public static void mOrder(Context context, String json, HttpCallBack callBack, boolean showLoading) {
        post(context, M_URL_HOST + "order/create", json, callBack, showLoading);
    }

    private static void post(Context context, final String url, final String json, final HttpCallBack callBack,
                             boolean showLoading) {
        // The dialog is created on the calling thread. With showLoading true, the caller must be
        // on the main thread and pass a context that can host a dialog.
        final ProgressDialog dialog = showLoading ? ProgressDialog.show(context, null, "请稍候...") : null;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    // For statuses of 400 and above the body comes from the error stream. That
                    // stream can be null, and the loop below then leaves the body empty.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    body = bytes.toString("UTF-8");
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure, from connecting through reading, becomes code -1 with a fixed
                    // message, which the main thread then passes to onFail.
                    code = -1;
                    body = "网络连接失败";
                }
                final int resultCode = code;
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A 201 or a redirect also goes to onFail with whatever body was read; for
                        // example, a 404 gives onFail(404, errorBody).
                        if (resultCode == HttpURLConnection.HTTP_OK) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFail(resultCode, result);
                        }
                    }
                });
            }
        }).start();
    }
}
