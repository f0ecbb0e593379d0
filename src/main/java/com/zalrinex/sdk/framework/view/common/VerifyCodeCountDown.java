/*
 * Locks a TextView during a countdown and shows the seconds left. start disables the view and runs
 * the timer. stop, called by hand or when the timer finishes, cancels it and restores the text
 * saved at construction.
 */
package com.zalrinex.sdk.framework.view.common;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时中文字显示剩余秒数且不可点击，结束或停止后恢复原文字
 */
public class VerifyCodeCountDown {

    private final TextView textView;
    /**
     * Captured once, so stop always restores the text the view had when this object was built.
     */
    private final CharSequence text;
    private final CountDownTimer timer;

    public VerifyCodeCountDown(TextView textView, int seconds, Activity activity) {
        this.textView = textView;
        this.text = textView.getText();
        // Ticks every second; seconds * 1000L multiplies in long, so large values do not overflow
        // int.
        this.timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59400 ms left gives (59400 + 999) / 1000 = 60, shown as "60s".
                VerifyCodeCountDown.this.textView.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Finishing reuses stop, so the text and clickability come back the same way as a
                // manual stop.
                stop();
            }
        };
    }

    public void start() {
        textView.setEnabled(false);
        timer.start();
    }

    public void stop() {
        timer.cancel();
        textView.setText(text);
        textView.setEnabled(true);
    }
}
