/*
 * Shows a member's spend history and recharge history in one pull-to-refresh list, with a header
 * holding the user's details, a radio group that picks which history is shown, and a top-up
 * button. Each history keeps its own page number, accumulated rows and has-next-page flag, and the
 * field type chooses which set onRefresh, onLoadMore and setUserVisibleHint act on. Requests go
 * out through TRequest tagged "getRechargeList" or "getSpendList"; replies come back to
 * requestDidSuccess or requestDidFailed, which append rows and then call complete or pageFailed.
 * The listView and adapter built in initView are used by every later step.
 */
package com.fenrero.sdk.ui.membercenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.base.BaseFragment;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.ui.membercenter.adapter.SRDetailsAdapter;
import com.fenrero.sdk.ui.membercenter.entity.RechargeDetail;
import com.fenrero.sdk.ui.membercenter.entity.SpendDetail;
import com.fenrero.sdk.ui.membercenter.entity.User;
import com.fenrero.sdk.ui.pay.RechargeActivity;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;
import com.fenrero.sdk.view.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值明细
 */
	
public class RechargeFragment extends BaseFragment implements XListView.IXListViewListener {

	/**
	 * One list view shared by both histories; the header with user details and tabs is added to it
	 * in initView.
	 */
	private XListView listView;
	/**
	 * Host activity, cast to TSYMainActivity; its user field fills the header and decides whether
	 * top-up may start.
	 */
	private TSYMainActivity activity;
	/**
	 * Single adapter for both histories; setType plus setSpendData or setRechargeData switch what
	 * it renders.
	 */
	private SRDetailsAdapter adapter;
	/**
	 * History currently shown; starting at spend means the first visible call loads spend rows.
	 */
	private int type = SRDetailsAdapter.TYPE_SPEND;

	private ImageView user_avatar_iv;
	private TextView user_name_txt, user_mobile_txt, user_balance_txt;

	/**
	 * 1-based page numbers for spend (pn_s) and recharge (pn_r); onLoadMore raises them, onRefresh
	 * resets them to 1 and pageFailed lowers them again.
	 */
	private int pn_s = 1, pn_r = 1;

	/**
	 * Rows per page, sent as "rn"; complete compares each reply's size with it to decide whether
	 * another page exists.
	 */
	private int rn = 10;

	/**
	 * Rows gathered across pages for each history; the whole list is handed to the adapter after
	 * every successful reply.
	 */
	private List<SpendDetail> spendDetailList = new ArrayList<SpendDetail>();
	private List<RechargeDetail> rechargeDetailList = new ArrayList<RechargeDetail>();

	/**
	 * Whether load-more is allowed for each history; both start true, complete sets them, and they
	 * are applied to the shared list whenever that history is shown.
	 */
	private boolean RECHARGE_NEXT_FLAG = true, SPEND_NEXT_FLAG = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is looked up by name through TSYResourceUtil instead of an R constant.
		return inflater.inflate(TSYResourceUtil.getLayoutId(getActivity(), "tsy_sdk_fragment_recharge"),
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {// fragment可见
			// 在这里做刷新数据的操作
			if (type == SRDetailsAdapter.TYPE_RECHARGE) {
				// The shared list must take the shown history's own flag, otherwise load-more
				// could stay on for a history already at its end.
				listView.setPullLoadEnable(RECHARGE_NEXT_FLAG);
				if (rechargeDetailList.size() == 0) {
					getRechargeList();
				}
			} else if (type == SRDetailsAdapter.TYPE_SPEND) {
				listView.setPullLoadEnable(SPEND_NEXT_FLAG);
				if (spendDetailList.size() == 0) {
					getSpendList();
				}
			}
			// Runs on every visible call, so the header follows changes to activity.user.
			setUserData();
		}
	}

