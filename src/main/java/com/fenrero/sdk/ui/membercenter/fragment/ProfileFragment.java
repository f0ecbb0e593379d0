/*
 * Drives the member-center profile screen. It shows the signed-in user held by the host
 * TSYMainActivity and lets them edit sex, nickname and QQ, change the password with a texted or
 * spoken code, change the bound phone in two verified steps, bind a phone, or sign out. initView
 * binds the views and wires the listeners, and onResume copies activity.user into the views. Each
 * action builds a parameter map and sends it through TRequest with a string tag, and
 * requestDidSuccess or requestDidFailed dispatch on that tag to update activity.user, saved
 * preferences and two 60-second resend countdowns. The fields hasVerifyOldPhone, curSex and
 * curVerifyCodeTxt carry state from a request to its reply.
 */
package com.fenrero.sdk.ui.membercenter.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseFragment;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.BindMobileActivity;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;
import com.fenrero.sdk.view.material.MaterialRippleView.OnRippleCompleteListener;

import core.view.roundCornerImageView.RoundCornerImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: ProfileFragment
 * @Description: 更改个人信息
 */
public class ProfileFragment extends BaseFragment {

    private RoundCornerImageView user_avatar_iv;

    private TextView user_name_txt;

    private TextView user_mobile_txt;

    private TextView user_balance_txt;

    private LinearLayout change_userinfo_layout;

    private LinearLayout edit_userinfo_layout;

    private LinearLayout change_pwd_layout;

    private LinearLayout edit_pwd_layout;

    private LinearLayout change_phone_layout;

    private LinearLayout edit_phone_layout;

    private RadioButton male_rb;

    private RadioButton female_rb;

    private EditText user_nickname_etxt;

    private EditText qq_etxt;

    private MaterialRippleView edit_userinfo_btn;

    private EditText phone_etxt;

    private EditText pwd_verify_code_etxt;

    private EditText new_pwd_etxt;

    private TextView pwd_verify_txt;

    private TextView pwd_voice_code_txt;

    private RelativeLayout pwd_voice_layout;

    private MaterialRippleView edit_pwd_btn;

    private TextView change_bind_phone_txt;

    private EditText old_phone_etxt;

    private EditText phone_verify_code_etxt;

    private TextView phone_verify_txt;

    private TextView phone_voice_code_txt;

    private RelativeLayout phone_voice_layout;

    private MaterialRippleView edit_phone_btn;

    private TextView edit_phone_txt;

    private TextView logout_txt;

    private MaterialRippleView bind_mobile_btn;

    /**
     * Host activity, cast in initView; its user object is the model this screen reads and writes,
     * and its toast shows every message.
     */
    private TSYMainActivity activity;

    /**
     * Countdown length in milliseconds for both resend timers; it must stay declared above
     * pwd_timer and phone_timer, because field initializers run in source order and a later
     * declaration would leave it 0 when the timers are built.
     */
    private long time = 60 * 1000;

    /**
     * False during step one of the phone change (prove the current number) and true during step
     * two (enter the new number); it picks action "5" or "4" for code requests and the submit
     * endpoint, and is reset after step two succeeds or fails.
     */
    private boolean hasVerifyOldPhone = false;

    /**
     * Sex sent in the last profile edit (1, 2, or 0 for neither), kept so the success callback can
     * store the same value on the user.
     */
    private int curSex;

    /**
     * Holds the SMS link of the section that last asked for a code, so startTimer knows which
     * countdown to run when the SMS reply arrives.
     */
    private TextView curVerifyCodeTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at run time through TSYResourceUtil; attachToRoot is
        // false because the fragment manager adds the returned view itself.
        return inflater.inflate(TSYResourceUtil.getLayoutId(getActivity(), "tsy_sdk_fragment_profile"),
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling the views on every resume refreshes the user data each time the screen comes
        // back, for example after BindMobileActivity closes.
        initUserInfoView();
    }

