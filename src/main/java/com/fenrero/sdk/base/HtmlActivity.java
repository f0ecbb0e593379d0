/*
 * Shows a web page inside the BaseActivity title bar shell and adds the current user sign to every
 * URL it loads. Callers start it for a result through launch, and the intent extras supply the
 * URL, the title and whether the left button is shown. The page can call clickOnSDK through a
 * JavaScript bridge; when it passes this app's id, the activity clears the session, opens the
 * login screen and returns RESULT_CODE. Back presses and the left title button move through the
 * web history before closing the screen.
 */
package com.fenrero.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.service.PollingService;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import core.util.CoreLog;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class HtmlActivity extends BaseActivity {
    /**
     * Callers can check for REQUEST_CODE and RESULT_CODE in onActivityResult to see that the page
     * ended with a logout.
     */
    public static final int REQUEST_CODE = 2016;
    public static final int RESULT_CODE = 2017;
    protected String url;
    protected String title;
    /**
     * Defaults to true when the caller leaves out the isShowLeft extra.
     */
    protected boolean isShowLeft = true;

    private TsyWebView webView;
    private Handler mHandler = new Handler();

    public static void launch(Context context, String url) {
        launch(context, url, null);
    }

    /**
     * The context must be an Activity, because it is cast in order to call startActivityForResult.
     */
    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void launch(Context context, String url, String title, boolean isShowLeft) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isShowLeft", isShowLeft);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseActivity's wrapper, which puts the title bar above the web layout.
        setContentView(TSYResourceUtil.getLayoutId(this,
                "tsy_sdk_html_layout"));

        webView = (TsyWebView) findViewById(TSYResourceUtil.getId(this, "webView"));
        webView.setWebViewClient(new HtmlWebViewClient());
        // Exposes this activity to page scripts under the name "sdk"; on newer platform levels
        // only methods marked @JavascriptInterface, here clickOnSDK, can be called.
        webView.addJavascriptInterface(this, "sdk");

        Intent intentFrom = getIntent();
        url = intentFrom.getStringExtra("url");
        title = intentFrom.getStringExtra("title");
        isShowLeft = intentFrom.getBooleanExtra("isShowLeft", true);
        if (url != null) {
            // Adds the sign only when no userSign parameter is present, choosing the separator by
            // whether a query string exists: "page" becomes "page?userSign=S" and "page?a=1"
            // becomes "page?a=1&userSign=S".
            if (!url.contains("userSign=")) {
                if (url.contains("?")) {
                    url += "&userSign=" + TSYSDK.USER_SIGN;
                } else {
                    url += "?userSign=" + TSYSDK.USER_SIGN;
                }
            }
            // the user sign is a session credential and is masked in the log
            Log.d("HtmlActivity", url.replace("userSign=" + TSYSDK.USER_SIGN, "userSign=***"));
            webView.loadUrl(url);
        }

        // A null or empty title leaves the bar text from the layout and keeps the left button
        // hidden.
        if (title != null && !title.equals("")) {
            setTitle(isShowLeft, title);
        }

    }

    /**
     * Applies the same userSign rule to every link the page follows, and returns true because it
     * has already loaded the new URL itself.
     */
    class HtmlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CoreLog.d("HtmlActivity", url);
            if (!url.contains("userSign=")) {
                if (url.contains("?")) {
                    url += "&userSign=" + TSYSDK.USER_SIGN;
                } else {
                    url += "?userSign=" + TSYSDK.USER_SIGN;
                }
            }
            view.loadUrl(url);
            return true;
        }

    }

    public void onBackPressed() {
        // Steps back through the WebView history first and leaves the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void handleTitleBarEvent(int position) {
        super.handleTitleBarEvent(position);
        // The left button behaves like the back key; the right button and the left text are
        // already closed by BaseActivity's listener.
        if (position == BaseActivity.LEFT_BUTTON) {
            onBackPressed();
        }
    }

    @JavascriptInterface
    public void clickOnSDK(final String appid) {
        CoreLog.d("HtmlActivity", appid);
        // Script bridge calls arrive off the main thread, so the work is posted to a Handler that
        // was created with the activity on the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                // Calls from a page that passes any other app id are ignored.
                if (TSYSDK.getAppId(HtmlActivity.this).equals(appid))
                    goToLogin();
            }
        });
    }

    /**
     * Clears the token, stops the polling service and clears cookies before telling the logout
     * listener, then opens the login screen and returns RESULT_CODE to the caller.
     */
    private void goToLogin() {
        Toast.makeText(this, "已成功退游，请重新登录！", Toast.LENGTH_LONG).show();

        TRequest.removeParam("token");
        PollingUtils.stopPollingService(this, PollingService.class, "com.fenrero.sdk.service.PollingService");
        x.Ext.init(getApplication());
        DbCookieStore.INSTANCE.removeAll();
        if (TSYSDK.getInstance().onLogoutListener != null) {
            TSYSDK.getInstance().onLogoutListener.onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
        }
        LoginActivity.launch(HtmlActivity.this, true);
        //返回成功代码
        setResult(RESULT_CODE);
        finish();

    }
}
