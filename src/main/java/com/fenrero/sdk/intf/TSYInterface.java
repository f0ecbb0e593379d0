package com.fenrero.sdk.intf;

/**
 * SDK 回调接口：登录、注销、支付的结果经 TSYSDK 中的监听回给接入方。
 */
public interface TSYInterface {

    interface OnLoginListener {
        /** @param json {"userId": gameuserid, "token": token} */
        void onLoginSuccess(String json);

        void onloginFailed(int code);

        void onLoginCancel();
    }

    /**
     * Every logout path shown sends this same fixed JSON.
     */
    interface OnLogoutListener {
        /** @param msg {"state":"0","msg":"退出成功"} */
        void onLogoutSuccess(String msg);
    }

    interface OnPayListener {
        /** @param json {"amount": total_fee, "state": "0"} */
        void onPaySuccess(String json);

        void onPayCancel();
    }
}
