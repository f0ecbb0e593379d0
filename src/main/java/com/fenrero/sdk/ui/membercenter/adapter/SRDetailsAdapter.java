/*
 * Lists either spend records or recharge records in one ListView, and the type field picks which
 * of the two lists getCount and getView read. Each row has a summary header and a detail block.
 * Tapping the header flips is_open on that row's entity and redraws the list, so the open state
 * stays with the data when views are recycled or scrolled. Each setter replaces its list and
 * redraws, but setType does not, so a type change shows only after the next data call or
 * notifyDataSetChanged.
 */
package com.fenrero.sdk.ui.membercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.sdk.ui.membercenter.entity.RechargeDetail;
import com.fenrero.sdk.ui.membercenter.entity.SpendDetail;
import com.fenrero.sdk.util.TSYResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费/充值记录适配器
 */
public class SRDetailsAdapter extends BaseAdapter {
	private Context context;

	/**
	 * These two values choose the data source; any other type makes getCount return 0, so no rows
	 * are drawn.
	 */
	public static int TYPE_SPEND = 1;
	public static int TYPE_RECHARGE = 2;

	/**
	 * Both lists start empty, so getCount works before any data arrives. The setters store the
	 * caller's list itself.
	 */
	private List<SpendDetail> spendDetailList = new ArrayList<SpendDetail>();
	private List<RechargeDetail> rechargeDetailList = new ArrayList<RechargeDetail>();

	/**
	 * Spend records are shown until setType is called.
	 */
	private int type = TYPE_SPEND;

	public SRDetailsAdapter(Context context) {
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSpendData(List<SpendDetail> list) {
		spendDetailList = list;
		notifyDataSetChanged();
	}

	public void setRechargeData(List<RechargeDetail> list) {
		rechargeDetailList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, with type 2 and three recharge records the count is 3; with type 1 the
		// spend list size is used instead.
		return type == TYPE_RECHARGE ? rechargeDetailList.size() : type == TYPE_SPEND ? spendDetailList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is final because the click listeners are anonymous classes created inside
		// this method.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					TSYResourceUtil.getLayoutId(context, "tsy_sdk_srdetails_list_item"), null);
			holder.image = (ImageView) convertView.findViewById(TSYResourceUtil.getId(context, "image"));
			holder.bottom_line = (ImageView) convertView.findViewById(TSYResourceUtil.getId(context, "bottom_line"));
			holder.money_txt = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "money_txt"));
			holder.time_txt = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "time_txt"));
			holder.status_txt = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "status_txt"));
			holder.arrow = (ImageView) convertView.findViewById(TSYResourceUtil.getId(context, "arrow"));
			holder.detail_layout = (LinearLayout) convertView.findViewById(TSYResourceUtil.getId(context, "detail_layout"));
			holder.text1 = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "text1"));
			holder.text2 = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "text2"));
			holder.text3 = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "text3"));
			holder.layout = (FrameLayout) convertView.findViewById(TSYResourceUtil.getId(context, "layout"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The branch test and the icon choice below must agree: recharge rows get the recharge
		// icon, and every other type gets spend content.
		if (type == TYPE_RECHARGE) {
			// 充值
			final RechargeDetail rechargeDetail = rechargeDetailList.get(position);
			holder.money_txt.setText(rechargeDetail.total_fee + "元");
			holder.time_txt.setText(rechargeDetail.addtime);
			holder.status_txt.setText(rechargeDetail.status_name);
			holder.text1.setText("充值途径：" + rechargeDetail.pay_from);
			holder.text2.setText("支付方式：" + rechargeDetail.paytype_name);
			holder.text3.setText("流 水 号：" + rechargeDetail.bizno);
			// text3 must be made visible again here because spend rows hide it, and the same view
			// may have shown a spend row before.
			holder.text3.setVisibility(View.VISIBLE);
			// A new listener is attached on each bind so it holds this row's entity. Flipping
			// is_open and calling notifyDataSetChanged rebinds every row, and the visibility and
			// arrow lines below then follow the new flag.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rechargeDetail.is_open = !rechargeDetail.is_open;
					notifyDataSetChanged();
				}
			});
			holder.detail_layout.setVisibility(rechargeDetail.is_open ? View.VISIBLE : View.GONE);
			if (rechargeDetail.is_open) {
				holder.arrow.setImageResource(TSYResourceUtil.getDrawableId(context, "tsy_sdk_icon_arrow_up"));
			} else {
				holder.arrow.setImageResource(TSYResourceUtil.getDrawableId(context, "tsy_sdk_icon_arrow_down"));
			}
		} else {
			// 消费
			final SpendDetail spendDetail = spendDetailList.get(position);
			holder.money_txt.setText(spendDetail.total_fee + "元");
			holder.time_txt.setText(spendDetail.addtime);
			holder.status_txt.setText(spendDetail.stage_name);
			// The consumption line joins game, server area and goods with slashes, for example
			// "消费项目：A/B/C".
			holder.text1.setText("消费项目：" + spendDetail.game_name + "/" + spendDetail.servicearea_name + "/" + spendDetail.goods_name);
			holder.text2.setText("支付方式：" + spendDetail.paytype_name);
			holder.text3.setVisibility(View.GONE);
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					spendDetail.is_open = !spendDetail.is_open;
					notifyDataSetChanged();
				}
			});
			// Collapsed rows hide the detail block entirely with GONE, so the row shrinks to its
			// header.
			holder.detail_layout.setVisibility(spendDetail.is_open ? View.VISIBLE : View.GONE);
			if (spendDetail.is_open) {
				holder.arrow.setImageResource(TSYResourceUtil.getDrawableId(context, "tsy_sdk_icon_arrow_up"));
			} else {
				holder.arrow.setImageResource(TSYResourceUtil.getDrawableId(context, "tsy_sdk_icon_arrow_down"));
			}
		}
		// The icon is chosen by type after the content branch: TYPE_SPEND gets the spend icon and
		// any other type gets the recharge icon.
		if (type == TYPE_SPEND) {
			holder.image.setImageResource(TSYResourceUtil.getDrawableId(context, "tsy_sdk_icon_spend"));
		} else {
			holder.image.setImageResource(TSYResourceUtil.getDrawableId(context, "tsy_sdk_icon_recharge"));
		}
		// Only the last row shows the bottom divider: with four rows, only position 3 shows it.
		holder.bottom_line.setVisibility(position != getCount() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		ImageView bottom_line;
		TextView money_txt;
		TextView time_txt;
		TextView status_txt;
		ImageView arrow;
		LinearLayout detail_layout;
		TextView text1;
		TextView text2;
		TextView text3;
		FrameLayout layout;
	}
}
