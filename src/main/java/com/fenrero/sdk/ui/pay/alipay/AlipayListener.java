package com.fenrero.sdk.ui.pay.alipay;

/**
 * Receives the outcome of {@link Alipay#goToAlipay}, on the UI thread.
 */
public interface AlipayListener {

    /**
     * Compare getResultStatus() with "9000". It is null when the raw string was empty or had no
     * resultStatus part.
     */
    void payResult(PayResult result);
}
