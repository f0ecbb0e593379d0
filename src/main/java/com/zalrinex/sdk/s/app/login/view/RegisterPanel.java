/*
 * Registration page of the login dialog that logs the user straight in once the account is
 * created. onInit binds the inputs, the back control and the submit button. A submit tap checks
 * the input and calls AuthApi.register. The raw reply then goes to the login helper's checkResult,
 * and the data it yields goes to completeLogin, which reports to the listener's login callback.
 * The submit button stays disabled while the request is in flight.
 */
package com.zalrinex.sdk.s.app.login.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.shell.core.api.AuthApi;
import com.zalrinex.sdk.shell.core.view.BaseLoginView;

/**
 * 账号注册，注册成功即登录
 */
public class RegisterPanel extends BaseLoginView {

    private EditText accountInput;
    private EditText passwordInput;
    private Button registerButton;
    private AuthApi accountApi;
    /**
     * Supplies goBack for the back control, plus the login helper and the login callback used
     * after a successful registration.
     */
    private LoginMain loginListener;

    public RegisterPanel(Activity activity, String pageName, LoginMain loginMain) {
        super(activity, pageName);
        loginListener = loginMain;
    }

    @Override
    protected View createContentView() {
        return inflateView(getResId("maya_login_register", "layout"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        accountInput = (EditText) findView(getResId("login_register_account", "id"));
        passwordInput = (EditText) findView(getResId("login_register_password", "id"));
        registerButton = (Button) findView(getResId("login_register_submit", "id"));
        // Created once, when getContentView first builds the page. AuthApi needs the activity so
        // that it can show its loading dialog.
        accountApi = new AuthApi(getActivity());

        findView(getResId("login_register_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginListener.goBack();
            }
        });
        registerButton.setOnClickListener(new RegisterClickListener());
    }

    class RegisterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ignores a tap that comes within 500 ms of the previous one, so a double tap cannot
            // send two registrations.
            if (isFastClick()) {
                return;
            }
            String acc = accountInput.getText().toString().trim();
            // Declared final because the nested success callback later passes it to completeLogin
            // to be saved with the account.
            final String pwd = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(pwd)) {
                showToast(CommonUtil.getStringByName("maya_tips_login_no_name_or_pwd", getActivity()));
                return;
            }
            // Stays disabled until the server answers, and both outer callbacks re-enable it.
            // Because defaultTip is true and the context is an Activity, a non-cancelable loading
            // dialog with the default text also covers the screen meanwhile.
            registerButton.setEnabled(false);
            accountApi.register(acc, pwd, new HttpCallBack() {
                @Override
                public void onSuccess(String content) {
                    registerButton.setEnabled(true);
                    // An HTTP success can still carry a nonzero errcode. checkResult separates
                    // that case and passes on only the data text.
                    loginListener.getLoginHelper().checkResult(content, new HttpCallBack() {
                        @Override
                        public void onSuccess(String content) {
                            // Uses type 100105, the password-login type, and isAuto false, because
                            // this login uses the password just typed in.
                            loginListener.getLoginHelper().completeLogin(content, pwd, 100105, false, loginListener.getLoginCallback());
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            showToast(msg);
                        }
                    });
                }

                @Override
                public void onFail(int code, String msg) {
                    registerButton.setEnabled(true);
                    showToast(msg);
                }
            }, true, "");
        }
    }
}
