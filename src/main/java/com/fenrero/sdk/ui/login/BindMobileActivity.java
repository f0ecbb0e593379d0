/*
 * Lets the user attach a mobile number: they request an SMS or voice code, type it in, and submit
 * both to the bind endpoint. Every request carries a string tag, and requestDidSuccess and
 * requestDidFailed branch on that tag to decide what to do with the reply. A reply whose errcode
 * is not 0 only shows the server message; a successful code request starts the shared 60-second
 * timer and disables both code buttons until it finishes. A successful bind hands the number back
 * through setResult with RESULT_CODE and closes the screen.
 */
package com.fenrero.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.material.MaterialRippleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity{

	public final static int REQUEST_CODE = 2016;
	/**
	 * Sent with the new number in the result intent after a successful bind.
	 */
	public final static int RESULT_CODE = 2017;

	/** 输入的手机号码*/
	private EditText mobile_edit;

	/** 验证码输入框*/
	private EditText verify_code_edit;

	/** 获取验证码*/
	private TextView msg_verify_text;

	/** 语音验证码*/
	private TextView get_yuyin_code_btn;

	/** 完成绑定*/
	private MaterialRippleView complete_btn;

	private long time = 60 * 1000;
	/**
	 * Built when the activity object is created, before onCreate, but its callbacks touch views
	 * found in initView, so it is started only from success replies, after those views exist.
	 */
	CountDownTimer timer = new CountDownTimer(time, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			msg_verify_text.setEnabled(false);
			// Whole seconds by integer division: 59999 ms left shows 59.
			msg_verify_text.setText((millisUntilFinished / 1000) + "秒后可重发");

		}

		@Override
		public void onFinish() {
			msg_verify_text.setEnabled(true);
			msg_verify_text.setText("获取短信验证码");
			msg_verify_text.setEnabled(true);
			// Re-enables the voice button, which stays disabled for the whole countdown because
			// onTick touches only the SMS button.
			get_yuyin_code_btn.setEnabled(true);
		}
	};

	/**
	 * Starts with startActivity, so no result is delivered back to a caller launched this way.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, BindMobileActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both layout variants must contain every id looked up in initView, or findViewById
		// returns null and the listener setup fails.
		if (isScreenOriatationPortrait(this)) { // 竖屏
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_bind_mobile_layout_v"));
		} else {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_bind_mobile_layout_h"));
		}

		setTitle(false, "手机绑定");
		initView();
	}

	private void initView(){
		mobile_edit = findViewById(TSYResourceUtil.getId(this,"mobile_edit"));
		verify_code_edit = findViewById(TSYResourceUtil.getId(this,"verify_code_edit"));
		msg_verify_text = findViewById(TSYResourceUtil.getId(this,"msg_verify_text"));
		complete_btn = findViewById(TSYResourceUtil.getId(this,"complete_btn"));


		complete_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(MaterialRippleView rippleView) {
				bindMobile();
			}
		});

		msg_verify_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSmsVerifyCode();
			}
		});

		get_yuyin_code_btn = findViewById(TSYResourceUtil.getId(this,"get_yuyin_code_btn"));
		get_yuyin_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVoiceVerifyCode();
			}
		});
	}

	/**
	 * 绑定
	 */
	private void bindMobile(){
		// Only the code is checked locally; the mobile number is sent as typed.
		String verifyCode = verify_code_edit.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			toast("请录入验证码");
			return;
		}

		Map<String, Object> params = new HashMap<>();
		params.put("mobile", mobile_edit.getText().toString());
		params.put("verifycode", verifyCode);
		// The signature is computed from the map while it holds only mobile and verifycode, and is
		// added afterwards.
		params.put("signature", TRequest.getSignature(params));
		TRequest.post(BindMobileActivity.this, this, "bindMobile", URLConstants.URL_BIND_MOBILE, params, BindMobileActivity.this);
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsVerifyCode(){
		String mobile_num =mobile_edit.getText().toString();

		// Code requests use GET with string values, unlike the POST used for binding.
		Map<String, String> map = new HashMap<>();
		map.put("mobile", mobile_num);
		// 绑定手机 action=7

		map.put("action", "7");

		TRequest.get(BindMobileActivity.this, this, "getSmsVerifyCode", URLConstants.URL_GET_SMS_CODE, map, BindMobileActivity.this);
	}

	/**
	 * 语音验证码
	 */
	private void sendVoiceVerifyCode(){
		String mobile_num =mobile_edit.getText().toString();

		Map<String, String> map = new HashMap<>();
		map.put("mobile", mobile_num);
		map.put("action", "7");

		TRequest.get(BindMobileActivity.this, this, "getVoiceVerifyCode", URLConstants.URL_GET_VOICE_CODE, map, BindMobileActivity.this);
	}

	//解析json结果
	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		super.requestDidSuccess(requestTag, response);

		// optString returns an empty string when errcode is missing, which also counts as failure;
		// no tag branch runs then, so the timer does not start.
		if (!"0".equals(response.optString("errcode"))) {
			toast(response.optString("errmsg"));
		}
		else if ("getSmsVerifyCode".equals(requestTag)) {
			toast("短信验证码已发送");
			startTimer();
			msg_verify_text.setEnabled(false);
			get_yuyin_code_btn.setEnabled(false);
		}
		else if ("getVoiceVerifyCode".equals(requestTag)) {
			toast("语音验证码已发送");
			startTimer();
			msg_verify_text.setEnabled(false);
			get_yuyin_code_btn.setEnabled(false);
		}
		else if ("bindMobile".equals(requestTag)) {
			toast("成功!");
			Intent intent = new Intent();
			// Reads the field when the reply arrives, so the returned number is whatever the field
			// holds at that moment.
			intent.putExtra("new_bind_mobile", mobile_edit.getText().toString());
			setResult(RESULT_CODE,intent);
			finish();
		}
	}

	@Override
	public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
		super.requestDidFailed(requestTag, t, errorNo, strMsg);

		// Voice-code failures have no branch here and get only the base class handling.
		if ("getSmsVerifyCode".equals(requestTag)) {
			toast("短信验证码获取失败!");
		}
		else if ("bindMobile".equals(requestTag)) {
			toast("操作失败!");
		}
	}

	private void startTimer() {
		if (timer != null) {
			timer.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from touching views after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
