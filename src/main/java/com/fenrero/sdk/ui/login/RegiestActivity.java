/*
 * Registers an account by phone number: the user asks for an SMS or voice verification code, types
 * the code and a password, and submits. Every request goes through TRequest.post with this
 * activity as the callback and a string tag, and requestDidSuccess and requestDidFailed branch on
 * that tag. A successful code request starts one shared 60-second countdown that keeps both code
 * buttons disabled until it ends. A successful registration saves the token, user sign and
 * credentials, tells the SDK login listener, and finishes the activity with a result.
 */
package com.fenrero.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.util.ValidateUtils;
import com.fenrero.sdk.view.material.MaterialRippleView;

import core.util.StrMD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiestActivity extends BaseActivity {
	private TextView error_txt;
	private EditText mobile_edit;// 手机号码
	private EditText verify_code_edit;// 验证码
	private EditText pwd_edit;// 密码
	private EditText pwd_again_edit;// 确认密码
	private TextView msg_verify_text;// 短信验证码按钮
	private TextView get_yuyin_code_btn;// 语音验证码按钮
	private MaterialRippleView regiest_btn;// 注册按钮
	private SharedPreferences sharedPreferences;
	/**
	 * Countdown length in milliseconds (60 × 1000 = 60000). Field initialisers run in textual
	 * order, so this is already set when the timer field below is built from it.
	 */
	private long time = 60 * 1000; 

	/**
	 * Sent with every registration request, so it is also covered by that request's signature.
	 */
	private String source="3";
	
	public static void launch(@NonNull Context context) {
		Intent intent = new Intent(context, RegiestActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must hold every id that initView looks up; otherwise findViewById returns
		// null and the listener setup fails.
		if (isScreenOriatationPortrait(this)) {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_regiest_layout_v"));
		} else {
			setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_regiest_layout_h"));
		}
		setTitle(false, "注册淘手游账号");
		// Must run after setContentView, because the views are looked up in the layout that was
		// just set.
		initView();
	}

	private void initView() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		error_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "error_txt"));
		mobile_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "mobile_edit"));
		verify_code_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "verify_code_edit"));
		pwd_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "pwd_edit"));
		pwd_again_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "pwd_again_edit"));
		
		msg_verify_text = (TextView) findViewById(TSYResourceUtil.getId(this, "msg_verify_text"));
		msg_verify_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSmsVerifyCode();
			}
		});
		
		get_yuyin_code_btn = (TextView) findViewById(TSYResourceUtil.getId(this, "get_yuyin_code_btn"));
		get_yuyin_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVoiceVerifyCode();
			}
		});
		
		regiest_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "regiest_btn"));
		// Registration starts when the ripple animation completes, not on the first touch.
		regiest_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(MaterialRippleView rippleView) {
				regiest();
			}
		});
	}
	
	/**
	 * Shows the message both inline and as a toast; a later successful reply hides the inline text
	 * again.
	 */
	private void toastErrorMsg(String errMsg){
		error_txt.setVisibility(View.VISIBLE);
		error_txt.setText(errMsg);
		toast(errMsg);
	}

	/**
	 * Checks run in order and stop at the first failure: empty code, empty password, length under
	 * 6, then a nonzero count from ValidateUtils.getNum. For example, "abc12" passes the first two
	 * checks and stops at the length check.
	 */
	private void regiest() {
		String verifyCode = verify_code_edit.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			toastErrorMsg("请录入验证码");
			return;
		}else if(TextUtils.isEmpty(pwd_edit.getText().toString())) {
			toastErrorMsg("请录入密码");
			return;
		} else if (pwd_edit.getText().toString().length() < 6) {
			toastErrorMsg("密码长度需大于等于6位");
			return;
		} else if ( ValidateUtils.getNum(pwd_edit.getText().toString()) > 0) {
			toastErrorMsg("密码不能含有汉字！");
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile_edit.getText().toString());
		params.put("password", pwd_edit.getText().toString());
		params.put("passwordAgain", pwd_again_edit.getText().toString());
		params.put("smsVerifyCode", verifyCode);
		params.put("source", source);
		// The signature is computed from the map as filled at this point, so it has to be added
		// after every other parameter.
		params.put("signature", TRequest.getSignature(params));

		// The "regiest" tag sends the reply to the registration branch of the callbacks.
		TRequest.post(this, this, "regiest", URLConstants.URL_REGIEST, params, this);
	}

	/**
	 * Posts the phone number and the MD5 of the typed password with login_type "1", signed and
	 * tagged "login"; any exception is printed and dropped.
	 */
	private void login() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("username", mobile_edit.getText().toString());
			String pwdMd5 = md5Pwd(pwd_edit.getText().toString());
			params.put("password", pwdMd5);
			params.put("login_type", "1");
			params.put("signature", TRequest.getSignature(params));
			TRequest.post(this, this, "login", URLConstants.URL_LOGIN, params, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the same request as sendVoiceVerifyCode to the same URL, differing only in sendType
	 * and tag; the tag picks which toast follows.
	 */
	private void sendSmsVerifyCode(){
		String mobile_num = mobile_edit.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile_num);
		map.put("sendType", "sms");
		TRequest.post(this, this, "getSmsVerifyCode", URLConstants.URL_REGIEST_VERIFY_CODE, map, this);
	}
	
	private void sendVoiceVerifyCode(){
		String mobile_num = mobile_edit.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile_num);
		map.put("sendType", "voice");
		TRequest.post(this, this, "getVoiceVerifyCode", URLConstants.URL_REGIEST_VERIFY_CODE, map, this);
	}

	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		// Any errcode other than "0", including a missing one, which optString returns as "",
		// counts as failure for every tag, and the server's msg is shown.
		if(!"0".equals(response.optString("errcode"))){
			toastErrorMsg(response.optString("msg"));
			return;
		}
		
		error_txt.setVisibility(View.GONE);
		if ("getSmsVerifyCode".equals(requestTag)) {
			toast("短信验证码已发送");
			// The code buttons are disabled here and enabled again only in the timer's onFinish.
			startTimer();
			msg_verify_text.setEnabled(false);
			get_yuyin_code_btn.setEnabled(false);
		} else if ("getVoiceVerifyCode".equals(requestTag)) {
			toast("语音验证码已发送");
			startTimer();
			msg_verify_text.setEnabled(false);
			get_yuyin_code_btn.setEnabled(false);
		} else if ("regiest".equals(requestTag)) {
			toast("注册成功!");
			JSONObject jsonObject = response.optJSONObject("data");
			String token = jsonObject.optString("token");
			TSYSDK.USER_SIGN = jsonObject.optString("userSign");
			// The token is stored in TRequest under Constants.TOKEN.
			TRequest.putParam(Constants.TOKEN, token);
			
			JSONObject userInfo = jsonObject.optJSONObject("user");
			if(userInfo != null){
				String username = userInfo.optString("username");
				String mobile = userInfo.optString("mobile");
				String userId = userInfo.optString("gameuserid");
				
				//存储用户信息
				storeUserInfo(TextUtils.isEmpty(mobile)? username : mobile, pwd_edit.getText().toString());
				// commit writes synchronously, so the user id is saved before the listener is
				// called below.
				sharedPreferences.edit().putString(Constants.USER_ID, userId).commit();
				
				// The listener gets a JSON string with userId and token. If building it throws
				// JSONException, the listener is not called and the error is ignored.
				if(TSYSDK.getInstance().getOnLoginListener() != null){
					try
			        {
			            JSONObject userJson = new JSONObject();
			            userJson.put("userId", userId);
			            userJson.put("token", token);
			            TSYSDK.getInstance().getOnLoginListener().onLoginSuccess(userJson.toString());
			        }
			        catch (JSONException e)
			        {
			        }
				}
			}
			
			// Result code 2017 with flag=true reaches the caller only if it used
			// startActivityForResult; launch uses startActivity, which gets no result.
			Intent intent = new Intent();
			intent.putExtra("flag", true);
			setResult(2017, intent);
			finish();
			return;
		} 
	}

	/**
	 * Only the three known tags get a message; any other tag is handled by the base class alone.
	 */
	@Override
	public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
		super.requestDidFailed(requestTag, t, errorNo, strMsg);

		if ("getSmsVerifyCode".equals(requestTag)) {
			toastErrorMsg("短信验证码发送失败!");
		} else if ("getVoiceVerifyCode".equals(requestTag)) {
			toastErrorMsg("语音验证码发送失败!");
		} else if ("regiest".equals(requestTag)) {
			toastErrorMsg("注册失败!");
		}
	}

	/**
	 * The name is the mobile number, or the username when the mobile is empty. The password is
	 * stored exactly as typed, with login type "1".
	 */
	private void storeUserInfo(String name, String pwd){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Constants.LOGIN_USER_NAME, name);
		editor.putString(Constants.LOGIN_USER_PASSWORD, pwd);
		editor.putString(Constants.LOGIN_USER_TYPE, "1");
		editor.commit();
	}
	
	private void startTimer() {
		if (timer != null) {
			timer.start();
		}
	}

	/**
	 * Ticks once a second. For example, millisUntilFinished 59400 shows "59秒后可重发". Only the SMS
	 * button shows the count; the voice button just stays disabled.
	 */
	CountDownTimer timer = new CountDownTimer(time, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			msg_verify_text.setEnabled(false);
			msg_verify_text.setText((millisUntilFinished / 1000) + "秒后可重发");
		}

		@Override
		public void onFinish() {
			msg_verify_text.setEnabled(true);
			msg_verify_text.setText("获取短信验证码");
			msg_verify_text.setEnabled(true);
			get_yuyin_code_btn.setEnabled(true);
		}
	};
	
	/**
	 * Cancelling stops later ticks from writing to views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/** 获取MD5加密后密码  */
	private String md5Pwd(String pwd){
		// Returns "" instead of a hash when the password is null or empty.
		return !TextUtils.isEmpty(pwd) ? new StrMD5(pwd).getResult() : "";
	}
}
