/*
 * Holds one FrameLayout that shows a single login page at a time. Each show method builds its page
 * on first use and reuses it afterwards, so a page keeps its state between visits. Pages receive
 * this object so they can navigate, parse server replies with the shared AuthResponseParser and
 * report results through loginCallback.
 */
package com.zalrinex.sdk.s.app.login.view;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;
import com.zalrinex.sdk.s.core.api.AuthResponseParser;
import com.zalrinex.sdk.shell.core.view.BaseLoginView;

/**
 * 登录弹窗的页面容器：创建各页面并在它们之间切换，向页面提供应答解析器和登录回调。
 */
public class LoginMain {

    private final Activity activity;
    private final FrameLayout container;
    private final AuthResponseParser loginHelper;
    private final SdkResultCallback loginCallback;

    /**
     * All pages start null and are created lazily by their show methods.
     */
    private LoginView loginView;
    private LoginHomePanel homePanel;
    private AccountLoginPanel accountPanel;
    private PhoneLoginPanel phonePanel;
    private RegisterPanel registerPanel;
    private ForgetPasswordPanel forgetPasswordPanel;

    public LoginMain(Activity activity, SdkResultCallback loginCallback) {
        this.activity = activity;
        this.loginCallback = loginCallback;
        this.loginHelper = new AuthResponseParser(activity);
        this.container = new FrameLayout(activity);
    }

    public View getView() {
        return container;
    }

    public AuthResponseParser getLoginHelper() {
        return loginHelper;
    }

    public SdkResultCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * 上次登录的账号页
     */
    public void showLoginView() {
        if (loginView == null) {
            loginView = new LoginView(activity, "login_switch", this);
        }
        show(loginView);
    }

    /**
     * 主页：账号登录和手机登录两个入口
     */
    public void showMainPage() {
        if (homePanel == null) {
            homePanel = new LoginHomePanel(activity, "login_home", this);
        }
        show(homePanel);
    }

    /**
     * 返回主页
     */
    public void goBack() {
        // Always returns to the home page, whichever page was open before.
        showMainPage();
    }

    public void showAccountLogin() {
        if (accountPanel == null) {
            accountPanel = new AccountLoginPanel(activity, "login_account", this);
        }
        show(accountPanel);
    }

    public void showPhoneLogin() {
        if (phonePanel == null) {
            phonePanel = new PhoneLoginPanel(activity, "login_phone", this);
        }
        show(phonePanel);
    }

    public void showRegister() {
        if (registerPanel == null) {
            registerPanel = new RegisterPanel(activity, "login_register", this);
        }
        show(registerPanel);
    }

    public void showForgetPassword() {
        if (forgetPasswordPanel == null) {
            forgetPasswordPanel = new ForgetPasswordPanel(activity, "login_forget", this);
        }
        show(forgetPasswordPanel);
    }

    private void show(BaseLoginView page) {
        // Only one page is attached at a time. Clearing first also lets a reused page be added
        // again, because a view that already has a parent cannot be added.
        container.removeAllViews();
        container.addView(page.getContentView());
        // onShow runs after the page is attached, on every visit and not only the first.
        page.onShow();
    }
}
