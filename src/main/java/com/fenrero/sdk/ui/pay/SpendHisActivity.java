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
import com.fenrero.sdk.ui.membercenter.entity.SpendDetail;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Paged spend history list. Pull-to-refresh restarts at page 1 and load-more requests the next
 * page; each page is appended to spendDetailList.
 */
public class SpendHisActivity extends BaseActivity implements XListView.IXListViewListener {

	private SRDetailsAdapter adapter;

	private XListView listView;
	private List<SpendDetail> spendDetailList = new ArrayList<SpendDetail>();

	/**
	 * One-based page number sent as "pn". onRefresh resets it to 1 and onLoadMore increments it
	 * before each request.
	 */
	private int pn_s = 1;
	/**
	 * Page size sent as "rn". complete() also compares against it to decide whether another page
	 * may exist.
	 */
	private int rn = 10;

	public static void launch(Context context) {
		Intent intent = new Intent(context, SpendHisActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TSYResourceUtil.getLayoutId(this,
				"tsy_sdk_xlistview"));
		setTitle(true, "消费明细");
		initView();
	}

	private void initView() {

		listView = (XListView) findViewById(TSYResourceUtil.getId(this,
				"pull_to_refresh_list_view"));
		listView.setXListViewListener(this);
		adapter = new SRDetailsAdapter(this);
		listView.setAdapter(adapter);
		adapter.setType(SRDetailsAdapter.TYPE_SPEND);

		getSpendList();
	}

	private void getSpendList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", String.valueOf(pn_s));
		params.put("rn", String.valueOf(rn));
		// The "getSpendList" tag must match the tag checked in requestDidSuccess, or the response
		// is ignored.
		TRequest.get(this, this, "getSpendList", URLConstants.URL_TRADE_LIST,
				params, this);
	}

	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		// Any errcode other than "0" shows errmsg, stops the refresh and load-more indicators and
		// rolls back the page of a load-more.
		if (!"0".equals(response.optString("errcode"))) {
			pageFailed();
			Toast.makeText(this, response.optString("errmsg"),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = response.optJSONObject("data");
				if ("getSpendList".equals(requestTag)) {
					List<SpendDetail> data = BaseEntity.getListByReflect(
							jsonObject, "list", SpendDetail.class);
					if (data != null) {
						// A null list is treated as an empty page: nothing is appended, and
						// complete() receives 0, which disables load-more.
						spendDetailList.addAll(data);
					}
					adapter.setSpendData(spendDetailList);
					// With rn = 10, a page of 7 items disables load-more and a page of 10 keeps it
					// enabled. When the total is an exact multiple of 10, one further request
					// returns an empty page.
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
		pageFailed();
		Toast.makeText(this, "获取数据失败!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ends the refresh and load-more indicators after an error answer or a failed request, and
	 * rolls back pn_s, so the next load-more requests the failed page again.
	 */
	private void pageFailed() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (pn_s > 1) {
			pn_s = pn_s - 1;
		}
	}

	private void complete(int size) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// A short page is taken as the last page.
		if (size < rn) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh() {
		pn_s = 1;
		// The old rows are cleared before the page-1 request, so the adapter keeps showing stale
		// rows until setSpendData is called on success.
		spendDetailList.clear();
		getSpendList();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; a failure rolls it back, so a retry asks for
		// the same page.
		pn_s = pn_s + 1;
		getSpendList();
	}

	@Override
	protected void handleTitleBarEvent(int id) {
		super.handleTitleBarEvent(id);
		// The left title button closes this screen.
		if (id == BaseActivity.LEFT_BUTTON) {
			finish();
		}
	}

}
