package com.fenrero.sdk.ui.membercenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import core.util.CoreLog;

import java.util.List;

/**
 * 常见问题
 * 
 */

public class CommonProblemActivity extends BaseActivity {
    private TsyWebView webView;
    
	public static void launch(Context context) {
        Intent intent = new Intent(context, CommonProblemActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_common_problem_layout"));
        setTitle(false, "常见问题");
        initView();
        
        // Skips the load when the web view already shows this exact URL.
        if(webView != null && !(URLConstants.URL_FEEDBACK + TRequest.getParamsValueByKey(Constants.APPID)).equals(webView.getUrl())){
        	webView.loadUrl(URLConstants.URL_FEEDBACK + TRequest.getParamsValueByKey(Constants.APPID));
        }
    }

    private void initView() {
        webView = (TsyWebView) findViewById(TSYResourceUtil.getId(this, "webView"));
        webView.setWebViewClient(new WebViewClient(){
        	@Override
        	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		CoreLog.d("URL-shouldOverrideUrl:", url);
        		if(!(url.startsWith("http:") || url.startsWith("https:"))){
        			if(isQQClientAvailable(CommonProblemActivity.this)){
                        Intent intent = new Intent();
                        
                        if (url.startsWith("intent://")) {
							String[] array = url.split(";");
							if (array.length > 2) {
								if (array[1].startsWith("scheme=")) {
									String scheme = array[1].replace("scheme=", "");
									url = url.replace("intent://", scheme + "://");
								}
							}
						}

                        intent.setData(Uri.parse(url));
                        // A link that no installed app takes is dropped, as FeedBackFragment does.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
        			}else {
        				toast("您没有安装QQ");
        			}
        		}
        		return true;
        	}
        });
    }

    /**
     * Walks every installed package and returns true on an exact package-name match; an empty or
     * null list gives false.
     */
    private boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
        	webView.clearCache(false);
        	webView.removeAllViews();
        	
			// This removes every child of the parent, not only the web view, so that the view is
			// detached before destroy runs.
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeAllViews();
			}
			webView.destroy();
        }
    }
    
}
