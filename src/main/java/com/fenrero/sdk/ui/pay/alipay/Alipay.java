package com.fenrero.sdk.ui.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * Opens the Alipay cashier with the server's pay_params. PayTask.pay blocks until the user is done, so it
 * runs on its own thread; the listener is called back on the UI thread.
 */
public class Alipay {

    private Activity activity;
    /**
     * A main-looper Handler, so the listener runs on the UI thread whatever thread calls
     * goToAlipay.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    public void goToAlipay(final String payParams, final AlipayListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocks until the cashier closes, which is why this runs on a new thread.
                final String result = new PayTask(activity).pay(payParams, true);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The listener must not be null; it gets the parsed result, never the raw
                        // string.
                        listener.payResult(new PayResult(result));
                    }
                });
            }
        }).start();
    }
}
