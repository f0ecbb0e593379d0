/*
 * Shows the withdrawal account management screen. onCreate picks the portrait or landscape layout
 * from the orientation at creation time and sets the title with its left button, and
 * handleTitleBarEvent finishes the activity when that left title button is pressed.
 */
package com.fenrero.sdk.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.util.TSYResourceUtil;

public class TakeAccountManagerActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, TakeAccountManagerActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is read once here, so the layout matches the screen as it was when the
		// activity was created.
		if (isScreenOriatationPortrait(this)) {
			setContentView(TSYResourceUtil.getLayoutId(this,
					"tsy_sdk_activity_take_account_layout_v"));
		} else {
			setContentView(TSYResourceUtil.getLayoutId(this,
					"tsy_sdk_activity_take_account_layout_h"));
		}
		setTitle(true, "提现账户管理");
	}

	@Override
	protected void handleTitleBarEvent(int id) {
		super.handleTitleBarEvent(id);
		if (id == BaseActivity.LEFT_BUTTON) {
			this.finish();
		}
	}
}
