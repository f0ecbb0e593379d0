/*
 * Shows the withdrawal screen. onCreate chooses a portrait or landscape layout from the current
 * orientation and sets the title with its left button. The base class passes title-bar taps to
 * handleTitleBarEvent, and a tap on the left button closes the activity.
 */
package com.fenrero.sdk.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.util.TSYResourceUtil;

public class TakeActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, TakeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isScreenOriatationPortrait(this)) {
			setContentView(TSYResourceUtil.getLayoutId(this,
					"tsy_sdk_activity_take_layout_v"));
		} else {
			setContentView(TSYResourceUtil.getLayoutId(this,
					"tsy_sdk_activity_take_layout_h"));
		}
		setTitle(true, "提现");
	}

	@Override
	protected void handleTitleBarEvent(int id) {
		super.handleTitleBarEvent(id);
		if (id == BaseActivity.LEFT_BUTTON) {
			this.finish();
		}
	}
}
