/*
 * Hosts the LoginMain pages in an untitled dialog, starting on the LoginView page. Success, or a
 * cancel from the pages themselves, dismisses the dialog before calling the game's callback. A
 * failure leaves it open for another try.
 */
package com.zalrinex.sdk.s.app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;
import com.zalrinex.sdk.s.app.login.view.LoginMain;

/**
 * 登录弹窗：先显示上次登录的账号，登录完成后关闭并回调；取消弹窗回调 onCancel。
 */
public class LoginDialog extends Dialog {

    public LoginDialog(Context context, final SdkResultCallback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The context must be an Activity, because LoginMain takes one.
        LoginMain loginMain = new LoginMain((Activity) context, new SdkResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                dismiss();
                callback.onSuccess(data);
            }

            @Override
            public void onFail(String errMsg) {
                callback.onFail(errMsg);
            }

            @Override
            public void onCancel(String msg) {
                dismiss();
                callback.onCancel(msg);
            }
        });
        setContentView(loginMain.getView());
        // Fires on back-key cancels but not on the dismiss calls above, so each cancel reaches the
        // callback only once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel("cancel login");
            }
        });
        loginMain.showLoginView();
    }
}
