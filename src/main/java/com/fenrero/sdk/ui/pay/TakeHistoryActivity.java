/*
 * Shows the withdrawal details screen with the shared list layout and its title, and sets up
 * nothing else.
 */
package com.fenrero.sdk.ui.pay;

import android.os.Bundle;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.util.TSYResourceUtil;

public class TakeHistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TSYResourceUtil.getLayoutId(this,
				"tsy_sdk_xlistview"));
		setTitle(true, "提现明细");
	}

}
