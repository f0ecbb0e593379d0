/*
 * Resets a password inside the login dialog using a phone number, an SMS code and a new password.
 * The code button checks the phone, starts the countdown and requests a reset_password code. The
 * submit button checks all three fields and calls resetPassword. Each reply passes two checks, the
 * HTTP call and then LoginMain's parser through checkResult, and a successful reset returns to
 * account login.
 */
package com.zalrinex.sdk.s.app.login.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.framework.view.common.VerifyCodeCountDown;
import com.zalrinex.sdk.shell.core.api.AuthApi;
import com.zalrinex.sdk.shell.core.view.BaseLoginView;

/**
 * 忘记密码：用绑定的手机号和验证码设置新密码，成功后回到账号登录
 */
public class ForgetPasswordPanel extends BaseLoginView {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private VerifyCodeCountDown countDownTimer;
    private AuthApi accountApi;
    /**
     * The owning LoginMain, used for navigation and for its shared reply parser.
     */
    private LoginMain loginListener;

    public ForgetPasswordPanel(Activity activity, String pageName, LoginMain loginMain) {
        super(activity, pageName);
        loginListener = loginMain;
    }

    @Override
    protected View createContentView() {
        return inflateView(getResId("maya_login_forget", "layout"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        phoneInput = (EditText) findView(getResId("login_forget_phone", "id"));
        codeInput = (EditText) findView(getResId("login_forget_code", "id"));
        passwordInput = (EditText) findView(getResId("login_forget_password", "id"));
        TextView codeText = (TextView) findView(getResId("login_forget_code_tv", "id"));
        // Drives the code button's text and is given 60 as its length. SendCodeListener starts and
        // stops it.
        countDownTimer = new VerifyCodeCountDown(codeText, 60, getActivity());
        accountApi = new AuthApi(getActivity());

        findView(getResId("login_forget_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginListener.goBack();
            }
        });
        codeText.setOnClickListener(new SendCodeListener());
        findView(getResId("login_forget_submit", "id")).setOnClickListener(new ResetClickListener());
    }

    class SendCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Ignores taps that isFastClick flags, so quick repeats do not send extra code
            // requests.
            if (isFastClick()) {
                return;
            }
            String phone = phoneInput.getText().toString().trim();
            // The phone is trimmed first, so input of only spaces counts as empty and neither the
            // countdown nor a request starts.
            if (TextUtils.isEmpty(phone)) {
                showToast(CommonUtil.getStringByName("maya_common_input_phone", getActivity()));
                return;
            }
            // The countdown starts before the request. Each failure path below stops it again, so
            // the user does not wait out a code that was never sent.
            countDownTimer.start();
            accountApi.sendVerifyCode(phone, "reset_password", "", new HttpCallBack() {
                @Override
                public void onSuccess(String content) {
                    // A successful HTTP call can still carry a server error, so checkResult
                    // decides whether the code was really sent.
                    loginListener.getLoginHelper().checkResult(content, new HttpCallBack() {
                        @Override
                        public void onSuccess(String content) {
                            showToast(CommonUtil.getStringByName("maya_common_toast_vcode_sent", getActivity()));
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            showToast(msg);
                            countDownTimer.stop();
                        }
                    });
                }

                @Override
                public void onFail(int code, String msg) {
                    showToast(msg);
                    countDownTimer.stop();
                }
            }, true);
        }
    }

    class ResetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isFastClick()) {
                return;
            }
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            String pwd = passwordInput.getText().toString().trim();
            // Fields are checked in the order phone, code, password, and only the first empty one
            // is reported. For example, an empty code and an empty password show only the code
            // prompt.
            if (TextUtils.isEmpty(phone)) {
                showToast(CommonUtil.getStringByName("maya_common_input_phone", getActivity()));
            } else if (TextUtils.isEmpty(code)) {
                showToast(CommonUtil.getStringByName("maya_common_toast_vcode_is_null", getActivity()));
            } else if (TextUtils.isEmpty(pwd)) {
                showToast(CommonUtil.getStringByName("maya_tips_no_new_password", getActivity()));
            } else {
                // The password is sent trimmed, so leading or trailing spaces typed in it are
                // dropped.
                accountApi.resetPassword(phone, code, pwd, new HttpCallBack() {
                    @Override
                    public void onSuccess(String content) {
                        loginListener.getLoginHelper().checkResult(content, new HttpCallBack() {
                            @Override
                            public void onSuccess(String content) {
                                showToast(CommonUtil.getStringByName("maya_tips_password_reset", getActivity()));
                                // Switches to the account login page, which LoginMain reuses if it
                                // already exists.
                                loginListener.showAccountLogin();
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                // On any failure the panel stays where it is so the user can
                                // correct the fields and retry.
                                showToast(msg);
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        showToast(msg);
                    }
                }, true, "");
            }
        }
    }
}