	private void initView(View view) {
		activity = (TSYMainActivity) getActivity();
		listView = (XListView) view.findViewById(TSYResourceUtil.getId(activity,
				"pull_to_refresh_list_view"));
		listView.setXListViewListener(this);
		View headerView = View.inflate(getActivity(), TSYResourceUtil.getLayoutId(
				activity, "tsy_sdk_fragment_recharge_header"), null);
		// The tab and user views live in the header view, not the fragment layout, so they are
		// found on headerView.
		RadioGroup radioGroup = (RadioGroup) headerView.findViewById(TSYResourceUtil
				.getId(activity, "radioGroup"));
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Ids are resolved by name at runtime, so the checked id is compared
						// against getId results rather than R.id constants.
						if (checkedId == TSYResourceUtil.getId(activity,
								"spend_detail_radio")) {
							type = SRDetailsAdapter.TYPE_SPEND;
							adapter.setSpendData(spendDetailList);
						} else if (checkedId == TSYResourceUtil.getId(activity,
								"recharge_detail_radio")) {
							type = SRDetailsAdapter.TYPE_RECHARGE;
							adapter.setRechargeData(rechargeDetailList);
						}
						adapter.setType(type);
						// Re-runs the visibility path so the new tab gets its flag, its first page
						// if empty, and fresh header text.
						setUserVisibleHint(true);
					}
				});
		user_avatar_iv = (ImageView) headerView.findViewById(TSYResourceUtil
				.getId(activity, "user_avatar_iv"));
		user_name_txt = (TextView) headerView.findViewById(TSYResourceUtil
				.getId(activity, "user_name_txt"));
		user_mobile_txt = (TextView) headerView.findViewById(TSYResourceUtil
				.getId(activity, "user_mobile_txt"));
		user_balance_txt = (TextView) headerView.findViewById(TSYResourceUtil
				.getId(activity, "user_balance_txt"));
		MaterialRippleView topay_btn = (MaterialRippleView) headerView
				.findViewById(TSYResourceUtil.getId(activity, "topay_btn"));
		topay_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
			
			@Override
			public void onComplete(MaterialRippleView rippleView) {
				// Top-up opens only for a user with a non-empty mobile number; with no user or no
				// mobile the notice dialog is shown instead.
				if(activity.user != null && !TextUtils.isEmpty(activity.user.mobile)){
					RechargeActivity.launch(activity);
				}else{
					NoticeDialog.getInstance().show(activity);
				}
			}
		});
		listView.addHeaderView(headerView);
		adapter = new SRDetailsAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	/**
	 * Does nothing when activity.user is null, so the header keeps its previous text; e.g. a
	 * balance of 12.5 is shown as "余额:12.5元".
	 */
	private void setUserData() {
		User user = activity.user;
		if (user != null) {
			user_name_txt.setText(user.username);
			user_mobile_txt.setText("手机:" + user.mobile);
			user_balance_txt.setText("余额:" + user.balance + "元");
		}
	}

	/**
	 * Sends the current page and size, e.g. pn_r = 2 and rn = 10 give pn=2 and rn=10; the tag is
	 * what requestDidSuccess matches on.
	 */
	private void getRechargeList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", String.valueOf(pn_r));
		params.put("rn", String.valueOf(rn));
		TRequest.get(activity, this, "getRechargeList",
				URLConstants.URL_RECHARGE_LIST, params, this);
	}

	/**
	 * Same as getRechargeList but for spend rows, with its own page number, endpoint and tag.
	 */
	private void getSpendList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", String.valueOf(pn_s));
		params.put("rn", String.valueOf(rn));
		TRequest.get(activity, this, "getSpendList",
				URLConstants.URL_TRADE_LIST, params, this);
	}

	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		// optString gives "" for a missing errcode, so a reply without one is handled as an error
		// too.
		if (!"0".equals(response.optString("errcode"))) {
			// 请求数据失败
			pageFailed(requestTag);
			Toast.makeText(activity, response.optString("errmsg"),
					Toast.LENGTH_SHORT).show();
		} else {
			// 请求数据成功
			try {
				// Any exception while reading the data is caught below and only printed.
				JSONObject jsonObject = response.optJSONObject("data");
				if ("getRechargeList".equals(requestTag)) {
					List<RechargeDetail> data = BaseEntity.getListByReflect(
							jsonObject, "list", RechargeDetail.class);
					// Appends, so onRefresh must clear the list first or page 1 would be
					// duplicated; a null list is taken as an empty page.
					if (data != null) {
						rechargeDetailList.addAll(data);
					}
					adapter.setRechargeData(rechargeDetailList);
					// complete() sets the flag of the list the reply belongs to, so a reply
					// arriving after a tab switch leaves the other tab's flag alone.
					complete(SRDetailsAdapter.TYPE_RECHARGE, data != null ? data.size() : 0);
				} else if ("getSpendList".equals(requestTag)) {
					List<SpendDetail> data = BaseEntity.getListByReflect(
							jsonObject, "list", SpendDetail.class);
					if (data != null) {
						spendDetailList.addAll(data);
					}
					adapter.setSpendData(spendDetailList);
					complete(SRDetailsAdapter.TYPE_SPEND, data != null ? data.size() : 0);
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
		// Handled like an error answer, but with a fixed message because there is no errmsg.
		pageFailed(requestTag);
		Toast.makeText(activity, "获取数据失败!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Ends any refresh/load spinner after an error answer or a failed request, and rolls back the
	 * page number advanced by onLoadMore, so the next load-more asks for the failed page again.
	 */
	private void pageFailed(String requestTag) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The > 1 guard keeps the page at least 1: if load-more raised pn_s to 3 and failed, it
		// returns to 2, while a failed refresh at page 1 stays at 1.
		if ("getRechargeList".equals(requestTag) && pn_r > 1) {
			pn_r -= 1;
		} else if ("getSpendList".equals(requestTag) && pn_s > 1) {
			pn_s -= 1;
		}
	}

	/**
	 * Ends any refresh/load spinner, then enables load-more of the listType list only when a full
	 * page came back, e.g. 10 rows with rn = 10 allows another page, 7 does not.
	 */
	private void complete(int listType, int size) {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (size < rn) {
			// 没有下一页
			if (listType == SRDetailsAdapter.TYPE_RECHARGE) {
				RECHARGE_NEXT_FLAG = false;
			} else {
				SPEND_NEXT_FLAG = false;
			}
		} else {
			// 有下一页
			if (listType == SRDetailsAdapter.TYPE_RECHARGE) {
				RECHARGE_NEXT_FLAG = true;
			} else {
				SPEND_NEXT_FLAG = true;
			}
		}
		// The list shown takes its own flag, also when the reply was for the other tab.
		listView.setPullLoadEnable(type == SRDetailsAdapter.TYPE_RECHARGE ? RECHARGE_NEXT_FLAG : SPEND_NEXT_FLAG);
	}

	@Override
	public void onRefresh() {
		// The list is cleared before the request, so the appended reply replaces the old rows
		// instead of following them.
		if (type == SRDetailsAdapter.TYPE_RECHARGE) {
			pn_r = 1;
			rechargeDetailList.clear();
			getRechargeList();
		} else {
			pn_s = 1;
			spendDetailList.clear();
			getSpendList();
		}

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; if the request fails, pageFailed takes it back.
		if (type == SRDetailsAdapter.TYPE_RECHARGE) {
			pn_r += 1;
			getRechargeList();
		} else {
			pn_s += 1;
			getSpendList();
		}
	}
}
