/*
 * Shows a paged list of MyGame entries in a pull-to-refresh XListView, with a footer showing the
 * rule text from each answer, and lets the user quit a game after confirming a dialog. Pages are
 * requested with currentPage and pageSize. Each answer is appended to myGameList: refresh resets
 * the page to 0 and clears the list, load more advances the page, and an error answer steps it
 * back. Confirming the dialog stores the tapped game in myGame and posts the quit request; on
 * success that game is marked as quit and the adapter is redrawn. The first fetch happens only
 * when the fragment becomes visible with an empty list.
 */
package com.fenrero.sdk.ui.membercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.base.BaseFragment;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.ui.membercenter.adapter.MyGameAdapter;
import com.fenrero.sdk.ui.membercenter.entity.MyGame;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;
import com.fenrero.sdk.view.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGameFragment extends BaseFragment implements XListView.IXListViewListener{
	private TSYMainActivity activity;
	private List<MyGame> myGameList = new ArrayList<MyGame>();
	private MyGame myGame;
	private XListView listView;
	private MyGameAdapter adapter;
	private int currentPage;
	private int pageSize = 10;
	private TextView rule_text;
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag must be a MyGame; a game whose is_quit_game is already "1"
			// ignores the tap.
			final MyGame tapped = (MyGame) v.getTag();
			if(!"1".equals(tapped.is_quit_game)){
				final NoticeDialog noticeDialog = NoticeDialog.getInstance();
				noticeDialog.confirm(activity, "亲，确认退游后，您的游戏角色将无法继续登录，该游戏下退游返现金额将退回到您的淘手游余额", new MaterialRippleView.OnRippleCompleteListener() {
					
					@Override
					public void onComplete(MaterialRippleView rippleView) {
						noticeDialog.dismiss();
						// quitGame acts on the myGame field, set here to the game of this dialog,
						// so a later tap that is not confirmed does not change it.
						myGame = tapped;
						quitGame();
					}
					
				}, null);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(TSYResourceUtil.getLayoutId(getActivity(), "tsy_sdk_fragment_mygame"), null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	private void initView(View view) {
		activity = (TSYMainActivity) getActivity();
		adapter = new MyGameAdapter(activity, onClickListener);
		listView = (XListView) view.findViewById(TSYResourceUtil.getId(activity, "pull_to_refresh_list_view"));
		listView.setXListViewListener(this);
		// The footer is added before setAdapter, which older ListView versions require before they
		// will show a footer.
		View footerView = LayoutInflater.from(activity).inflate(TSYResourceUtil.getLayoutId(activity, "tsy_sdk_item_list_my_game_footer"), null);
		rule_text = (TextView) footerView.findViewById(TSYResourceUtil.getId(activity, "exit_rule"));
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Because answers are appended, fetching only while the list is empty keeps a later
			// return to the tab from adding a page twice.
			if(isDataEmpty())
				getMyGameList();
		}
	}

	/**
	 * Returns true when the list is empty, so the list is fetched on visibility only while it has
	 * no items.
	 */
	private boolean isDataEmpty(){
		return myGameList==null||myGameList.size()==0;
	}
	
	private void getMyGameList() {
		Map<String, String> params = new HashMap<String, String>();
		// currentPage starts at the int default of 0 and is sent as a string, together with
		// pageSize.
		params.put("currentPage", String.valueOf(currentPage));
		params.put("pageSize", String.valueOf(pageSize));
		TRequest.get(activity, this, "getMyGameList", URLConstants.URL_MY_GAME, params, this);
	}
	
	public void quitGame(){
		if(myGame!=null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("gameuserid", myGame.gameuserid);
			// The signature is computed over a map that holds only gameuserid, before the
			// signature itself is added.
			params.put("signature", TRequest.getSignature(params));
			TRequest.post(activity, this, "quitGame", URLConstants.URL_QUIT_GAME, params, this);
		}
	}
	
	@Override
	public void requestDidSuccess(String requestTag, JSONObject response)
			{
		super.requestDidSuccess(requestTag, response);
		// errcode is compared as a string, so a missing errcode (read as "") is treated as an
		// error; for the list request the page is stepped back, but never below 0.
		if(!"0".equals(response.optString("errcode"))){
			if("getMyGameList".equals(requestTag)){
				listView.stopRefresh();
				listView.stopLoadMore();
				if(currentPage>0)
					currentPage--;
			}
			Toast.makeText(activity, response.optString("errmsg"), Toast.LENGTH_SHORT).show();
		}else{
			try {
				if("getMyGameList".equals(requestTag)){
					JSONObject jsonObject = response.optJSONObject("data");
					// The rule text is replaced by every page that arrives, not only the first
					// one.
					rule_text.setText(jsonObject.optString("rule"));
					List<MyGame> games = BaseEntity.getListByReflect(jsonObject, "list", MyGame.class);
					if(games!=null)
						myGameList.addAll(games);
					adapter.setData(myGameList);
					// The size of this page alone decides whether load more stays enabled.
					complete(games!=null?games.size():0);
				}else if("quitGame".equals(requestTag)){
					// myGame is the game last confirmed in the dialog, so the quit answer marks
					// that game.
					myGame.is_quit_game = "1";
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure ends the refresh and turns off load more.
				complete(0);
			}
		}
	}
	
	
	private void complete(int count) {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Example with pageSize 10: a page of 10 keeps load more on, while a page of 7 or 0 turns
		// it off.
		listView.setPullLoadEnable(count==pageSize);
	}

	@Override
	public void onRefresh() {
		// The list is cleared before the request, so it stays empty until the answer arrives.
		currentPage = 0;
		myGameList.clear();
		getMyGameList();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; an error answer rolls it back.
		currentPage ++;
		getMyGameList();
	}
}
