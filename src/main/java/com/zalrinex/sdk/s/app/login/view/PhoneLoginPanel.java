/*
 * Shows a phone-number and verification-code login screen on top of BaseLoginView. onInit binds
 * the views, creates a countdown for the code button if that button is visible, and prefills the
 * phone field from the first stored account that has no password; then it creates the AuthApi.
 * Sending a code starts the countdown before the request is made and stops it on either failure
 * path. The login button passes the trimmed phone and code to loginWithPhone, which checks them
 * and then runs phoneLogin, checkResult and completeLogin with an empty password. The phone
 * history dropdown works like the account panel's, but over accounts that have no password.
 */
package com.zalrinex.sdk.s.app.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrinex.sdk.framework.db.AccountDatabase;
import com.zalrinex.sdk.framework.db.AccountRecord;
import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.framework.view.common.VerifyCodeCountDown;
import com.zalrinex.sdk.shell.app.login.adapter.AccountListAdapter;
import com.zalrinex.sdk.shell.core.api.AuthApi;
import com.zalrinex.sdk.s.core.log.SdkLogger;
import com.zalrinex.sdk.shell.core.view.BaseLoginView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机登录
 *
 */
public class PhoneLoginPanel extends BaseLoginView {
    private RelativeLayout backLayout;
    private ImageView clearImage;
    private ImageView selectPhoneImage;
    private RelativeLayout phoneLayout;

    private EditText phoneInput;
    private EditText codeInput;

    private Button loginButton;
    private TextView codeText;
    /**
     * Created only if the code text view is visible when initViews runs. SendCodeListener starts
     * and stops it.
     */
    private VerifyCodeCountDown countDownTimer;
    private List<AccountRecord> savedAccounts;
    /**
     * Holds the saved accounts whose password is empty. The prefill and the popup adapter both
     * index into this list.
     */
    List<AccountRecord> phoneAccounts;
    private AccountListAdapter phoneAdapter;
    private PopupWindow phonePopup;
    private LoginMain loginListener;
    private AuthApi phoneApi;

    public PhoneLoginPanel(Activity activity, String pageName, LoginMain loginMain) {
        super(activity, pageName);
        loginListener = loginMain;
    }

    @Override
    protected View createContentView() {
        return inflateView(CommonUtil.getResourcesID("maya_login_phone", "layout", getActivity()));
    }

    @Override
    protected void onInit() {
        // initViews runs before phoneApi is created. The views' handlers use phoneApi only after a
        // user tap.
        initViews();
        phoneApi = new AuthApi(getActivity());
    }

    @Override
    public void onShow() {
        super.onShow();
        phoneApi.reportEvent("login_show_phone");
    }

