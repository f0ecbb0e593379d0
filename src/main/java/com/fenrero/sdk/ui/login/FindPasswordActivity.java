/*
 * Resets a forgotten password by mobile verification. The user asks for an SMS or voice code, both
 * posted to the same password-code endpoint and told apart only by sendType, then submits the code
 * with a new password. Replies are routed by request tag; any reply whose errcode is not 0 shows
 * its msg field and, when the server's data sets isShow, reveals the username row so the next
 * submit can name the account. A successful reset clears all stored cookies and closes the screen,
 * and a failed reset also closes it.
 */
package com.fenrero.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.ValidateUtils;
import com.fenrero.sdk.view.material.MaterialRippleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;

/**
 * 找回密码
 */

public class FindPasswordActivity extends BaseActivity {

    /**
     * 输入的手机号码
     */
    private EditText mobile_edit;

    /**
     * 用户名
     */
    private EditText user_edit;

    /**
     * 用户名布局
     */
    private LinearLayout user_layout;

    /**
     * 验证码输入框
     */
    private EditText verify_code_edit;

    /**
     * 获取验证码
     */
    private TextView msg_verify_text;

    /**
     * 语音验证码
     */
    private TextView get_yuyin_code_btn;

    /**
     * 输入的密码
     */
    private EditText passWord_edit;

    /**
     * 再次输入的密码
     */
    private EditText passWord_again_edit;

    /**
     * 完成
     */
    private MaterialRippleView complete_btn;

    private long time = 60 * 1000;
    /**
     * Same countdown as the bind screen: 60000 ms in 1000 ms steps, started only after a
     * successful code request.
     */
    CountDownTimer timer = new CountDownTimer(time, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            msg_verify_text.setEnabled(false);
            // Integer division gives whole seconds, so 30500 ms left shows 30.
            msg_verify_text.setText((millisUntilFinished / 1000) + "秒后可重发");

        }

        @Override
        public void onFinish() {
            msg_verify_text.setEnabled(true);
            msg_verify_text.setText("获取短信验证码");
            msg_verify_text.setEnabled(true);
            // The voice button is re-enabled only here; onTick leaves it disabled for the full
            // minute.
            get_yuyin_code_btn.setEnabled(true);
        }
    };

    public static void launch(@NonNull Context context) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must hold every id used in initView, including the username row and field
        // even while hidden.
        if (isScreenOriatationPortrait(this)) { // 竖屏
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_find_pwd_layout_v"));
        } else {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_find_pwd_layout_h"));
        }
        setTitle(false, "找回密码");
        initView();
    }

    private void initView() {

        mobile_edit = findViewById(TSYResourceUtil.getId(this, "mobile_edit"));
        user_edit = findViewById(TSYResourceUtil.getId(this, "user_edit"));
        // Its visibility changes only in requestDidSuccess, and only to visible, so once shown it
        // stays for the rest of the screen's life.
        user_layout = findViewById(TSYResourceUtil.getId(this, "user_layout"));
        verify_code_edit = findViewById(TSYResourceUtil.getId(this, "verify_code_edit"));
        msg_verify_text = findViewById(TSYResourceUtil.getId(this, "msg_verify_text"));
        passWord_edit = findViewById(TSYResourceUtil.getId(this, "passWord_edit"));
        passWord_again_edit = findViewById(TSYResourceUtil.getId(this, "passWord_again_edit"));

        complete_btn = findViewById(TSYResourceUtil.getId(this, "complete_btn"));
        complete_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                findPassword();
            }
        });

        msg_verify_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsVerifyCode();
            }
        });

        get_yuyin_code_btn = findViewById(TSYResourceUtil.getId(this, "get_yuyin_code_btn"));
        get_yuyin_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVoiceVerifyCode();
            }
        });
    }

    /**
     * 找回密码
     */
    private void findPassword() {
        // Checks run in order and the first failure shows its toast and sends nothing; for example
        // abc12 passes the empty check and stops at the length check.
        String verifyCode = verify_code_edit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            toast("请录入验证码");
        } else if(TextUtils.isEmpty(passWord_edit.getText().toString())){
            toast("请录入新密码");
        } else if(passWord_edit.getText().toString().length() < 6){
            toast("密码长度需大于等于6位");
        }else if(ValidateUtils.getNum(passWord_edit.getText().toString())>0){
            toast("密码不能含有汉字！");
        }else {
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mobile_edit.getText().toString());
            // Sent even while the username row is hidden, carrying whatever that field holds.
            params.put("userName", user_edit.getText().toString());
            params.put("password", passWord_edit.getText().toString());
            // The repeated entry is not compared with the first here; both go to the server.
            params.put("passwordAgain", passWord_again_edit.getText().toString());
            params.put("smsVerifyCode", verifyCode);
            // Added last, so the signature is computed over the five entries above.
            params.put("signature", TRequest.getSignature(params));
            TRequest.post(FindPasswordActivity.this, this, "retake", URLConstants.URL_RETAKE_PASSWORD, params, FindPasswordActivity.this);
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsVerifyCode() {
        String mobile_num = mobile_edit.getText().toString();

        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile_num);

        // SMS and voice requests share one URL and differ only in this value.
        map.put("sendType", "sms");

        TRequest.post(FindPasswordActivity.this, this, "getSmsVerifyCode", URLConstants.URL_RETAKE_PASSWORD_VERIFY_CODE, map, FindPasswordActivity.this);
    }

    /**
     * 语音验证码
     */
    private void sendVoiceVerifyCode() {
        String mobile_num = mobile_edit.getText().toString();

        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile_num);
        map.put("sendType", "voice");

        TRequest.post(FindPasswordActivity.this, this, "getVoiceVerifyCode", URLConstants.URL_RETAKE_PASSWORD_VERIFY_CODE, map, FindPasswordActivity.this);
    }

    //解析json结果
    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);

        // A missing errcode reads as an empty string and counts as failure; this screen shows msg,
        // not errmsg.
        if (!"0".equals(response.optString("errcode"))) {
            toast(response.optString("msg"));

            JSONObject data = response.optJSONObject("data");
            // optBoolean gives false when isShow is missing, so the username row appears only when
            // the server asks for it.
            if (data != null && data.optBoolean("isShow")) {
                user_layout.setVisibility(View.VISIBLE);
            }
        } else if ("getSmsVerifyCode".equals(requestTag)) {
            toast("短信验证码已发送");
            startTimer();
            msg_verify_text.setEnabled(false);
            get_yuyin_code_btn.setEnabled(false);
        } else if ("getVoiceVerifyCode".equals(requestTag)) {
            toast("语音验证码已发送");
            startTimer();
            msg_verify_text.setEnabled(false);
            get_yuyin_code_btn.setEnabled(false);
        } else if ("retake".equals(requestTag)) {
            toast("成功!");
            // Drops every cookie held by the xUtils cookie store, so later requests through it
            // start without the old session.
            DbCookieStore.INSTANCE.removeAll();
            finish();
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, t, errorNo, strMsg);

        if ("getSmsVerifyCode".equals(requestTag)) {
            toast("短信验证码获取失败!");
        }  else if ("retake".equals(requestTag)) {
            // A failed reset closes the screen, so the values typed into it are lost.
            toast("操作失败!");
            finish();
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
        // Stops the countdown so no tick reaches views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
    }
}
