/*
 * Resets the account password with a one-time code. The mobile field is prefilled from the passed
 * User. The SMS and voice buttons request a code for the number in that field with action "2"; on
 * success both share one 60-second countdown that disables them. Submitting needs a code and a new
 * password and posts them, signed, to the change-password URL. On success the new password is
 * stored in default preferences, the countdown is stopped and the screen closes. Replies are
 * dispatched in requestDidSuccess by the tag string given to each TRequest call.
 */
package com.fenrero.sdk.ui.membercenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.entity.User;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.material.MaterialRippleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ModifyPasswordActivity extends BaseActivity {
	private LinearLayout pwd_voice_layout;
	private TextView pwd_verify_txt, pwd_voice_code_txt;
	private EditText phone_etxt, pwd_verify_code_etxt, new_pwd_etxt;
	private MaterialRippleView edit_pwd_btn;
	/**
	 * Must stay declared above pwd_timer: initializers run top to bottom, and the timer reads this
	 * value when it is constructed.
	 */
	private long time = 60 * 1000;// 1分钟
	private User user;

	public static void launch(Context context, User user) {
		Intent intent = new Intent(context, ModifyPasswordActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isScreenOriatationPortrait(this)) {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_modify_password_layout_v"));
		} else {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_modify_password_layout_h"));
		}
		setTitle(true, "修改密码");
		initView();
	}

	private void initView() {
		user = (User) getIntent().getSerializableExtra("user");
		phone_etxt = (EditText) findViewById(TSYResourceUtil.getId(this, "phone_etxt"));
		pwd_verify_code_etxt = (EditText) findViewById(TSYResourceUtil.getId(this, "pwd_verify_code_etxt"));
		new_pwd_etxt = (EditText) findViewById(TSYResourceUtil.getId(this, "new_pwd_etxt"));
		pwd_verify_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "pwd_verify_txt"));
		pwd_voice_layout = (LinearLayout) findViewById(TSYResourceUtil.getId(this, "pwd_voice_layout"));
		pwd_voice_code_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "pwd_voice_code_txt"));
		edit_pwd_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "edit_pwd_btn"));
		pwd_verify_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both code buttons send action "2" with whatever the mobile field holds at click
				// time.
				sendSmsVerifyCode(phone_etxt.getText().toString(), "2");
			}
		});
		pwd_voice_code_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendVoiceVerifyCode(phone_etxt.getText().toString(), "2");
			}
		});
		edit_pwd_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(MaterialRippleView rippleView) {

				// Only the code and the new password are checked, and only for emptiness, before
				// posting.
				if (TextUtils.isEmpty(pwd_verify_code_etxt.getText().toString())) {
				    toast("请输入验证码!");
			    } else if(TextUtils.isEmpty(new_pwd_etxt.getText().toString())) {
			        toast("请输入新密码!");
			    } else {
					requestChangePwd();
				}
			}
		});
		// Without a User the mobile field starts empty and the number has to be typed in before
		// requesting a code.
		if (null != user) {
			phone_etxt.setText(user.mobile);
		}
	}

	private void requestChangePwd() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("verifycode", pwd_verify_code_etxt.getText().toString());
		params.put("password", new_pwd_etxt.getText().toString());
		// getSignature receives the map once verifycode and password are in it; a field added
		// after this line is not part of what it was given.
		params.put("signature", TRequest.getSignature(params));
		TRequest.post(this, this, "requestChangePwd", URLConstants.URL_CHANGE_PWD, params, this, "请稍后..");
	}

	private void sendSmsVerifyCode(String mobile, String action) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("action", action);
		TRequest.get(this, this, "getSmsVerifyCode", URLConstants.URL_GET_SMS_CODE, map, this);
	}

	private void sendVoiceVerifyCode(String mobile, String action) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("action", action);
		TRequest.get(this, this, "getVoiceVerifyCode", URLConstants.URL_GET_VOICE_CODE, map, this);
	}

	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		// A non-zero errcode is shown through errmsg and ends handling; a reply with no errcode is
		// treated as success.
		if (response.has("errcode") && response.optInt("errcode") != 0) {
			toast(response.optString("errmsg"));
			return;
		}
		if ("getSmsVerifyCode".equals(requestTag)) {
			toast("短信验证码已发送");
			startTimer();
		} else if ("getVoiceVerifyCode".equals(requestTag)) {
			toast("语音验证码已发送");
			startTimer();
		} else if ("requestChangePwd".equals(requestTag)) {
			toast("修改成功!");
			// The password is read back from the field when the reply arrives and stored under the
			// login password key.
			savePassword(new_pwd_etxt.getText().toString());
			if (null != pwd_timer) {
				pwd_timer.cancel();
			}
			finish();
		}
	}

	@Override
	public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
		super.requestDidFailed(requestTag, t, errorNo, strMsg);
		toast(strMsg);
	}

	/**
	 * 保存用户密码
	 * 
	 * @param password
	 */
	private void savePassword(String password) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Constants.LOGIN_USER_PASSWORD, password);
		// commit writes synchronously and replaces any password stored earlier under the same key.
		editor.commit();
	}

	/**
	 * Reached from onFinish; it puts both code buttons back to enabled and restores the SMS label.
	 */
	private void resetPwdVerifyCodeTxt() {
		if (null != pwd_timer) {
			pwd_timer.cancel();
		}
		if (null != pwd_verify_txt) {
			pwd_verify_txt.setEnabled(true);
			pwd_verify_txt.setText("获取短信验证码");
			pwd_voice_code_txt.setEnabled(true);
		}
	}

	private void startTimer() {
		pwd_timer.start();
	}

	/**
	 * Ticks every second for 60 s, disabling both code buttons. For example, 15,400 ms left is
	 * shown as 15, because the division truncates.
	 */
	CountDownTimer pwd_timer = new CountDownTimer(time, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			pwd_verify_txt.setEnabled(false);
			pwd_verify_txt.setText(millisUntilFinished / 1000 + "秒后可重发");
			pwd_voice_code_txt.setEnabled(false);
		}

		@Override
		public void onFinish() {
			resetPwdVerifyCodeTxt();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps ticks from updating views of a destroyed screen.
		if (pwd_timer != null) {
			pwd_timer.cancel();
		}
	}

	@Override
	protected void handleTitleBarEvent(int eventId) {
		super.handleTitleBarEvent(eventId);
		if (eventId == BaseActivity.LEFT_BUTTON) {
			finish();
		}
	}
}
