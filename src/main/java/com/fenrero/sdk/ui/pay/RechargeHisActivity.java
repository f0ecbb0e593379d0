/*
 * Standalone recharge-history screen that pages through the same list endpoint as the member
 * center, with one history only. initView asks for page 1 straight away, onRefresh starts again
 * from page 1 and onLoadMore moves pn_r forward. Replies append rows, complete decides whether
 * load-more stays enabled, and pageFailed takes the page number back after an error.
 */
package com.fenrero.sdk.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.adapter.SRDetailsAdapter;
import com.fenrero.sdk.ui.membercenter.entity.RechargeDetail;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RechargeHisActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private XListView listView;
	private SRDetailsAdapter adapter;

	/**
	 * 1-based page sent as "pn"; onLoadMore raises it, onRefresh resets it and pageFailed lowers
	 * it.
	 */
	private int pn_r = 1;

	/**
	 * Page size sent as "rn" and used by complete to detect the last page.
	 */
	private int rn = 10;

	/**
	 * All rows loaded so far, passed whole to the adapter after each successful reply.
	 */
	private List<RechargeDetail> rechargeDetailList = new ArrayList<RechargeDetail>();
	
	
	public static void launch(Context context){
		Intent intent = new Intent(context,RechargeHisActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_xlistview"));
		setTitle(true, "充值明细");
		initView();
	}

	private void initView() {
		listView = (XListView) findViewById(TSYResourceUtil.getId(this,
				"pull_to_refresh_list_view"));
		listView.setXListViewListener(this);
		adapter = new SRDetailsAdapter(this);
		listView.setAdapter(adapter);
		// The type is set before the first request so the adapter renders recharge rows.
		adapter.setType(SRDetailsAdapter.TYPE_RECHARGE);
		getRechargeList();
	}
	
	private void getRechargeList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", String.valueOf(pn_r));
		params.put("rn", String.valueOf(rn));
		TRequest.get(this, this, "getRechargeList",
				URLConstants.URL_RECHARGE_LIST, params, this);
	}

	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		String errcode = response.optString("errcode");
		// A missing errcode reads as "" and takes this error branch too.
		if (!"0".equals(errcode)) {
			// 请求数据失败
			pageFailed();
			Toast.makeText(this, response.optString("errmsg"),
					Toast.LENGTH_SHORT).show();
		} else {
			// 请求数据成功
			try {
				// Any exception while reading the data is caught below and only printed.
				JSONObject jsonObject = response.optJSONObject("data");
				if ("getRechargeList".equals(requestTag)) {
					List<RechargeDetail> data = BaseEntity.getListByReflect(
							jsonObject, "list", RechargeDetail.class);
					// Rows are appended; onRefresh clears the list first to avoid duplicating page
					// 1. A null list is taken as an empty page.
					if (data != null) {
						rechargeDetailList.addAll(data);
					}
					adapter.setRechargeData(rechargeDetailList);
					complete(data != null ? data.size() : 0);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void requestDidFailed(String requestTag, Throwable t, int errorNo,
			String strMsg) {
		super.requestDidFailed(requestTag, t, errorNo, strMsg);
		// Handled like an error answer, but with a fixed message.
		pageFailed();
		Toast.makeText(this, "获取数据失败!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ends the refresh and load-more indicators after an error answer or a failed request, and
	 * rolls back pn_r, so the next load-more requests the failed page again.
	 */
	private void pageFailed() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (pn_r > 1) {
			pn_r -= 1;
		}
	}

	/**
	 * Stops both indicators, then allows another page only when a full page arrived: with rn = 10,
	 * a reply of 10 rows keeps load-more on, while 4 rows turn it off.
	 */
	private void complete(int size) {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (size < rn) {
			// 没有下一页
				listView.setPullLoadEnable(false);
		} else {
			// 有下一页
				listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh() {
			// Clearing before the request keeps page 1 from being appended after the old rows.
			pn_r = 1;
			rechargeDetailList.clear();
			getRechargeList();
	}

	@Override
	public void onLoadMore() {
			// Advanced before the request; pageFailed undoes it if the page cannot be loaded.
			pn_r += 1;
			getRechargeList();
	}
	
	@Override
	protected void handleTitleBarEvent(int position) {
		super.handleTitleBarEvent(position);
		// The left title button closes the screen.
		if(position==BaseActivity.LEFT_BUTTON){
			finish();
		}
	}
}
