/*
 * Opens a web page for ad position "1" in a TsyWebView inside the shared html layout, titled "活动",
 * and keeps it until the user closes it.
 */
package com.fenrero.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import core.network.RequestAgent;

/**
 * 弹窗广告：登录（实名认证检查）后打开，显示广告页，直到用户点标题栏的关闭按钮
 */
public class AdActivity extends BaseActivity {

    /** 广告位：登录后弹窗 */
    private static final String POSITION_LOGIN = "1";

    private TsyWebView webView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AdActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is added, so callers pass an Activity context.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_html_layout"));
        setTitle(false, "活动");

        webView = (TsyWebView) findViewById(TSYResourceUtil.getId(this, "webView"));
        // The URL is URL_AD_DIALOG with the position appended, then given the common params by
        // RequestAgent.
        webView.loadUrl(RequestAgent.addCommonParams(URLConstants.URL_AD_DIALOG + POSITION_LOGIN));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers onCreate failing before the view was assigned.
        if (webView != null) {
            webView.destroy();
        }
    }
}
