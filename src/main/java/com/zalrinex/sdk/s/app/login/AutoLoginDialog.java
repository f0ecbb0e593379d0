/*
 * Shows the saved account for three seconds, then dismisses itself and calls autoEnd. Tapping
 * switch before then cancels the timer, dismisses the dialog and calls clickSwitch instead. The
 * back key cannot close it.
 */
package com.zalrinex.sdk.s.app.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrinex.sdk.framework.utils.CommonUtil;

/**
 * 自动登录提示：显示账号，倒计时结束后自动登录，倒计时内可点击切换账号
 */
public class AutoLoginDialog extends Dialog {

    public interface AutoLoginListener {
        void clickSwitch();

        void autoEnd();
    }

    /**
     * Delay in milliseconds between show and the automatic login.
     */
    private static final long COUNT_DOWN = 3000;

    /**
     * Bound to the main looper so autoEnd runs on the UI thread, where dialog calls belong.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView accountText;
    private AutoLoginListener listener;

    private final Runnable autoEnd = new Runnable() {
        @Override
        public void run() {
            dismiss();
            if (listener != null) {
                listener.autoEnd();
            }
        }
    };

    public AutoLoginDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(CommonUtil.getResourcesID("maya_auto_login", "layout", context));
        // Because it is not cancelable, back presses do not dismiss it and the countdown keeps
        // running.
        setCancelable(false);
        accountText = (TextView) findViewById(CommonUtil.getResourcesID("maya_auto_login_account", "id", context));
        findViewById(CommonUtil.getResourcesID("maya_auto_login_switch", "id", context)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the pending runnable first stops autoEnd from firing after the
                        // user has chosen to switch.
                        handler.removeCallbacks(autoEnd);
                        dismiss();
                        if (listener != null) {
                            listener.clickSwitch();
                        }
                    }
                });
    }

    public void setListener(AutoLoginListener listener) {
        this.listener = listener;
    }

    public void setAccount(String account) {
        accountText.setText(account);
    }

    @Override
    public void show() {
        super.show();
        // The timer starts when the dialog is shown, not when it is built.
        handler.postDelayed(autoEnd, COUNT_DOWN);
    }
}
