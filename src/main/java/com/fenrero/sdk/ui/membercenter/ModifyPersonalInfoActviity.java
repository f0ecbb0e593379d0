/*
 * Edits the user's sex, nickname and QQ field. initView fills the form from the User passed to
 * launch, and it reads that User's fields directly, so launch must be given a non-null User. The
 * submit button requires one of the two sex buttons to be checked. requestProfileEdit then posts
 * the values, signed, to the profile-edit URL, and a reply without a non-zero errcode closes the
 * screen.
 */
package com.fenrero.sdk.ui.membercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.entity.User;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.material.MaterialRippleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑资料
 * 
 */
public class ModifyPersonalInfoActviity extends BaseActivity {
	private RadioButton male_rb, female_rb;
	private EditText user_nickname_etxt, qq_etxt;
	private MaterialRippleView edit_userinfo_btn;
	private User user;
	/**
	 * Sex code last sent by requestProfileEdit: 1 male, 2 female, 0 neither.
	 */
	private int curSex;

	public static void launch(Context context, User user) {
		Intent intent = new Intent(context, ModifyPersonalInfoActviity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isScreenOriatationPortrait(this)) {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_modify_personal_info_layout_v"));
		} else {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_modify_personal_info_layout_h"));
		}
		setTitle(true, "修改资料");
		initView();
	}

	private void initView() {
		user = (User) getIntent().getSerializableExtra("user");
		male_rb = (RadioButton) findViewById(TSYResourceUtil.getId(this, "male_rb"));
		female_rb = (RadioButton) findViewById(TSYResourceUtil.getId(this, "female_rb"));
		user_nickname_etxt = (EditText) findViewById(TSYResourceUtil.getId(this, "user_nickname_etxt"));
		qq_etxt = (EditText) findViewById(TSYResourceUtil.getId(this, "qq_etxt"));
		edit_userinfo_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "edit_userinfo_btn"));
		edit_userinfo_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(MaterialRippleView rippleView) {
				if (!male_rb.isChecked() && !female_rb.isChecked()) {
					toast("请选择性别!");
				} else {
					requestProfileEdit();
				}
			}
		});
		// Sex 1 checks male and 2 checks female; any other value leaves both unchecked, and the
		// submit button then refuses until one is picked.
		if (1 == user.sex) {
			male_rb.setChecked(true);
		} else if (2 == user.sex) {
			female_rb.setChecked(true);
		} else {
			male_rb.setChecked(false);
			female_rb.setChecked(false);
		}
		// An empty nickname or QQ leaves that field as the layout defines it.
		if (!TextUtils.isEmpty(user.nickname)) {
			user_nickname_etxt.setText(user.nickname);
		}
		if (!TextUtils.isEmpty(user.qq)) {
			qq_etxt.setText(user.qq);
		}
	}

	private void requestProfileEdit() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Maps the checked button to the code sent. The button listener only calls this with one
		// button checked; "0" goes out only when neither is.
		if (male_rb.isChecked()) {
			params.put("sex", "1");
			curSex = 1;
		} else if (female_rb.isChecked()) {
			params.put("sex", "2");
			curSex = 2;
		} else {
			params.put("sex", "0");
			curSex = 0;
		}
		// Nickname and QQ are sent as typed, including when empty.
		params.put("nickname", user_nickname_etxt.getText().toString());
		params.put("qq", qq_etxt.getText().toString());
		// The signature is computed from the map holding sex, nickname and qq; fields must be put
		// before this line to be included.
		params.put("signature", TRequest.getSignature(params));
		TRequest.post(this, this, "requestProfileEdit", URLConstants.URL_PROFILE_EDIT, params, this, "请稍后..");
	}

	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		// A non-zero errcode shows errmsg and keeps the screen open; otherwise the edit counts as
		// done.
		if (response.has("errcode") && response.optInt("errcode") != 0) {
			toast(response.optString("errmsg"));
			return;
		}
		if ("requestProfileEdit".equals(requestTag)) {
			toast("修改成功!");
			finish();
		}
	}

	@Override
	public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
		super.requestDidFailed(requestTag, t, errorNo, strMsg);
		toast(strMsg);
	}

	@Override
	protected void handleTitleBarEvent(int eventId) {
		super.handleTitleBarEvent(eventId);
		if (eventId == BaseActivity.LEFT_BUTTON) {
			finish();
		}
	}
}
