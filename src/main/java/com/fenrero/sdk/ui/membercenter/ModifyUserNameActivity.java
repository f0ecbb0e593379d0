/*
 * Lets the user change their username once an SMS code sent to their phone is verified. launch
 * passes the current username and mobile number as extras, and initView reads them, shows them and
 * wires two controls: one requests the SMS code and the other submits the change. Both server
 * replies arrive in requestDidSuccess and are told apart by request tag. A successful SMS request
 * starts a 60-second countdown that keeps the resend control disabled. A successful rename closes
 * the screen, and onDestroy cancels the countdown.
 */
package com.fenrero.sdk.ui.membercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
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

public class ModifyUserNameActivity extends BaseActivity {

    private String mobile;
    private String oldUserName;
    private TextView user_name_text;
    private EditText mobile_edit;
    private TextView msg_verify_text;
    private EditText code_edit;
    private EditText user_name_edit;
    private MaterialRippleView complete_btn;

    /**
     * The extra keys "userName" and "mobile" must match the keys initView reads, or the screen
     * shows empty fields.
     */
    public static void launch(@NonNull Context context, @NonNull String userName, @NonNull String mobile) {
        Intent intent = new Intent(context, ModifyUserNameActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_modify_username_layout"));
        setTitle(false, "用户名修改");
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        oldUserName = intent.getStringExtra("userName");
        mobile = intent.getStringExtra("mobile");
        user_name_text = (TextView) findViewById(TSYResourceUtil.getId(this, "user_name_text"));
        mobile_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "mobile_edit"));
        msg_verify_text = (TextView) findViewById(TSYResourceUtil.getId(this, "msg_verify_text"));
        msg_verify_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsVerifyCode();
            }
        });
        code_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "code_edit"));
        user_name_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "user_name_edit"));
        user_name_text.setText(oldUserName);
        mobile_edit.setText(mobile);

        complete_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "complete_btn"));
        complete_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                // The code field is checked before the username, so only one prompt shows at a
                // time. Only emptiness is checked; any non-empty text, even spaces, goes to the
                // server.
                if (TextUtils.isEmpty(code_edit.getText().toString())) {
                    toast("请输入验证码！");
                } else if (TextUtils.isEmpty(user_name_edit.getText().toString())) {
                    toast("请输入用户名！");
                } else {
                    modifyUserName();
                }
            }
        });
    }

    /**
     * The number is read from the editable field when the control is tapped, so editing the
     * prefilled number changes where the code goes. modifyUserName still sends the number taken
     * from the intent.
     */
    private void sendSmsVerifyCode() {
        String mobile_num = mobile_edit.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile_num);
        map.put("sendType", "sms");
        TRequest.post(this, this, "getSmsVerifyCode", URLConstants.URL_SEND_VERIFY_CODE_NEW, map, this);
    }

    private void modifyUserName() {
        String userName = user_name_edit.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("username", userName);
        map.put("mobile", mobile);
        map.put("smsVerifyCode", code_edit.getText().toString());
        // The signature is computed from the map as filled so far, so it must be added after the
        // three fields it covers.
        map.put("signature", TRequest.getSignature(map));
        TRequest.post(this, this, "modifyUserName", URLConstants.URL_MODIFY_USER_NAME, map, this, true);
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // errcode is compared as a string. A missing errcode gives an empty string from optString,
        // which counts as failure and shows the server's msg.
        if (!"0".equals(response.optString("errcode"))) {
           toast(response.optString("msg"));
        } else {
            if ("getSmsVerifyCode".equals(requestTag)) {
                toast("短信验证码已发送");
                // The control stays disabled until the countdown's onFinish re-enables it.
                startTimer();
                msg_verify_text.setEnabled(false);
            } else if ("modifyUserName".equals(requestTag)) {
                toast("修改成功！");
                finish();
            }
        }
    }

    private void startTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * Runs for 60,000 ms and ticks every 1,000 ms. The label shows whole seconds left, so a tick
     * at 45,300 ms shows 45.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            msg_verify_text.setEnabled(false);
            msg_verify_text.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            msg_verify_text.setEnabled(true);
            msg_verify_text.setText("获取短信验证码");
            msg_verify_text.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from updating views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