    private void initViews() {
        phoneLayout = (RelativeLayout) findView(CommonUtil.getResourcesID("login_phone_phonenumber_rl", "id", getActivity()));
        backLayout = (RelativeLayout) findView(CommonUtil.getResourcesID("login_phone_back", "id", getActivity()));
        phoneInput = (EditText) findView(CommonUtil.getResourcesID("login_phone_phonenumber_input", "id", getActivity()));
        codeInput = (EditText) findView(CommonUtil.getResourcesID("login_phone_idcode_input", "id", getActivity()));
        selectPhoneImage = (ImageView) findView(CommonUtil.getResourcesID("login_phone_select_account", "id", getActivity()));
        loginButton = (Button) findView(CommonUtil.getResourcesID("login_phone_entergame", "id", getActivity()));
        clearImage = (ImageView) findView(CommonUtil.getResourcesID("login_phone_clear", "id", getActivity()));
        codeText = (TextView) findView(CommonUtil.getResourcesID("login_phone_idcode_tv", "id", getActivity()));

        // The null check means the countdown is built once. It drives codeText with the value 60
        // passed in.
        if (codeText.getVisibility() == View.VISIBLE && countDownTimer == null) {
            countDownTimer = new VerifyCodeCountDown(codeText, 60, getActivity());
        }
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }
        });
        backLayout.setOnClickListener(new BackListener());
        clearImage.setOnClickListener(new ClearPhoneListener());
        loginButton.setOnClickListener(new PhoneLoginClickListener());
        codeText.setOnClickListener(new SendCodeListener());
        selectPhoneImage.setOnClickListener(new PhoneDropdownListener());

        savedAccounts = new AccountDatabase(getActivity()).getAllAccounts(getActivity());
        phoneAccounts = new ArrayList<AccountRecord>();
        if (savedAccounts != null) {
            for (int i = 0; i < savedAccounts.size(); i++) {
                // This is the opposite filter to the account panel's: only entries with an empty
                // password are kept. For example, [A with "x", B with ""] gives [B].
                if (TextUtils.isEmpty(savedAccounts.get(i).getPassword())) {
                    phoneAccounts.add(savedAccounts.get(i));
                }
            }
        }

        // Prefills from index 0, whereas the account panel uses the last entry. Only the phone is
        // filled in; the code is always typed by the user.
        if (phoneAccounts != null && phoneAccounts.size() > 0) {
            phoneInput.setText(phoneAccounts.get(0).getAccount());
        }
    }

    /**
     * Builds the list and popup sized to phoneLayout's current width, and leaves showing it to
     * PhoneDropdownListener.
     */
    private void showPhonePopup() {
        ListView listView = new ListView(getActivity());
        listView.setCacheColorHint(Color.WHITE);
        listView.setFocusable(false);
        listView.setDivider(null);
        listView.setBackgroundResource(CommonUtil.getResourcesID("maya_sdk_listview_pop_bg", "drawable", getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long id) {
                if (phonePopup != null) {
                    phonePopup.dismiss();
                }
                // Only the phone number is copied from the chosen row; the code field is left as
                // it was.
                phoneInput.setText(phoneAccounts.get(position).getAccount());
            }
        });

        phonePopup = new PopupWindow(listView, phoneLayout.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        phonePopup.setFocusable(true);
        phonePopup.setOutsideTouchable(true);
        phonePopup.setBackgroundDrawable(new BitmapDrawable());
        phoneAdapter = new AccountListAdapter(getActivity(), phoneAccounts);
        listView.setAdapter(phoneAdapter);
        phoneAdapter.notifyDataSetChanged();
    }

    /**
     * 手机登陆
     *
     * @param phone
     * @param code
     */
    public void loginWithPhone(String phone, String code) {
        // This text is read before validation and passed unchanged as the last argument to
        // phoneLogin.
        String msg = CommonUtil.getStringByName("maya_login_ing", getActivity());
        // The phone is checked before the code. When both are empty, only the missing-phone toast
        // appears.
        if (TextUtils.isEmpty(phone)) {
            showToast(CommonUtil.getStringByName("maya_tips_login_no_phone_number", getActivity()));
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast(CommonUtil.getStringByName("maya_common_toast_vcode_is_null", getActivity()));
            return;
        } else {
            phoneApi.phoneLogin(phone, code, new HttpCallBack() {
                @Override
                public void onSuccess(final String content) {
                    loginListener.getLoginHelper().checkResult(content, new HttpCallBack() {
                        @Override
                        public void onSuccess(final String content) {
                            // Passes an empty password and the code 100104, which differs from the
                            // 100105 the account panel sends.
                            loginListener.getLoginHelper().completeLogin(content, "", 100104, false, loginListener.getLoginCallback());
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            showToast(msg);
                        }
                    });
                }

                @Override
                public void onFail(int code, String msg) {
                    showToast(msg);
                }
            }, false, msg);
        }
    }

    class SendCodeListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isFastClick()) {
                return;
            }
            // Unlike the login path, the number is not trimmed here, so input made only of spaces
            // passes the empty check.
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showToast(CommonUtil.getStringByName("maya_common_input_phone", getActivity()));
            } else {
                CommonUtil.hideSystemKeyBoard(getActivity(), view);
                // The countdown starts right away, before the response arrives. Both failure
                // callbacks stop it, while a successful send leaves it running.
                countDownTimer.start();
                phoneApi.sendVerifyCode(phone, "quick_login", "", new HttpCallBack() {
                    @Override
                    public void onSuccess(String content) {
                        SdkLogger.log("content:" + content);
                        loginListener.getLoginHelper().checkResult(content, new HttpCallBack() {
                            @Override
                            public void onSuccess(String content) {
                                showToast(CommonUtil.getStringByName("maya_common_toast_vcode_sent", getActivity()));
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                showToast(msg);
                                countDownTimer.stop();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        showToast(msg);
                        countDownTimer.stop();
                    }
                }, true);
            }
        }
    }

    class PhoneLoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both fields are trimmed before loginWithPhone checks them for emptiness.
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            loginWithPhone(phone, code);
        }
    }

    /**
     * 清空输入手机号码
     *
     */
    class ClearPhoneListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Clears only the phone number; any code already typed stays.
            phoneInput.setText("");
        }
    }

    class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Navigation back is left entirely to LoginMain.
            loginListener.goBack();
        }
    }

    class PhoneDropdownListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isFastClick()) {
                return;
            }
            if (phonePopup != null) {
                if (!phonePopup.isShowing()) {
                    phonePopup.showAsDropDown(phoneLayout);
                } else {
                    phonePopup.dismiss();
                }
            } else {
                showPhonePopup();
                if (!phonePopup.isShowing()) {
                    phonePopup.showAsDropDown(phoneLayout);
                } else {
                    phonePopup.dismiss();
                }
            }
        }
    }
}
