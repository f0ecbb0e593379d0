package com.zalrinex.sdk.framework.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;

/**
 * 支付页面。页面结束时跳转到 maya://pay?status=success|fail|cancel&msg=...，结果交给回调；关闭弹窗即取消支付。
 */
public class PayWebDialog extends Dialog {

    public PayWebDialog(Context context, String url, final SdkResultCallback callback, final PayOrder order) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL loads normally inside the WebView.
                if (!url.startsWith("maya://pay")) {
                    return false;
                }
                Uri result = Uri.parse(url);
                String status = result.getQueryParameter("status");
                String msg = result.getQueryParameter("msg");
                // dismiss does not fire the OnCancelListener, so a result URL never also reports
                // "cancel pay".
                dismiss();
                if ("success".equals(status)) {
                    Bundle data = new Bundle();
                    data.putString("order_no", order.getOrderNo());
                    data.putString("cp_order_no", order.getCpOrderNo());
                    data.putString("amount", order.getAmount());
                    callback.onSuccess(data);
                } else if ("cancel".equals(status)) {
                    callback.onCancel(msg);
                } else {
                    // Every status other than success and cancel counts as failure, including a
                    // missing one; msg may then be null.
                    callback.onFail(msg);
                }
                // Returning true stops the WebView from trying to load the maya URL.
                return true;
            }
        });
        setContentView(webView);
        // Set after setContentView so the dialog window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs when the dialog is cancelled, for example by the back key.
                callback.onCancel("cancel pay");
            }
        });
        // Loaded last, after the client is set, so even the page's first redirect is intercepted.
        webView.loadUrl(url);
    }
}
