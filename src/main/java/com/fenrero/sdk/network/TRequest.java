/*
 * Static HTTP layer over xUtils. send merges the common params with the per-call params, puts them
 * in the query string (GET) or the form body (POST), registers a Task under its controller and
 * starts the call. Task passes xUtils callbacks to the main thread through a Handler. The final
 * callback, or cancel, marks the task done, removes it from the registry and dismisses its
 * progress dialog. The done flag ensures a listener gets at most one final callback: success,
 * other, failure or cancel.
 */
package com.fenrero.sdk.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.util.TSYSDK;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;
import core.util.CoreLog;
import core.util.StrMD5;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网络请求：公共参数（appid、os、agent_rel、token）随每个请求发送，GET 放在查询串，POST 放在表单体。
 * 结果在主线程按 requestTag 回调给 NetRequestListener；RequestController 暂停时可取消它发起的请求。
 */
public class TRequest {

    private static final String TAG = "TRequest";
    private static final String DEFAULT_LOADING_MSG = "加载中...";

    /**
     * Insertion order is kept, so params go out in the order first put; putting an existing key
     * again changes its value but not its position.
     */
    private static final Map<String, String> commonParams = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Lists of in-flight tasks per controller, locked on the map itself; a controller's entry is
     * removed as soon as its list empties.
     */
    private static final Map<RequestController, List<Task>> tasks = new HashMap<RequestController, List<Task>>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 签名：参数按 key 升序拼成 k1=v1&k2=v2（不含 signature 本身），取 32 位小写 MD5。
     */
    public static String getSignature(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Example: {b="2", a="1", signature="x"} is sorted to "a=1&b=2" and then hashed; a
            // null value becomes "k=", and null params hash the empty string.
            for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
                if ("signature".equals(entry.getKey())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return new StrMD5(sb.toString()).getResult();
    }

    public static String getParamsValueByKey(String key) {
        return commonParams.get(key);
    }

    public static void putParam(String key, String value) {
        // A null value removes the key, so the map never holds nulls.
        if (value == null) {
            commonParams.remove(key);
        } else {
            commonParams.put(key, value);
        }
    }

    public static void removeParam(String key) {
        commonParams.remove(key);
    }

    public static Map<String, String> getCommonParams() {
        // Iterating a synchronizedMap needs its lock, so the copy is made under it; the caller
        // gets a snapshot it may change freely.
        synchronized (commonParams) {
            return new LinkedHashMap<String, String>(commonParams);
        }
    }

    public static void get(Context context, RequestController controller, String requestTag, String url,
                           Map<String, String> params, NetRequestListener listener) {
        send(context, controller, requestTag, url, params, listener, null, false);
    }

    public static void get(Context context, RequestController controller, String requestTag, String url,
                           Map<String, String> params, NetRequestListener listener, boolean showLoading) {
        // The boolean overloads map true to DEFAULT_LOADING_MSG and false to null; a null message
        // means no dialog.
        send(context, controller, requestTag, url, params, listener, showLoading ? DEFAULT_LOADING_MSG : null, false);
    }

    public static void get(Context context, RequestController controller, String requestTag, String url,
                           Map<String, String> params, NetRequestListener listener, String loadingMsg) {
        send(context, controller, requestTag, url, params, listener, loadingMsg, false);
    }

    public static void get(Context context, RequestController controller, String requestTag, String url,
                           NetRequestListener listener, boolean showLoading) {
        send(context, controller, requestTag, url, null, listener, showLoading ? DEFAULT_LOADING_MSG : null, false);
    }

    public static void get(Context context, RequestController controller, String requestTag, String url,
                           NetRequestListener listener, String loadingMsg) {
        send(context, controller, requestTag, url, null, listener, loadingMsg, false);
    }

    public static void post(Context context, RequestController controller, String requestTag, String url,
                            NetRequestListener listener) {
        send(context, controller, requestTag, url, null, listener, null, true);
    }

    public static void post(Context context, RequestController controller, String requestTag, String url,
                            Map<String, Object> params, NetRequestListener listener) {
        send(context, controller, requestTag, url, params, listener, null, true);
    }

    public static void post(Context context, RequestController controller, String requestTag, String url,
                            Map<String, Object> params, NetRequestListener listener, boolean showLoading) {
        send(context, controller, requestTag, url, params, listener, showLoading ? DEFAULT_LOADING_MSG : null, true);
    }

    public static void post(Context context, RequestController controller, String requestTag, String url,
                            Map<String, Object> params, NetRequestListener listener, String loadingMsg) {
        send(context, controller, requestTag, url, params, listener, loadingMsg, true);
    }

    /**
     * 取消 controller 发起的所有未完成请求，每个请求回调 requestDidCancel。
     */
    public static void cancelRequestsByController(RequestController controller) {
        List<Task> list;
        synchronized (tasks) {
            // The whole list is taken out under the lock and cancelled outside it, because each
            // cancel locks tasks again in finish and then finds no list. Tasks already done are
            // skipped inside cancel.
            list = tasks.remove(controller);
        }
        if (list != null) {
            for (Task task : list) {
                task.cancel();
            }
        }
    }

    private static void send(Context context, RequestController controller, String requestTag, String url,
                             Map<String, ?> params, NetRequestListener listener, String loadingMsg, boolean isPost) {
        if (TextUtils.isEmpty(getParamsValueByKey(Constants.APPID))) {
            // Makes sure TSYSDK.init has run before the common params are copied on the next
            // lines.
            TSYSDK.init(context);
        }
        RequestParams requestParams = new RequestParams(url);
        requestParams.setConnectTimeout(15000);
        requestParams.setReadTimeout(15000);
        // Per-call params are laid over the snapshot: an equal key replaces the common value, null
        // becomes "", and other values use String.valueOf, e.g. Integer 6 becomes "6".
        Map<String, String> all = getCommonParams();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                all.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (isPost) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            } else {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        CoreLog.d(TAG, (isPost ? "POST " : "GET ") + url + " [" + requestTag + "]");

        Task task = new Task(controller, requestTag, listener);
        // A dialog is shown only for a live Activity context; a Service or an Application context
        // gets none. The dialog is indeterminate and cannot be cancelled by the user.
        if (loadingMsg != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            task.dialog = ProgressDialog.show(context, null, loadingMsg, true, false);
        }
        // The task is registered before the call starts, so a cancel right after send still finds
        // it; if that happens before cancelable is set, cancel skips it.
        synchronized (tasks) {
            List<Task> list = tasks.get(controller);
            if (list == null) {
                list = new ArrayList<Task>();
                tasks.put(controller, list);
            }
            list.add(task);
        }
        task.cancelable = isPost ? x.http().post(requestParams, task) : x.http().get(requestParams, task);
    }

    /**
     * 一个请求。xUtils 的回调再经主线程 Handler 转给 listener，listener 中的异常不会被 xUtils 吞掉。
     */
    private static class Task implements Callback.ProgressCallback<String> {
        final RequestController controller;
        final String tag;
        final NetRequestListener listener;
        ProgressDialog dialog;
        Callback.Cancelable cancelable;
        /**
         * Set by finish and checked on the main thread before anything is delivered.
         */
        boolean done;

        Task(RequestController controller, String tag, NetRequestListener listener) {
            this.controller = controller;
            this.tag = tag;
            this.listener = listener;
        }

        /** 主线程调用 */
        void cancel() {
            // A second cancel, or a cancel after success or failure, does nothing, so
            // requestDidCancel comes at most once and never after a final callback.
            if (done) {
                return;
            }
            finish();
            if (cancelable != null) {
                cancelable.cancel();
            }
            if (listener != null) {
                listener.requestDidCancel(tag);
            }
        }

        private void finish() {
            done = true;
            // Removes only this task and drops the controller key once its list is empty.
            synchronized (tasks) {
                List<Task> list = tasks.get(controller);
                if (list != null) {
                    list.remove(this);
                    if (list.isEmpty()) {
                        tasks.remove(controller);
                    }
                }
            }
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // 所在页面已销毁
                }
            }
        }

