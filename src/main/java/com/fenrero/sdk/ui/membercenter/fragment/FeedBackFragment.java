package com.fenrero.sdk.ui.membercenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrero.sdk.base.BaseFragment;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import core.util.CoreLog;

import java.util.List;

public class FeedBackFragment extends BaseFragment{
	private TsyWebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(TSYResourceUtil.getLayoutId(getActivity(), "tsy_sdk_fragment_feedback"), container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Comparing against getUrl stops a reload when the page is already showing; the null check
		// covers a visibility hint that arrives before the view exists.
		if (webView != null && !(URLConstants.URL_FEEDBACK+TRequest.getParamsValueByKey(Constants.APPID)).equals(webView.getUrl())) {
            webView.loadUrl(URLConstants.URL_FEEDBACK+TRequest.getParamsValueByKey(Constants.APPID));
        }
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Same guard as in onViewCreated, so whichever of the two runs second does not load the
		// page twice.
		if(isVisibleToUser && webView != null && !(URLConstants.URL_FEEDBACK+TRequest.getParamsValueByKey(Constants.APPID)).equals(webView.getUrl())){
			CoreLog.d("wocaoshould", URLConstants.URL_FEEDBACK+TRequest.getParamsValueByKey(Constants.APPID));
			webView.loadUrl(URLConstants.URL_FEEDBACK+TRequest.getParamsValueByKey(Constants.APPID));
		}
	}

	private void initView(View view) {
		webView = (TsyWebView) view.findViewById(TSYResourceUtil.getId(getActivity(), "webView"));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CoreLog.d("URL-shouldOverrideUrl:", url);
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					if (isQQClientAvailable(getActivity())){
						Intent intent = new Intent();
						if (url.startsWith("intent://")) {
							String[] urlSplit = url.split(";");				
							if (urlSplit.length > 2 && urlSplit[1].startsWith("scheme=")) {
								url = url.replace("intent://", urlSplit[1].replace("scheme=", "")+ "://");
							}
						}
						intent.setData(Uri.parse(url));
						intent.setPackage("com.tencent.mobileqq");
						// With no matching activity in that package, the tap is silently dropped
						// instead of throwing ActivityNotFoundException.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							startActivity(intent);
						}
					} else {
						((TSYMainActivity)getActivity()).toast("您没有安装QQ");
					}
				}
				// True is returned for every URL, http and https included, so the WebView never
				// follows a tapped link itself.
				return true;
			}
		});
	}
	// 判断是否安装了qq
	private boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// Linear scan by package name that stops at the first match; a null list counts as not
		// installed.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq"))
					return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing false keeps the disk cache, and the parent is emptied of all its children before
		// destroy, because the WebView must not be used after destroy.
		if (webView != null) {
			webView.clearCache(false);
			webView.removeAllViews();
			if (webView.getParent() != null)
				((ViewGroup) webView.getParent()).removeAllViews();
			webView.destroy();
		}
	}
}