    private void initView(View view) {
        // The cast assumes the host is a TSYMainActivity; the listeners below read fields such as
        // pwd_voice_layout only when clicked, so it is fine that some of them are bound further
        // down.
        activity = (TSYMainActivity) getActivity();
        user_avatar_iv = (RoundCornerImageView) view.findViewById(TSYResourceUtil.getId(activity, "user_avatar_iv"));
        user_name_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "user_name_txt"));
        user_mobile_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "user_mobile_txt"));
        user_balance_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "user_balance_txt"));
        change_userinfo_layout = (LinearLayout) view.findViewById(TSYResourceUtil.getId(activity, "change_userinfo_layout"));
        edit_userinfo_layout = (LinearLayout) view.findViewById(TSYResourceUtil.getId(activity, "edit_userinfo_layout"));
        change_pwd_layout = (LinearLayout) view.findViewById(TSYResourceUtil.getId(activity, "change_pwd_layout"));
        edit_pwd_layout = (LinearLayout) view.findViewById(TSYResourceUtil.getId(activity, "edit_pwd_layout"));
        change_phone_layout = (LinearLayout) view.findViewById(TSYResourceUtil.getId(activity, "change_phone_layout"));
        edit_phone_layout = (LinearLayout) view.findViewById(TSYResourceUtil.getId(activity, "edit_phone_layout"));
        // The three headers act as an accordion: a tap toggles its own panel and closes the other
        // two, but only when noticeBindMobile returns false; otherwise the bind notice is shown
        // and nothing opens.
        change_userinfo_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!noticeBindMobile()) {
                    edit_userinfo_layout.setVisibility(edit_userinfo_layout.getVisibility() == View.GONE ? View.VISIBLE
                            : View.GONE);
                    edit_pwd_layout.setVisibility(View.GONE);
                    edit_phone_layout.setVisibility(View.GONE);
                    // Both voice-code rows are hidden too, so a fallback row left visible by a
                    // finished countdown disappears again.
                    pwd_voice_layout.setVisibility(View.GONE);
                    phone_voice_layout.setVisibility(View.GONE);
                }
            }
        });
        change_pwd_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!noticeBindMobile()) {
                    edit_userinfo_layout.setVisibility(View.GONE);
                    edit_pwd_layout.setVisibility(edit_pwd_layout.getVisibility() == View.GONE ? View.VISIBLE
                            : View.GONE);
                    edit_phone_layout.setVisibility(View.GONE);
                    // Only the phone section's voice row is hidden here; the password section
                    // keeps its own.
                    phone_voice_layout.setVisibility(View.GONE);
                }
            }
        });
        change_phone_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!noticeBindMobile()) {
                    edit_userinfo_layout.setVisibility(View.GONE);
                    edit_pwd_layout.setVisibility(View.GONE);
                    edit_phone_layout.setVisibility(edit_phone_layout.getVisibility() == View.GONE ? View.VISIBLE
                            : View.GONE);
                    pwd_voice_layout.setVisibility(View.GONE);
                }
            }
        });
        male_rb = (RadioButton) view.findViewById(TSYResourceUtil.getId(activity, "male_rb"));
        female_rb = (RadioButton) view.findViewById(TSYResourceUtil.getId(activity, "female_rb"));
        user_nickname_etxt = (EditText) view.findViewById(TSYResourceUtil.getId(activity, "user_nickname_etxt"));
        qq_etxt = (EditText) view.findViewById(TSYResourceUtil.getId(activity, "qq_etxt"));
        edit_userinfo_btn = (MaterialRippleView) view.findViewById(TSYResourceUtil.getId(activity, "edit_userinfo_btn"));
        edit_userinfo_btn.setOnRippleCompleteListener(new OnRippleCompleteListener() {

            @Override
            public void onComplete(MaterialRippleView rippleView) {
                // Sex is required before submitting; nickname and QQ may be empty and are then
                // sent as empty strings.
                if (!male_rb.isChecked() && !female_rb.isChecked()) {
                    activity.toast("请选择性别!");
                    return;
                }
                requestProfileEdit();
            }
        });
        phone_etxt = (EditText) view.findViewById(TSYResourceUtil.getId(activity, "phone_etxt"));
        pwd_verify_code_etxt = (EditText) view.findViewById(TSYResourceUtil.getId(activity, "pwd_verify_code_etxt"));
        new_pwd_etxt = (EditText) view.findViewById(TSYResourceUtil.getId(activity, "new_pwd_etxt"));
        pwd_verify_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "pwd_verify_txt"));
        pwd_voice_layout = (RelativeLayout) view.findViewById(TSYResourceUtil.getId(activity, "pwd_voice_layout"));
        pwd_voice_code_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "pwd_voice_code_txt"));
        edit_pwd_btn = (MaterialRippleView) view.findViewById(TSYResourceUtil.getId(activity, "edit_pwd_btn"));
        // Code and new password start empty; initUserInfoView clears them again on each resume.
        pwd_verify_code_etxt.setText("");
        new_pwd_etxt.setText("");
        pwd_verify_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The password section texts its code, with action "2", to the number in
                // phone_etxt, which initUserInfoView fills from the user's bound mobile.
                sendSmsVerifyCode(phone_etxt.getText().toString(), "2");
                curVerifyCodeTxt = pwd_verify_txt;
            }
        });
        // The voice fallback stays hidden until the first SMS countdown finishes, see
        // pwd_timer.onFinish.
        pwd_voice_layout.setVisibility(View.GONE);
        pwd_voice_code_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendVoiceVerifyCode(phone_etxt.getText().toString(), "2");
                // Records the SMS link, not the voice one, because startTimer compares against the
                // SMS links; a voice reply starts no countdown anyway.
                curVerifyCodeTxt = pwd_verify_txt;
            }
        });
        edit_pwd_btn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                // Checks run in order, so an empty code is reported before an empty password; no
                // length or format check is made here.
                if (TextUtils.isEmpty(pwd_verify_code_etxt.getText().toString())) {
                    activity.toast("请输入验证码!");
                    return;
                } else if (TextUtils.isEmpty(new_pwd_etxt.getText().toString())) {
                    activity.toast("请输入新密码!");
                    return;
                }
                requestChangePwd();
            }
        });
        change_bind_phone_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "change_bind_phone_txt"));
        old_phone_etxt = (EditText) view.findViewById(TSYResourceUtil.getId(activity, "old_phone_etxt"));
        phone_verify_code_etxt = (EditText) view.findViewById(TSYResourceUtil.getId(activity, "phone_verify_code_etxt"));
        phone_verify_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "phone_verify_txt"));
        phone_voice_layout = (RelativeLayout) view.findViewById(TSYResourceUtil.getId(activity, "phone_voice_layout"));
        phone_voice_code_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "phone_voice_code_txt"));
        edit_phone_btn = (MaterialRippleView) view.findViewById(TSYResourceUtil.getId(activity, "edit_phone_btn"));
        edit_phone_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "edit_phone_txt"));
        phone_verify_code_etxt.setText("");
        phone_verify_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field old_phone_etxt holds the current number in step one and the new number
                // in step two, so the code goes to whichever number the current step needs.
                if (hasVerifyOldPhone) {
                    // 切换手机步骤2
                    sendSmsVerifyCode(old_phone_etxt.getText().toString(), "4");
                } else {
                    // 切换手机步骤1
                    sendSmsVerifyCode(old_phone_etxt.getText().toString(), "5");
                }
                curVerifyCodeTxt = phone_verify_txt;
            }
        });
        phone_voice_layout.setVisibility(View.GONE);
        phone_voice_code_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasVerifyOldPhone) {
                    // 切换手机步骤2
                    sendVoiceVerifyCode(old_phone_etxt.getText().toString(), "4");
                } else {
                    // 切换手机步骤1
                    sendVoiceVerifyCode(old_phone_etxt.getText().toString(), "5");
                }
                curVerifyCodeTxt = phone_verify_txt;
            }
        });
        edit_phone_btn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                // Both steps need a number and a code; requestChangeMobile then posts to the
                // old-phone check or to the change endpoint according to the step.
                if (TextUtils.isEmpty(old_phone_etxt.getText().toString())) {
                    activity.toast("请输入手机号!");
                    return;
                } else if (TextUtils.isEmpty(phone_verify_code_etxt.getText().toString())) {
                    activity.toast("请输入验证码!");
                    return;
                }
                if (hasVerifyOldPhone) {
                    // 切换手机步骤2
                    requestChangeMobile("4");
                } else {
                    // 切换手机步骤1
                    requestChangeMobile("5");
                }
            }
        });
        logout_txt = (TextView) view.findViewById(TSYResourceUtil.getId(activity, "logout_txt"));
        // Html.fromHtml with a u tag underlines the label so it reads as a link.
        logout_txt.setText(Html.fromHtml("<u>" + "切换账号" + "</u>"));
        logout_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing the token from TRequest's parameters signs the client out before the
                // host app is told; the listener, when set, gets a JSON string with state "0".
                TRequest.removeParam("token");
                if (TSYSDK.getInstance().getOnLogoutListener() != null) {
                    TSYSDK.getInstance().getOnLogoutListener().onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
                }
                // 进入登录界面
                LoginActivity.launch(activity, true);
                // The member center is closed after launching the login screen, so back does not
                // return to the signed-out profile.
                activity.finish();
            }
        });
        bind_mobile_btn = (MaterialRippleView) view.findViewById(TSYResourceUtil.getId(activity, "bind_mobile_btn"));
        bind_mobile_btn.setOnRippleCompleteListener(new OnRippleCompleteListener() {

            @Override
            public void onComplete(MaterialRippleView rippleView) {
                Intent intent = new Intent(activity, BindMobileActivity.class);
                // Starting from the fragment rather than the activity routes the result to this
                // fragment's onActivityResult.
                startActivityForResult(intent, BindMobileActivity.REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a matching request code, BindMobileActivity's result code and a non-null Intent
        // update the header; any other result changes nothing.
        if (requestCode == BindMobileActivity.REQUEST_CODE && resultCode == BindMobileActivity.RESULT_CODE && data != null) {
            // Shows the returned number directly in the header; the next initUserInfoView call
            // rewrites this text from activity.user.
            user_mobile_txt.setText(data.getStringExtra("new_bind_mobile"));
        }
    }

    /**
     * Returns true, after showing the shared NoticeDialog, only when a user is loaded and has no
     * mobile; a null user or any non-empty mobile returns false and lets the caller go on.
     */
    private boolean noticeBindMobile() {
        boolean ret = false;
        if (activity.user != null && TextUtils.isEmpty(activity.user.mobile)) {
            NoticeDialog.getInstance().show(activity);
            ret = true;
        }
        return ret;
    }

    private void savePassword(String password) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the new password under LOGIN_USER_PASSWORD; commit writes synchronously, so the
        // value is stored before the method returns.
        editor.putString(Constants.LOGIN_USER_PASSWORD, password);
        editor.commit();
    }

    private void saveMobile(String mobile) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String userType = preferences.getString(Constants.LOGIN_USER_TYPE, "");
        // Only a saved user type of "1" has its remembered login name replaced by the new number;
        // any other type, including none saved (default empty), keeps its name.
        if ("1".equals(userType)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Constants.LOGIN_USER_NAME, mobile);
            editor.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void resetPwdVerifyCodeTxt() {
        // Stops the password countdown and re-enables both code links with the default label; used
        // when the countdown ends and after a successful password change.
        if (pwd_timer != null) {
            pwd_timer.cancel();
        }
        // The view check makes the reset do nothing if it runs before initView has bound the
        // views.
        if (pwd_verify_txt != null) {
            pwd_verify_txt.setEnabled(true);
            pwd_verify_txt.setText("获取短信验证码");
            pwd_voice_code_txt.setEnabled(true);
        }
    }

    private void resetPhoneVerifyCodeTxt() {
        // Same reset for the phone section, used after each step of the phone change and when its
        // countdown ends.
        if (phone_timer != null) {
            phone_timer.cancel();
        }
        if (phone_verify_txt != null) {
            phone_verify_txt.setEnabled(true);
            phone_verify_txt.setText("获取短信验证码");
            phone_voice_code_txt.setEnabled(true);
        }
    }

    private void initUserInfoView() {
        // Does nothing when the activity has no user; otherwise the bind button shows only while
        // the user has no mobile.
        if (activity.user != null) {
            bind_mobile_btn.setVisibility(activity.user != null && TextUtils.isEmpty(activity.user.mobile) ? View.VISIBLE
                    : View.GONE);
            user_name_txt.setText(activity.user.username);
            user_mobile_txt.setText("手机:" + activity.user.mobile);
            user_balance_txt.setText("余额:" + activity.user.balance + "元");
            // Sex 1 checks male and 2 checks female; any other value clears both, which forces a
            // choice before the next profile save.
            if (1 == activity.user.sex) {
                male_rb.setChecked(true);
            } else if (2 == activity.user.sex) {
                female_rb.setChecked(true);
            } else {
                male_rb.setChecked(false);
                female_rb.setChecked(false);
            }
            // An empty nickname or QQ leaves whatever the field already holds rather than clearing
            // it.
            if (!TextUtils.isEmpty(activity.user.nickname)) {
                user_nickname_etxt.setText(activity.user.nickname);
            }
            if (!TextUtils.isEmpty(activity.user.qq)) {
                qq_etxt.setText(activity.user.qq);
            }
            // Phone fields and the phone header label are filled only when a mobile is bound.
            if (!TextUtils.isEmpty(activity.user.mobile)) {
                phone_etxt.setText(activity.user.mobile);
                // In step 2 of the phone change the field holds the new number the code went to.
                if (!hasVerifyOldPhone) {
                    old_phone_etxt.setText(activity.user.mobile);
                }
                change_bind_phone_txt.setText("修改手机 (手机号:" + activity.user.mobile + ")");
            }
            // Code and password inputs are wiped on each refresh, so a half-entered code does not
            // survive leaving the screen.
            pwd_verify_code_etxt.setText("");
            new_pwd_etxt.setText("");
            phone_verify_code_etxt.setText("");
        }
    }

    private void requestProfileEdit() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // Sex goes out as the string "1", "2" or "0" and the same number is kept in curSex; the
        // submit check means "0" is not reached from the button.
        if (male_rb.isChecked()) {
            paramsMap.put("sex", "1");
            curSex = 1;
        } else if (female_rb.isChecked()) {
            paramsMap.put("sex", "2");
            curSex = 2;
        } else {
            paramsMap.put("sex", "0");
            curSex = 0;
        }
        paramsMap.put("nickname", user_nickname_etxt.getText().toString());
        paramsMap.put("qq", qq_etxt.getText().toString());
        // The signature is computed from the map before its own key is added, so that key is not
        // part of its input.
        paramsMap.put("signature", TRequest.getSignature(paramsMap));
        TRequest.post(activity, this, "requestProfileEdit", URLConstants.URL_PROFILE_EDIT, paramsMap, this, "请稍后..");
    }

    private void requestChangePwd() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // No mobile is sent; only the code texted for action "2" and the new password go to
        // URL_CHANGE_PWD.
        paramsMap.put("verifycode", pwd_verify_code_etxt.getText().toString());
        paramsMap.put("password", new_pwd_etxt.getText().toString());
        paramsMap.put("signature", TRequest.getSignature(paramsMap));
        TRequest.post(activity, this, "requestChangePwd", URLConstants.URL_CHANGE_PWD, paramsMap, this, "请稍后..");
    }

    private void requestChangeMobile(String action) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("mobile", old_phone_etxt.getText().toString());
        paramsMap.put("verifycode", phone_verify_code_etxt.getText().toString());
        paramsMap.put("signature", TRequest.getSignature(paramsMap));
        // Action "4" posts to URL_CHANGE_MOBILE tagged requestChangeMobile; any other action, here
        // "5", posts to URL_VERIFY_OLD_PHONE tagged requestVerifyOldPhone, so the reply handler
        // knows which step finished.
        TRequest.post(activity,
                this,
                "4".equals(action) ? "requestChangeMobile" : "requestVerifyOldPhone",
                "4".equals(action) ? URLConstants.URL_CHANGE_MOBILE : URLConstants.URL_VERIFY_OLD_PHONE, paramsMap,
                this, "请稍后..");
    }

    private void sendSmsVerifyCode(String mobile, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("action", action);
        // The tag getSmsVerifyCode makes a successful reply start the countdown for the section
        // recorded in curVerifyCodeTxt; these GET requests carry no signature.
        TRequest.get(activity, this, "getSmsVerifyCode", URLConstants.URL_GET_SMS_CODE, params, this);
    }

    private void sendVoiceVerifyCode(String mobile, String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("action", action);
        // A successful voice request only shows a toast and starts no countdown.
        TRequest.get(activity, this, "getVoiceVerifyCode", URLConstants.URL_GET_VOICE_CODE, params, this);
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // A reply with a non-zero errcode is a server-side failure: its errmsg is shown and no
        // branch below runs; a reply without errcode counts as success.
        if (response.has("errcode") && response.optInt("errcode") != 0) {
            activity.toast(response.optString("errmsg"));
        } else if ("getSmsVerifyCode".equals(requestTag)) {
            activity.toast("短信验证码已发送");
            startTimer();
        } else if ("getVoiceVerifyCode".equals(requestTag)) {
            activity.toast("语音验证码已发送");
        } else if ("requestProfileEdit".equals(requestTag)) {
            // Copies the sent sex onto the user and reads nickname and QQ from the fields again at
            // reply time.
            activity.user.sex = curSex;
            activity.user.nickname = user_nickname_etxt.getText().toString();
            activity.user.qq = qq_etxt.getText().toString();
            activity.toast("修改成功!");
        } else if ("requestChangePwd".equals(requestTag)) {
            activity.toast("修改成功!");
            // The new password is read from the field before the fields are cleared below;
            // clearing first would save an empty string.
            savePassword(new_pwd_etxt.getText().toString());
            if (pwd_timer != null) {
                pwd_timer.cancel();
            }
            resetPwdVerifyCodeTxt();
            pwd_verify_code_etxt.setText("");
            new_pwd_etxt.setText("");
        } else if ("requestVerifyOldPhone".equals(requestTag)) {
            // Step one passed: the field is emptied and made editable for the new number, and the
            // flag switches code requests to action "4" and the submit to the change endpoint.
            old_phone_etxt.setText("");
            old_phone_etxt.setHint("请输入新手机号");
            old_phone_etxt.setFocusable(true);
            old_phone_etxt.setFocusableInTouchMode(true);
            phone_verify_code_etxt.setText("");
            edit_phone_txt.setText("修改");
            hasVerifyOldPhone = true;
            // Ends the running countdown so a code can be requested for the new number at once.
            resetPhoneVerifyCodeTxt();
        } else if ("requestChangeMobile".equals(requestTag)) {
            activity.toast("修改成功!");
            // The new number is read from the field before it is locked; it becomes the user's
            // mobile and, for user type "1", the saved login name.
            activity.user.mobile = old_phone_etxt.getText().toString();
            // 更新最近登录
            saveMobile(old_phone_etxt.getText().toString());
            old_phone_etxt.setFocusable(false);
            old_phone_etxt.setFocusableInTouchMode(false);
            phone_verify_code_etxt.setText("");
            edit_phone_txt.setText("验证手机");
            phone_etxt.setText(activity.user.mobile);
            change_bind_phone_txt.setText("修改手机 (手机号:" + activity.user.mobile + ")");
            // Back to step one with the field locked, ready for another change.
            hasVerifyOldPhone = false;
            if (phone_timer != null) {
                phone_timer.cancel();
            }
            resetPhoneVerifyCodeTxt();
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable error, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, error, errorNo, strMsg);
        // Shows the failure message for any tag; only a failed final step also rolls the phone
        // flow back to step one with the current number restored, while a failed old-phone check
        // leaves step one as it was.
        activity.toast(strMsg);
        if ("requestChangeMobile".equals(requestTag)) {
            old_phone_etxt.setText(activity.user.mobile);
            old_phone_etxt.setFocusable(false);
            old_phone_etxt.setFocusableInTouchMode(false);
            phone_verify_code_etxt.setText("");
            edit_phone_txt.setText("验证手机");
            hasVerifyOldPhone = false;
        }
    }

    /**
     * Resend countdown for the password section, 60 seconds ticking each second; each tick
     * disables both links and shows whole seconds left, e.g. 45300 ms left shows 45.
     */
    CountDownTimer pwd_timer = new CountDownTimer(time, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            pwd_verify_txt.setEnabled(false);
            pwd_verify_txt.setText("" + (millisUntilFinished / 1000) + "秒后可重发");
            pwd_voice_code_txt.setEnabled(false);
        }

        @Override
        public void onFinish() {
            resetPwdVerifyCodeTxt();
            // After a full countdown the voice-code row appears as a fallback and stays until the
            // profile or phone header is tapped.
            pwd_voice_layout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Same 60-second countdown for the phone section, used in both steps of the phone change.
     */
    CountDownTimer phone_timer = new CountDownTimer(time, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            phone_verify_txt.setEnabled(false);
            phone_verify_txt.setText("" + (millisUntilFinished / 1000) + "秒后可重发");
            phone_voice_code_txt.setEnabled(false);
        }

        @Override
        public void onFinish() {
            resetPhoneVerifyCodeTxt();
            // The phone voice row likewise stays visible until the profile or password header is
            // tapped.
            phone_voice_layout.setVisibility(View.VISIBLE);
        }
    };

    private void startTimer() {
        // Reference comparison picks the countdown for the section whose SMS link set
        // curVerifyCodeTxt; while it is still null, no timer starts.
        if (curVerifyCodeTxt == pwd_verify_txt) {
            pwd_timer.start();
        } else if (curVerifyCodeTxt == phone_verify_txt) {
            phone_timer.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops pending ticks, which would otherwise keep updating this
        // fragment's views after it is destroyed.
        if (pwd_timer != null) {
            pwd_timer.cancel();
        }
        if (phone_timer != null) {
            phone_timer.cancel();
        }
    }
}
