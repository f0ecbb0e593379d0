/*
 * Home page of the login dialog, with two buttons that ask the owning LoginMain to show either the
 * account login page or the phone login page.
 */
package com.zalrinex.sdk.s.app.login.view;

import android.app.Activity;
import android.view.View;

import com.zalrinex.sdk.shell.core.view.BaseLoginView;

/**
 * 登录主页：账号登录、手机登录
 */
public class LoginHomePanel extends BaseLoginView {

    private LoginMain loginListener;

    public LoginHomePanel(Activity activity, String pageName, LoginMain loginMain) {
        super(activity, pageName);
        loginListener = loginMain;
    }

    @Override
    protected View createContentView() {
        // Inflated from maya_login_home, which must contain login_home_account and
        // login_home_phone for onInit to find them.
        return inflateView(getResId("maya_login_home", "layout"));
    }

    @Override
    protected void onInit() {
        // The base setup runs before the buttons are wired.
        super.onInit();
        findView(getResId("login_home_account", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginListener.showAccountLogin();
            }
        });
        findView(getResId("login_home_phone", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginListener.showPhoneLogin();
            }
        });
    }
}