        private void deliver(final boolean last, final Runnable call) {
            // Delivery is checked at run time, so callbacks already queued when the task is
            // cancelled or finished are dropped.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    if (last) {
                        // The task is finished before the listener runs, so the dialog is gone and
                        // the registry updated before the listener sees the result.
                        finish();
                    }
                    // With a null listener the request still runs and finishes; nothing is
                    // delivered.
                    if (listener != null) {
                        call.run();
                    }
                }
            });
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            deliver(false, new Runnable() {
                @Override
                public void run() {
                    listener.requestDidStart(tag);
                }
            });
        }

        @Override
        public void onLoading(final long total, final long current, boolean isDownloading) {
            deliver(false, new Runnable() {
                @Override
                public void run() {
                    listener.requestLoading(total, current);
                }
            });
        }

        @Override
        public void onSuccess(final String result) {
            deliver(true, new Runnable() {
                @Override
                public void run() {
                    Object value = null;
                    try {
                        // Only a top-level JSON object reaches requestDidSuccess, whatever its
                        // errcode, so listeners must check errcode themselves. An array, bare
                        // text, a number, an empty body or unparseable text goes to
                        // requestDidOther as {"result": raw}, e.g. body [1,2] gives
                        // {"result":"[1,2]"}.
                        value = new JSONTokener(result).nextValue();
                    } catch (JSONException ignored) {
                    }
                    if (value instanceof JSONObject) {
                        listener.requestDidSuccess(tag, (JSONObject) value);
                    } else {
                        JSONObject other = new JSONObject();
                        try {
                            other.put("result", result);
                        } catch (JSONException ignored) {
                        }
                        listener.requestDidOther(tag, other);
                    }
                }
            });
        }

        @Override
        public void onError(final Throwable ex, boolean isOnCallback) {
            CoreLog.d(TAG, "request failed [" + tag + "]: " + ex);
            deliver(true, new Runnable() {
                @Override
                public void run() {
                    // An HTTP status error passes its code, e.g. 404 gives errorNo 404 and
                    // "网络请求失败(404)"; any other error gives -1.
                    if (ex instanceof HttpException) {
                        int code = ((HttpException) ex).getCode();
                        listener.requestDidFailed(tag, ex, code, "网络请求失败(" + code + ")");
                    } else {
                        listener.requestDidFailed(tag, ex, -1, "网络连接失败，请检查网络");
                    }
                }
            });
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // 只有 cancel() 会取消请求，它已回调 requestDidCancel
        }

        @Override
        public void onFinished() {
        }
    }
}
