package core.network.intf;

import org.json.JSONObject;

/**
 * 网络请求回调，按请求的 tag 区分；TRequest 在主线程调用。
 */
public interface NetRequestListener {

    /**
     * Called when the request with this tag begins.
     */
    void requestDidStart(String requestTag);

    /**
     * Progress reported as current out of total.
     */
    void requestLoading(long total, long current);

    /**
     * After a cancel, no success or failure is delivered for that tag.
     */
    void requestDidCancel(String requestTag);

    /** 服务器返回了 JSON 对象（errcode 由调用方判断） */
    void requestDidSuccess(String requestTag, JSONObject response);

    /** 网络或 HTTP 错误；errorNo 为 HTTP 状态码（无则 -1），msg 可直接提示给用户 */
    void requestDidFailed(String requestTag, Throwable error, int errorNo, String msg);

    /** 返回内容不是 JSON 对象时，原文放在 "result" 中 */
    void requestDidOther(String requestTag, JSONObject response);
}
