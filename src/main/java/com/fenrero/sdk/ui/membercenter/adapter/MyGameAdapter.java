/*
 * Fills a list of the player's games from MyGame entries, one row each, with icon, name, time,
 * recharge total, cashback rate and amount. Rows are not clickable themselves. The only action is
 * each row's exit button, which shares the single listener passed to the constructor and carries
 * its MyGame as the view tag. setData replaces the list and redraws. getView sets every field on
 * each bind, so recycled rows never show another game's data.
 */
package com.fenrero.sdk.ui.membercenter.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.ui.membercenter.entity.MyGame;
import com.fenrero.sdk.util.TSYResourceUtil;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的游戏适配器
 * 
 */
public class MyGameAdapter extends BaseAdapter {

	private Activity activity;
	private List<MyGame> myGameList;
	/**
	 * The one listener for all rows; it tells rows apart by reading the MyGame stored in the
	 * clicked view's tag.
	 */
	private View.OnClickListener onClickListener;

	public MyGameAdapter(Activity activity, View.OnClickListener onClickListener) {
		this.activity = activity;
		this.onClickListener = onClickListener;
	}

	public void setData(List<MyGame> myGameList) {
		this.myGameList = myGameList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, before setData or after setData(null), yields zero rows.
		return myGameList == null ? 0 : myGameList.size();
	}

	@Override
	public Object getItem(int position) {
		return myGameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports disabled, so the list handles no row clicks or selection; the exit
		// button, which has its own listener, stays the only clickable part.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					TSYResourceUtil.getLayoutId(activity, "tsy_sdk_item_list_my_game"), null);
			holder.game_icon = (ImageView) convertView.findViewById(TSYResourceUtil.getId(activity,
					"game_icon"));
			holder.game_name = (TextView) convertView.findViewById(TSYResourceUtil.getId(activity,
					"game_name"));
			holder.regiest_time = (TextView) convertView.findViewById(TSYResourceUtil.getId(
					activity, "regiest_time"));
			holder.exit_game = (TextView) convertView.findViewById(TSYResourceUtil.getId(activity,
					"exit_game"));
			holder.recharge_count = (TextView) convertView.findViewById(TSYResourceUtil.getId(
					activity, "recharge_count"));
			holder.rate = (TextView) convertView.findViewById(TSYResourceUtil.getId(activity,
					"rate"));
			holder.money = (TextView) convertView.findViewById(TSYResourceUtil.getId(activity,
					"money"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyGame myGame = (MyGame) getItem(position);
		// The icon URL is the host constant with gamepic appended directly, so gamepic must be a
		// path relative to that host.
		x.image().bind(holder.game_icon,
				URLConstants.URL_IMG_HOST + myGame.gamepic, ImageOptions.DEFAULT);
		holder.game_name.setText(myGame.name);
		holder.regiest_time.setText(myGame.addtime);
		// The tag is refreshed on every bind, so a recycled button reports the game now shown, not
		// the one it was first created for.
		holder.exit_game.setTag(myGame);
		holder.exit_game.setOnClickListener(onClickListener);
		// Only the exact string "1" counts as quit; any other value, including null, shows the
		// cashback label.
		holder.exit_game.setText("1".equals(myGame.is_quit_game) ? "已 退 游" : "退游返现");
		// The button, rate and money views are shown or hidden together: any flag other than "0"
		// shows all three.
		if (!myGame.isshow_cashback_ratio.equals("0")) {
			holder.exit_game.setVisibility(View.VISIBLE);
			holder.rate.setVisibility(View.VISIBLE);
			holder.money.setVisibility(View.VISIBLE);
		} else {
			holder.exit_game.setVisibility(View.GONE);
			holder.rate.setVisibility(View.GONE);
			holder.money.setVisibility(View.GONE);
		}

		// Both branches set a background, so a recycled row does not keep the grey of a quit game
		// or the red of an active one.
		if ("1".equals(myGame.is_quit_game)) {
			holder.exit_game.setBackgroundColor(Color.parseColor("#aeaeae"));
		} else {
			holder.exit_game.setBackgroundResource(TSYResourceUtil.getDrawableId(activity,
					"tsy_sdk_bg_button_red"));
		}
		// Empty values clear the text, so a recycled row does not keep the previous game's
		// recharge, rate or cashback.
		if (!TextUtils.isEmpty(myGame.totalRecharge)) {
			// For example, a totalRecharge of "30" is shown as "30元".
			holder.recharge_count.setText(myGame.totalRecharge + "元");
		} else {
			holder.recharge_count.setText("");
		}
		if (!TextUtils.isEmpty(myGame.quit_game_cashback_ratio)) {
			// The ratio is shown as given with a percent sign, so "5" becomes "5%".
			holder.rate.setText(myGame.quit_game_cashback_ratio + "%");
		} else {
			holder.rate.setText("");
		}
		if (!TextUtils.isEmpty(myGame.cashback)) {
			holder.money.setText(myGame.cashback + "元");
		} else {
			holder.money.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView game_icon;
		TextView game_name;
		TextView regiest_time;
		TextView exit_game;
		TextView recharge_count;
		TextView rate;
		TextView money;
	}
}
