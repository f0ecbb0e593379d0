package com.zalrinex.sdk.shell.core.web;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrinex.sdk.framework.interfaces.ResultCallback;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;

/**
 * 在弹窗中打开实名认证 / 监护人页面。页面完成时跳转到
 * maya://auth?has_name_auth=&is_adult=&age=&has_guard=，结果保存给当前用户；页面关闭时回调 onSuccess。
 */
public class WebPageLoader {

    /**
     * @param force      不使用缓存
     * @param appendUser 地址加上当前用户
     */
    public static void showWebPage(final Context context, String url, boolean force, boolean appendUser,
            final ResultCallback callback) {
        if (appendUser) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("user_id", SdkStorage.getUserId(context))
                    .appendQueryParameter("token", SdkStorage.getUserToken(context)).build().toString();
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        if (force) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false hands every other URL back to the WebView to load in place.
                if (!url.startsWith("maya://auth")) {
                    return false;
                }
                Uri result = Uri.parse(url);
                String userId = SdkStorage.getUserId(context);
                // Each flag is true only for the exact string "1"; a missing parameter reads as
                // false.
                SdkStorage.setUserAuth(context, userId, "1".equals(result.getQueryParameter("has_name_auth")));
                SdkStorage.setUserAdult(context, userId, "1".equals(result.getQueryParameter("is_adult")));
                SdkStorage.setUserAge(context, userId, Integer.parseInt(result.getQueryParameter("age")));
                SdkStorage.setUserGuard(context, userId, "1".equals(result.getQueryParameter("has_guard")));
                dialog.dismiss();
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onSuccess();
            }
        });
        dialog.show();
        webView.loadUrl(url);
    }
}
