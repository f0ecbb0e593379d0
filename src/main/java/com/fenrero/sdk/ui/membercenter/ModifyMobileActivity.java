/*
 * Lets a user change the bound mobile number over two passes of the same screen. On the first pass
 * the current number from the passed User is shown locked. The SMS and voice buttons request a
 * code with action "5", and submit posts to the old-phone check. On success the activity
 * relaunches itself with hasVerifyOldPhone true and closes. On the second pass the field takes a
 * new number and codes use action "4"; a successful change stores the number in default
 * preferences and closes. Each network reply returns through requestDidSuccess or
 * requestDidFailed, keyed by the tag string given to TRequest.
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
 * 修改手机-验证旧手机
 * 
 */
public class ModifyMobileActivity extends BaseActivity {
	private TextView edit_phone_txt, phone_verify_txt, phone_voice_code_txt, modify_mobile_text;
	private EditText old_phone_etxt, phone_verify_code_etxt;
	private MaterialRippleView edit_phone_btn;
	private User user;
	/**
	 * Countdown length in milliseconds that phone_timer is built with; it must stay declared above
	 * phone_timer, because field initializers run top to bottom and a later declaration would
	 * still be 0 when the timer is constructed.
	 */
	private long time = 60 * 1000;// 1分钟
	/**
	 * False on the old-number step, true on the new-number step; it picks action "5" or "4" in
	 * every request this screen sends.
	 */
	private boolean hasVerifyOldPhone = false;

	/**
	 * Callers pass false to start at the old-number step; the activity itself passes true once the
	 * old number has been confirmed.
	 */
	public static void launch(Context context, User user, boolean hasVerifyOldPhone) {
		Intent intent = new Intent(context, ModifyMobileActivity.class);
		intent.putExtra("hasVerifyOldPhone", hasVerifyOldPhone);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isScreenOriatationPortrait(this)) {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_modify_mobile_layout_v"));
		} else {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_modify_mobile_layout_h"));
		}
		setTitle(true, "修改手机");
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		user = (User) intent.getSerializableExtra("user");
		this.hasVerifyOldPhone = intent.getBooleanExtra("hasVerifyOldPhone", false);
		modify_mobile_text = (TextView) findViewById(TSYResourceUtil.getId(this, "modify_mobile_text"));
		old_phone_etxt = (EditText) findViewById(TSYResourceUtil.getId(this, "old_phone_etxt"));
		phone_verify_code_etxt = (EditText) findViewById(TSYResourceUtil.getId(this, "phone_verify_code_etxt"));
		phone_verify_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "phone_verify_txt"));
		phone_voice_code_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "phone_voice_code_txt"));
		edit_phone_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "edit_phone_btn"));
		edit_phone_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "edit_phone_txt"));
		phone_verify_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action code follows the step: "4" on the new-number step, "5" on the
				// old-number step; the voice listener below uses the same mapping.
				if (hasVerifyOldPhone) {
					sendSmsVerifyCode(old_phone_etxt.getText().toString(), "4");
				} else {
					sendSmsVerifyCode(old_phone_etxt.getText().toString(), "5");
				}
			}
		});
		phone_voice_code_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasVerifyOldPhone) {
					sendVoiceVerifyCode(old_phone_etxt.getText().toString(), "4");
				} else {
					sendVoiceVerifyCode(old_phone_etxt.getText().toString(), "5");
				}
			}
		});
		edit_phone_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(MaterialRippleView rippleView) {
				// Only emptiness of the number and code is checked before sending.
				if (TextUtils.isEmpty(old_phone_etxt.getText().toString())) {
					toast("请输入手机号!");
				} else if (TextUtils.isEmpty(phone_verify_code_etxt.getText().toString())) {
					toast("请输入验证码!");
				} else {
					if (hasVerifyOldPhone) {
						requestChangeMobile("4");
					} else {
						requestChangeMobile("5");
					}
				}
			}
		});
		// With a User on the first step, the old number is filled in and locked. Otherwise, on the
		// second step or with no User, the field is editable and relabelled as the new phone.
		if (!hasVerifyOldPhone && null != user) {
			old_phone_etxt.setText(user.mobile);
			old_phone_etxt.setEnabled(false);
		} else {
			modify_mobile_text.setText("新手机：");
			old_phone_etxt.setEnabled(true);
		}
	}

	// action "4": 绑定新手机, "5": 验证旧手机
	private void requestChangeMobile(String action) {
		// Action "4" selects the change-mobile tag and URL, and any other value selects the
		// old-phone check; requestDidSuccess dispatches on that tag.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", old_phone_etxt.getText().toString());
		params.put("verifycode", phone_verify_code_etxt.getText().toString());
		// getSignature is handed the map after mobile and verifycode are in it, so a new field
		// must be put before this line to be part of what it receives.
		params.put("signature", TRequest.getSignature(params));
		TRequest.post(this, this, "4".equals(action) ? "requestChangeMobile" : "requestVerifyOldPhone", "4".equals(action) ? URLConstants.URL_CHANGE_MOBILE : URLConstants.URL_VERIFY_OLD_PHONE,
				params, this, "请稍后..");
	}

	/**
	 * Sent as a GET with only mobile and action; the tag getSmsVerifyCode makes requestDidSuccess
	 * start the resend countdown.
	 */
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
		// A reply with a non-zero errcode only shows errmsg; a reply without errcode at all is
		// handled as success.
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
		} else if ("requestVerifyOldPhone".equals(requestTag)) {
			// Old number confirmed: reopen this screen in new-number mode with the same User, and
			// finish this instance so going back skips the first step.
			launch(this, user, true);
			finish();
		} else if ("requestChangeMobile".equals(requestTag)) {
			toast("修改成功!");
			// The number is read from the field again here, so whatever the field holds when the
			// reply arrives is what gets stored.
			saveMobile(old_phone_etxt.getText().toString());
			if (null != phone_timer) {
				phone_timer.cancel();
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
	 * 保存用户手机号码
	 * 
	 * @param mobile
	 */
	private void saveMobile(String mobile) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The new number overwrites the value kept under the login user name key; commit writes
		// synchronously on this thread.
		editor.putString(Constants.LOGIN_USER_NAME, mobile);
		editor.commit();
	}

	/**
	 * Reached from onFinish; it re-enables both code buttons and restores the SMS button's label.
	 */
	private void resetPhoneVerifyCodeTxt() {
		if (null != phone_timer) {
			phone_timer.cancel();
		}
		if (null != phone_verify_txt) {
			phone_verify_txt.setEnabled(true);
			phone_verify_txt.setText("获取短信验证码");
			phone_voice_code_txt.setEnabled(true);
		}
	}

	private void startTimer() {
		phone_timer.start();
	}

	/**
	 * Counts down 60 s in 1 s steps, disabling both code buttons on every tick. For example, a
	 * tick with 42,980 ms left shows 42 because the division by 1000 truncates.
	 */
	CountDownTimer phone_timer = new CountDownTimer(time, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			phone_verify_txt.setEnabled(false);
			phone_verify_txt.setText(millisUntilFinished / 1000 + "秒后可重发");
			phone_voice_code_txt.setEnabled(false);
		}

		@Override
		public void onFinish() {
			resetPhoneVerifyCodeTxt();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick touches this screen's views after it is destroyed.
		if (phone_timer != null) {
			phone_timer.cancel();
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
