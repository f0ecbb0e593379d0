/*
 * Shows a grid of extra entries fetched from the server, each opening its target page in an
 * embedded web view laid over the grid. requestMore fills the shared moreList in
 * requestDidSuccess, and MoreGridAdapter reads that list to build the cells. The adapter always
 * adds one trailing placeholder cell after the real entries. Back presses first step through the
 * web view's history, then hide the web view, and only then close the activity. onDestroy tears
 * the web view down.
 */
package com.fenrero.sdk.ui.membercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.entity.More;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.tsyWebView.TsyWebView;

import core.network.RequestAgent;
import core.view.roundCornerImageView.RoundCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MoreActivity extends BaseActivity {

    private GridView more_gv;
    private List<More> moreList;
    private MoreGridAdapter adapter;
    private TsyWebView webView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_more"));
        setTitle(false, "更多");
        initView();
    }

    /**
     * The adapter is attached to an empty list before the request, so the grid shows only the
     * placeholder cell until data arrives.
     */
    private void initView() {
        webView = (TsyWebView) findViewById(TSYResourceUtil.getId(this, "webView"));
        more_gv = (GridView) findViewById(TSYResourceUtil.getId(this, "more_gv"));
        moreList = new ArrayList<>();
        adapter = new MoreGridAdapter();
        more_gv.setAdapter(adapter);
        requestMore();
    }

    private void requestMore() {
        TRequest.get(this, this, "requestMore", URLConstants.URL_MORE, this, "正在获取数据");
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // A reply counts as an error only when errcode is present and non-zero. A reply with no
        // errcode is treated as success.
        if (response.has("errcode") && response.optInt("errcode") != 0) {
            toast(response.optString("errmsg"));
        } else {
            if ("requestMore".equals(requestTag)) {
                try {
                    // Entries are read from data.list. A null result or a JSONException leaves the
                    // previous list and grid unchanged.
                    List<More> tempList = BaseEntity.getListByReflect(response.optJSONObject("data"), "list", More.class);
                    if (tempList != null) {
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
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        // On failure the grid keeps whatever it already shows, and only the failure message is
        // displayed.
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        toast(strMsg);
    }

    private class MoreGridAdapter extends BaseAdapter {

        private class ViewHolder {
            RoundCornerImageView pic_iv;
            TextView title_txt;
            ImageView circle_red_img;
        }

        /**
         * A single holder field is shared across calls and reassigned on every getView, either
         * freshly built or taken from the recycled view's tag.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            // One extra slot for the placeholder. With 3 entries the grid has 4 cells, and
            // position 3 is the placeholder.
            return MoreActivity.this.moreList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The placeholder position returns an empty string rather than a More.
            return position < MoreActivity.this.moreList.size() ? MoreActivity.this.moreList.get(position) : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Null marks the placeholder cell, which the branch below renders differently.
            More more = position < MoreActivity.this.moreList.size() ? MoreActivity.this.moreList.get(position) : null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MoreActivity.this).inflate(TSYResourceUtil.getLayoutId(MoreActivity.this,
                        "tsy_sdk_item_more_gridview"),
                        null);
                holder.pic_iv = (RoundCornerImageView) convertView.findViewById(TSYResourceUtil.getId(MoreActivity.this, "pic_iv"));
                holder.title_txt = (TextView) convertView.findViewById(TSYResourceUtil.getId(MoreActivity.this, "title_txt"));
                holder.circle_red_img = (ImageView) convertView.findViewById(TSYResourceUtil.getId(MoreActivity.this, "circle_red_img"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (more != null) {
                // Image paths from the server are relative and are prefixed with the image host.
                x.image().bind(holder.pic_iv, URLConstants.URL_IMG_HOST + more.pic, ImageOptions.DEFAULT);
                holder.title_txt.setText(more.name);
                // The red dot shows only when hasnew is exactly "1". Any other value, including
                // null, hides it.
                holder.circle_red_img.setVisibility("1".equals(more.hasnew) ? View.VISIBLE : View.GONE);
                // The listener is reset on every bind because views are recycled. The placeholder
                // branch clears it so a reused cell doesn't open a stale entry.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.setVisibility(View.VISIBLE);
                        webView.clearCache(true);
                        // Common request parameters are appended to the entry's target URL before
                        // loading.
                        String url = RequestAgent.addCommonParams(moreList.get(position).targetUrl);
                        Log.d("MoreActivity", url);
                        webView.loadUrl(url);
                        // Clears the new flag only on the in-memory entry and redraws the grid, so
                        // the red dot disappears until the list is fetched again.
                        more.hasnew = "0";
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.pic_iv.setImageResource(TSYResourceUtil.getDrawableId(MoreActivity.this, "tsy_sdk_wait_more"));
                holder.title_txt.setText("期待更多");
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        // When the web view is showing, back navigates its history or hides it. The activity
        // closes only when the grid is showing.
        if (webView.getVisibility() == View.VISIBLE) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                webView.setVisibility(View.GONE);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache, detaches the web view from its parent, then destroys it.
        if (webView != null) {
            // 先从父布局移除，再销毁
            webView.clearCache(false);
            webView.removeAllViews();

            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            webView.destroy();
        }
    }

}
