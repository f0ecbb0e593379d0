/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here). It answers every payment
 * unpaid, as a user who leaves the cashier would (resultStatus 6001). Only a test's own call to
 * setPaidResult may give it a paid answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String paidResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result string that pay returns from now on; null restores the unpaid answer. */
    public static void setPaidResult(String result) {
        paidResult = result;
    }

    /** Runs the payment of orderInfo and returns Alipay's result string. Blocks; call it off the UI thread. */
    public String pay(String orderInfo, boolean showLoading) {
        String result = paidResult;
        return result != null ? result : "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
