/*
 * A WebView that turns on JavaScript and DOM storage and sets UTF-8 as the default text encoding
 * in its constructor, so any layout using it gets these settings.
 */
package com.fenrero.sdk.view.tsyWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * SDK 的 H5 页面容器：自己开启 JavaScript 和 DOM storage。
 */
public class TsyWebView extends WebView {

    public TsyWebView(Context context) {
        // Passes null attrs to the two-argument constructor, so both share the setup.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public TsyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }
}
