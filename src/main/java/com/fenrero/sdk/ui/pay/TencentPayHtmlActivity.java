package com.fenrero.sdk.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.util.TSYResourceUtil;

/**
 * 财付通H5支付页. Loads the pay page of the order named by the "bizno" extra and always returns
 * TECENT_PAY_RESULT_CODE with an Intent: "isSuccess" is true once the page reaches the pay/finish
 * page, false when the user leaves before that. The WeChat and UnionPay pages differ only in their
 * page, title and codes.
 */
public class TencentPayHtmlActivity extends BaseActivity {

    /**
     * These codes are for startActivityForResult. Each pay page and the coupon list own a distinct
     * pair from 3001 to 3008, so keep them apart.
     */
    public static final int TECENT_PAY_REQUEST_CODE = 3001, TECENT_PAY_RESULT_CODE = 3002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same page as HtmlActivity: one TsyWebView, which turns on JavaScript itself.
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_html_layout"));
        setTitle(false, getPayTitle());
        WebView webView = (WebView) findViewById(TSYResourceUtil.getId(this, "webView"));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The finish page is read from URL_HOST at the time of the click, the same host as the pay page.
                if (url.startsWith(URLConstants.URL_HOST.concat("pay/finish"))) {
                    backWithResult(true);
                    return true;
                }
                // Any other URL, including the pay page's own steps, loads in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // A missing extra gives "bizno=null". getPayUrl() must end where a query parameter can
        // follow, such as "?" or "&".
        webView.loadUrl(getPayUrl() + "bizno=" + getIntent().getStringExtra("bizno"));
    }

    protected String getPayUrl() {
        return URLConstants.URL_TENCENT_PAY;
    }

    protected String getPayTitle() {
        return "财付通支付";
    }

    protected int getResultCode() {
        return TECENT_PAY_RESULT_CODE;
    }

    private void backWithResult(boolean isSuccess) {
        Intent intent = new Intent();
        intent.putExtra("isSuccess", isSuccess);
        setResult(getResultCode(), intent);
        finish();
    }

    /**
     * Back never walks the WebView's history; it always ends the page as not paid.
     */
    @Override
    public void onBackPressed() {
        backWithResult(false);
    }

    @Override
    protected void handleTitleBarEvent(int position) {
        super.handleTitleBarEvent(position);
        // After the base handling, the right title button closes the page as not paid.
        if (position == BaseActivity.RIGHT_BUTTON) {
            backWithResult(false);
        }
    }
}
