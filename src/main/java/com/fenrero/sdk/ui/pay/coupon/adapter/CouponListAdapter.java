/*
 * Binds a list of coupons to rows of a ListView, one coupon per row or two side by side when
 * columns is 2. Each bind picks a look from the coupon's status, condition_status and type, fills
 * in its texts, and stores the coupon as the tag of its cell layout. The caller's click listener
 * is set on those layouts, so taps go through it. Ticking a cell's checkbox forwards to the same
 * listener by clicking the layout. setData marks the preselected coupon and redraws the list.
 */
package com.fenrero.sdk.ui.pay.coupon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.sdk.ui.pay.coupon.entity.Coupon;
import com.fenrero.sdk.util.TSYResourceUtil;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	/**
	 * Owned by the caller and read on every bind; in two-column mode row r shows entries 2r and
	 * 2r+1.
	 */
	private List<Coupon> data;
	private View.OnClickListener clickListener;
	private Context context;
	/**
	 * Only the value 2 switches to paired cells; any other value shows one coupon per row.
	 */
	private int columns = 1;

	/**
	 * When true, checkboxes and condition notice icons are always hidden.
	 */
	private boolean isFromCenter;

	public CouponListAdapter(Context context, View.OnClickListener clickListener, boolean isFromCenter) {
		this.context = context;
		this.clickListener = clickListener;
		this.isFromCenter = isFromCenter;
	}

	/**
	 * Marks isCheck on the first coupon whose id equals the selected one and stops there; flags
	 * already set on other entries are left unchanged, and a null selection marks nothing.
	 */
	public void setData(List<Coupon> data, Coupon selectedCoupon) {
		this.data = data;
		if (selectedCoupon != null) {
			int size = data == null ? 0 : data.size();
			for (int i = 0; i < size; i++) {
				Coupon info = data.get(i);
				if (info.id.equals(selectedCoupon.id)) {
					info.isCheck = true;
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}


	/**
	 * The adapter is not notified here, so the new value shows only after setData or another
	 * refresh.
	 */
	public void setColumns(int columns) {
		this.columns = columns;

	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// With two columns the row count rounds up: 5 coupons give 5 / 2 + 1 = 3 rows, the last
		// holding one coupon.
		if (data == null) {
			return 0;
		}
		int count = 0;
		if (columns == 2) {
			if (data.size() % 2 == 0) {
				count = data.size() / 2;
			} else {
				count = data.size() / 2 + 1;
			}
		} else {
			count = data.size();
		}
		return count;
	}

	@Override
	public Coupon getItem(int position) {
		return data.get(position);
	}

	/**
	 * Fields without a suffix belong to the left or only cell; fields ending in 1 belong to the
	 * right cell of a two-column row.
	 */
	class ViewHolder {
		LinearLayout layout;
		LinearLayout left_layout;
		FrameLayout right_layout;
		TextView type;
		TextView amount;
		ImageView middle_image;
		TextView name;
		TextView condition;
		TextView time;
		TextView limit;
		CheckBox checkBox;
		TextView un_useable_text;
		ImageView condition_notice_img;

		LinearLayout layout1;
		LinearLayout left_layout1;
		FrameLayout right_layout1;
		TextView type1;
		TextView amount1;
		ImageView middle_image1;
		TextView name1;
		TextView condition1;
		TextView time1;
		TextView limit1;
		CheckBox checkBox1;
		TextView un_useable_text1;
		ImageView condition_notice_img1;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip the
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					TSYResourceUtil
							.getLayoutId(context, "tsy_sdk_layout_coupon_list_item"),
					null);
			holder.layout = (LinearLayout) convertView
					.findViewById(TSYResourceUtil.getId(context,  "layout"));
			holder.left_layout = (LinearLayout) convertView
					.findViewById(TSYResourceUtil.getId(context, "left_layout"));
			holder.right_layout = (FrameLayout) convertView
					.findViewById(TSYResourceUtil.getId(context, "right_layout"));
			holder.type = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "type"));
			holder.amount = (TextView) convertView
					.findViewById(TSYResourceUtil.getId(context, "amount"));
			holder.middle_image = (ImageView) convertView
					.findViewById(TSYResourceUtil.getId(context, "middle_image"));
			holder.name = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "name"));
			holder.condition = (TextView) convertView
					.findViewById(TSYResourceUtil.getId(context, "condition"));
			holder.time = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "time"));
			holder.limit = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "limit"));
			holder.checkBox = (CheckBox) convertView.findViewById(TSYResourceUtil.getId(context,
					"checkBox"));
			holder.un_useable_text = (TextView) convertView
					.findViewById(TSYResourceUtil.getId(context, "un_useable_text"));
			holder.condition_notice_img = (ImageView) convertView
					.findViewById(TSYResourceUtil.getId(context, "condition_notice_img"));

			holder.layout1 = (LinearLayout) convertView
					.findViewById(TSYResourceUtil.getId(context,  "layout1"));
			holder.left_layout1 = (LinearLayout) convertView
					.findViewById(TSYResourceUtil.getId(context, "left_layout1"));
			holder.right_layout1 = (FrameLayout) convertView
					.findViewById(TSYResourceUtil.getId(context, "right_layout1"));
			holder.type1 = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "type1"));
			holder.amount1 = (TextView) convertView
					.findViewById(TSYResourceUtil.getId(context, "amount1"));
			holder.middle_image1 = (ImageView) convertView
					.findViewById(TSYResourceUtil.getId(context, "middle_image1"));
			holder.name1 = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "name1"));
			holder.condition1 = (TextView) convertView
					.findViewById(TSYResourceUtil.getId(context, "condition1"));
			holder.time1 = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "time1"));
			holder.limit1 = (TextView) convertView.findViewById(TSYResourceUtil.getId(context, "limit1"));
			holder.checkBox1 = (CheckBox) convertView
					.findViewById(TSYResourceUtil.getId(context, "checkBox1"));
			holder.un_useable_text1 = (TextView) convertView
					.findViewById(TSYResourceUtil.getId(context, "un_useable_text1"));
			holder.condition_notice_img1 = (ImageView) convertView
					.findViewById(TSYResourceUtil.getId(context, "condition_notice_img1"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Coupon couponInfo;

		// Row 2 in two-column mode starts at coupon index 4.
		if (columns == 2) {
			couponInfo = getItem(position * 2);
		} else {
			couponInfo = getItem(position);
		}

		// Status "0" or condition_status "0" gives the grey, non-clickable look; the unusable text
		// shows only for status "0", so a coupon that just fails its condition is grey without
		// that text.
		if ("0".equals(couponInfo.status)
				|| "0".equals(couponInfo.condition_status)) {
			holder.left_layout.setBackgroundColor(Color.parseColor("#ffd7d7d7"));
			holder.right_layout.setBackgroundColor(Color
					.parseColor("#ffd7d7d7"));
			holder.middle_image
					.setBackgroundResource(TSYResourceUtil.getDrawableId(context,
							"tsy_sdk_coupon_gray"));
			holder.un_useable_text.setVisibility("0".equals(couponInfo.status) ? View.VISIBLE : View.GONE);
			holder.layout.setClickable(false);
		} else if ("0".equals(couponInfo.type)) {
			holder.left_layout.setBackgroundColor(Color.parseColor("#32beff"));
			holder.right_layout.setBackgroundColor(Color.parseColor("#32beff"));
			holder.middle_image
					.setBackgroundResource(TSYResourceUtil.getDrawableId(context,
							"tsy_sdk_coupon_blue"));
			holder.un_useable_text.setVisibility(View.GONE);
			holder.layout.setClickable(true);
			if (clickListener != null) {
				holder.layout.setOnClickListener(clickListener);
			}
		} else if ("1".equals(couponInfo.type)) {
			holder.left_layout.setBackgroundColor(Color.parseColor("#ffb441"));
			holder.right_layout.setBackgroundColor(Color
					.parseColor("#ffb441"));
			holder.middle_image
					.setBackgroundResource(TSYResourceUtil.getDrawableId(context,
							"tsy_sdk_coupon_yellow"));
			holder.un_useable_text.setVisibility(View.GONE);
			holder.layout.setClickable(true);
			if (clickListener != null) {
				holder.layout.setOnClickListener(clickListener);
			}
		}

		// The notice icon shows only outside the centre view and when condition_status is not "1".
		holder.condition_notice_img.setVisibility(isFromCenter || "1".equals(couponInfo.condition_status) ? View.GONE : View.VISIBLE);
		// Type "0" shows a currency sign before the value; every other type shows the discount
		// mark instead.
		holder.type.setText("0".equals(couponInfo.type) ? "￥" : "折");
		holder.amount.setText(couponInfo.value);
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(couponInfo.isCheck);
		// The checkbox is hidden wherever the coupon is unusable, so only usable coupons outside
		// the centre view can be ticked.
		holder.checkBox.setVisibility(isFromCenter || "0".equals(couponInfo.status) || "0".equals(couponInfo.condition_status) ? View.GONE : View.VISIBLE);
		// The listener is replaced on every bind. The old one is taken off before setChecked above
		// and the new one set after it, so that restoring the state of a recycled view does not
		// fire performClick.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only ticking forwards a click; unticking does nothing, and the caller's listener
				// receives the layout whose tag holds this coupon.
				if (isChecked) {
					holder.layout.performClick();
				}
			}
		});
		holder.name.setText(couponInfo.name);
		holder.time.setText("有效期至" + couponInfo.expire_time);
		holder.limit.setText("仅限" + couponInfo.platform_name + "使用");
		// An empty or null condition means the coupon applies to any spend; otherwise the text
		// names the minimum amount.
		if (TextUtils.isEmpty(couponInfo.condition)) {
			holder.condition.setText("消费任意金额可用");
		} else {
			holder.condition.setText("满" + couponInfo.condition + "元可用");
		}
		// The click listener reads the coupon back from this tag, so it must be set on every bind
		// of a recycled row.
		holder.layout.setTag(couponInfo);

		// The right cell is shown only in two-column mode, and may be hidden again below when the
		// row is the last, odd one.
		holder.layout1.setVisibility(columns == 2 ? View.VISIBLE : View.GONE);
		if (columns == 2) {
			// With 5 coupons, row 2 needs index 5, which does not exist, so the right cell is
			// hidden.
			if (data.size() > position * 2 + 1) {
				Coupon rightCouponInfo = getItem(position * 2 + 1);

				// The right cell uses the same rules as the left one, read from the coupon at
				// index 2r+1.
				if ("0".equals(rightCouponInfo.status)
						|| "0".equals(rightCouponInfo.condition_status)) {
					holder.left_layout1.setBackgroundColor(Color
							.parseColor("#d7d7d7"));
					holder.right_layout1.setBackgroundColor(Color
							.parseColor("#d7d7d7"));
					holder.middle_image1
							.setBackgroundResource(TSYResourceUtil
									.getDrawableId(context, "tsy_sdk_coupon_gray"));
					holder.un_useable_text1.setVisibility("0".equals(rightCouponInfo.status) ? View.VISIBLE : View.GONE);
					holder.layout1.setClickable(false);
				} else if ("0".equals(rightCouponInfo.type)) {
					holder.left_layout1.setBackgroundColor(Color
							.parseColor("#32beff"));
					holder.right_layout1.setBackgroundColor(Color
							.parseColor("#32beff"));
					holder.middle_image1
							.setBackgroundResource(TSYResourceUtil
									.getDrawableId(context, "tsy_sdk_coupon_blue"));
					holder.un_useable_text1.setVisibility(View.GONE);
					holder.layout1.setClickable(true);
					if (clickListener != null) {
						holder.layout1.setOnClickListener(clickListener);
					}
				} else if ("1".equals(rightCouponInfo.type)) {
					holder.left_layout1.setBackgroundColor(Color
							.parseColor("#ffb441"));
					holder.right_layout1.setBackgroundColor(Color
							.parseColor("#ffb441"));
					holder.middle_image1.setBackgroundResource(TSYResourceUtil
							.getDrawableId(context, "tsy_sdk_coupon_yellow"));
					holder.un_useable_text1.setVisibility(View.GONE);
					holder.layout1.setClickable(true);
					if (clickListener != null) {
						holder.layout1.setOnClickListener(clickListener);
					}
				}

				holder.condition_notice_img1.setVisibility(isFromCenter || "1".equals(rightCouponInfo.condition_status) ? View.GONE : View.VISIBLE);

				holder.type1.setText("0".equals(rightCouponInfo.type) ? "￥" : "折");
				holder.amount1.setText(rightCouponInfo.value);
				// As on the left, the old listener comes off before setChecked so restoring the
				// state does not click the cell.
				holder.checkBox1.setOnCheckedChangeListener(null);
				holder.checkBox1.setChecked(rightCouponInfo.isCheck);
				holder.checkBox1.setVisibility(isFromCenter || "0".equals(rightCouponInfo.status) || "0".equals(rightCouponInfo.condition_status) ? View.GONE : View.VISIBLE);
				holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							holder.layout1.performClick();
						}
					}
				});
				holder.name1.setText(rightCouponInfo.name);
				holder.time1.setText("有效期至" + rightCouponInfo.expire_time);
				holder.limit1.setText("仅限" + rightCouponInfo.platform_name + "使用");
				if (TextUtils.isEmpty(rightCouponInfo.condition)) {
					holder.condition1.setText("消费任意金额可用");
				} else {
					holder.condition1.setText("满" + rightCouponInfo.condition + "元可用");
				}
				// Tags the right cell with its own coupon, so a click on it hands that coupon to
				// the listener.
				holder.layout1.setTag(rightCouponInfo);
			} else {
				// INVISIBLE, unlike GONE, keeps the space of the missing right cell in the row.
				holder.layout1.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}
}
