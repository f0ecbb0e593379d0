/*
 * Fetches a list of More entries from URL_MORE and shows them in a grid with one fixed placeholder
 * cell at the end. Tapping an entry makes a WebView visible and loads that entry's targetUrl. The
 * list is requested once in initView and again every time the fragment becomes visible. A
 * successful answer replaces the contents of moreList, which the adapter reads directly.
 * onBackPressed gives the host the chance to step back through the WebView history first, and
 * hides the WebView once that history is empty.
 */
package com.fenrero.sdk.ui.membercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.base.BaseFragment;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.ui.membercenter.entity.More;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import core.view.roundCornerImageView.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MoreFragment extends BaseFragment{
	private TSYMainActivity activity;
	private TsyWebView webView;
	private List<More> moreList;
	private GridView more_gv;
	private MoreGridAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(TSYResourceUtil.getLayoutId(getActivity(), "tsy_sdk_fragment_more"), container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This runs on every switch to visible, so the grid is fetched again each time the tab is
		// shown, on top of the fetch in initView.
		if(isVisibleToUser){
			requestMore();
		}
	}

	private void initView(View view) {
		activity = (TSYMainActivity) getActivity();
		webView = (TsyWebView) view.findViewById(TSYResourceUtil.getId(activity, "webView"));
		more_gv = (GridView) view.findViewById(TSYResourceUtil.getId(activity, "more_gv"));
		moreList = new ArrayList<More>();
		adapter = new MoreGridAdapter();
		more_gv.setAdapter(adapter);
		requestMore();
	}
	
	private void requestMore(){
		// The tag "requestMore" must match the check in requestDidSuccess, or the answer is
		// ignored.
		TRequest.get(activity, this, "requestMore", URLConstants.URL_MORE, this, "正在获取数据");
	}
	
	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		// A missing errcode counts as success; a nonzero one only shows errmsg and leaves the grid
		// unchanged.
		if(response.has("errcode")&&response.optInt("errcode")!=0){
			activity.toast(response.optString("errmsg"));
		}else{
			if("requestMore".equals(requestTag)){
				try {
					List<More> tempList  = BaseEntity.getListByReflect(response.optJSONObject("data"), "list", More.class);
					// A null list keeps the old entries, while an empty list clears the grid down
					// to the placeholder; a JSONException is swallowed and also leaves the grid as
					// it was.
					if(tempList!=null){
						moreList.clear();
						moreList.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
			}
		}
	}
	
	@Override
	public void requestDidFailed(String requestTag, Throwable t,
			int errorNo, String strMsg) {
		super.requestDidFailed(requestTag, t, errorNo, strMsg);
		activity.toast(strMsg);
	}
	
	private class MoreGridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// One extra cell for the placeholder: with 3 entries the count is 4, and position 3 is
			// the placeholder.
			return moreList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return position<moreList.size()?moreList.get(position):"";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			More more = null;
			ViewHolder holder;
			// more stays null only at position == size, which selects the placeholder branch
			// below.
			if(position<moreList.size()){
				more = moreList.get(position);
			}
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(TSYResourceUtil.getLayoutId(activity, "tsy_sdk_item_more_gridview"), null);
				holder.pic_iv = (RoundCornerImageView) convertView.findViewById(TSYResourceUtil.getId(activity, "pic_iv"));
				holder.title_txt = (TextView) convertView.findViewById(TSYResourceUtil.getId(activity, "title_txt"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells keep their old listener, so the placeholder branch must clear it, or
			// the placeholder would open a previous entry's page.
			if(more!=null){
				x.image().bind(holder.pic_iv, URLConstants.URL_IMG_HOST+more.pic, ImageOptions.DEFAULT);
				holder.title_txt.setText(more.name);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						webView.setVisibility(View.VISIBLE);
						// The entry is looked up again by position when the click happens, so it
						// reflects the list as it is then.
						webView.loadUrl(moreList.get(position).targetUrl);
					}
				});
			}else{
				holder.pic_iv.setImageResource(TSYResourceUtil.getDrawableId(activity, "tsy_sdk_wait_more"));
				holder.title_txt.setText("期待更多");
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
		
		private class ViewHolder {
			RoundCornerImageView pic_iv;
			TextView title_txt;
		}
	}
	
	public boolean onBackPressed(){
		// Returns true when the back press was consumed here: either one history step back, or
		// hiding the WebView.
		if(webView.getVisibility()==View.VISIBLE){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				webView.setVisibility(View.GONE);
			}
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same teardown as the feedback page: the cache is cleared with the disk cache kept, the
		// parent is emptied, and destroy comes last.
		if (webView != null) {
			webView.clearCache(false);
			webView.removeAllViews();
			if (webView.getParent() != null)
				((ViewGroup) webView.getParent()).removeAllViews();
			webView.destroy();
		}
	}
}
