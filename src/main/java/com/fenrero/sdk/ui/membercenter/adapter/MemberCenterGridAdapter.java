/*
 * Shows member-center entries as grid cells, each built from one row of a String[][]: the second
 * entry is the label, the third a drawable name looked up by name through TSYResourceUtil. setData
 * replaces the rows and setHasNew flips a flag, and each call redraws the grid. The flag shows a
 * red dot only on cells whose first entry is "6".
 */
package com.fenrero.sdk.ui.membercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.sdk.util.TSYResourceUtil;

/**
 * 会员中心适配器（GridView）
 *
 */
public class MemberCenterGridAdapter extends BaseAdapter {

	/**
	 * Each row needs at least three entries: index 0 is compared with "6", index 1 is the label
	 * text and index 2 is a drawable resource name.
	 */
	private String[][] data;
	private LayoutInflater inflater;
	private Context context;

	private boolean hasNew;

	public MemberCenterGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(String[][] data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData, or after it is given null, the grid has zero cells, so getItem and
		// getView are never asked for a row.
		return data == null ? 0 : data.length;
	}

	@Override
	public String[] getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(TSYResourceUtil.getLayoutId(context, "tsy_sdk_member_center_grid_item"), null);
			holder.img = (ImageView) convertView.findViewById(TSYResourceUtil.getId(context, "img"));
			holder.circle_red_img = (ImageView) convertView.findViewById(TSYResourceUtil.getId(context, "circle_red_img"));
			holder.text = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "text"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The dot needs both conditions: a row whose first entry is "6" shows it only while hasNew
		// is true. It is set to GONE in every other case, so a recycled cell never keeps an old
		// dot.
		holder.circle_red_img.setVisibility("6".equals(getItem(position)[0]) && hasNew ? View.VISIBLE : View.GONE);
		holder.img.setBackgroundResource(TSYResourceUtil.getDrawableId(context, getItem(position)[2]));
		holder.text.setText(getItem(position)[1]);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		ImageView circle_red_img;
		TextView text;
	}

}
