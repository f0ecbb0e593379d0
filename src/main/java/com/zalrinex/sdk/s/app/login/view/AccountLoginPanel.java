/*
 * Shows an account-and-password login screen on top of BaseLoginView. onInit binds the views and
 * their click handlers and prefills the fields from stored accounts that have a password; it then
 * creates the AuthApi that onShow and the handlers use. The login button and the visitor path both
 * send credentials through accountLogin, pass the response to the helper's checkResult, and finish
 * with completeLogin and the LoginMain callback. When no visitor account is stored, the visitor
 * path asks the server for a new one. The history dropdown builds its popup on the first click and
 * reuses it after that.
 */
package com.zalrinex.sdk.s.app.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.zalrinex.sdk.shell.app.login.adapter.AccountListAdapter;
import com.zalrinex.sdk.shell.core.api.AuthApi;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;
import com.zalrinex.sdk.shell.core.view.BaseLoginView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登陆
 *
 */
public class AccountLoginPanel extends BaseLoginView {

    /**
     * False means the password field is masked. TogglePasswordListener reads this flag to choose
     * the next state, then flips it, so the flag always describes what is currently on screen.
     */
    private boolean passwordVisible = false;
    private Button loginButton;
    private AccountListAdapter accountAdapter;
    /**
     * Holds only the saved accounts whose password is non-empty. Both the prefill and the popup
     * adapter use this list, so a popup row position is an index into it.
     */
    private List<AccountRecord> filteredAccounts;
    private List<AccountRecord> savedAccounts;

    private ImageView clearImage;
    private EditText accountInput;
    private EditText passwordInput;
    private RelativeLayout inputLayout;
    /**
     * Null until the first dropdown click, when showAccountPopup creates it. Later clicks reuse
     * the same popup, so its list and width are fixed from that first build.
     */
    private PopupWindow accountPopup;
    private ImageView backButton;

    private ImageView logoImage;
    private ImageView selectAccountImage;
    private ImageView eyeImage;

    private TextView registerText;
    private TextView forgetPasswordText;
    private TextView visitorText;
    /**
     * Created in onInit, after initViews. onShow and the login and visitor handlers call it.
     */
    private AuthApi accountApi;
    /**
     * Gives the panel the login helper, the final login callback, and navigation through goBack,
     * showRegister and showForgetPassword.
     */
    private LoginMain loginListener;

    public AccountLoginPanel(Activity activity, String pageName, LoginMain loginMain) {
        super(activity, pageName);
        loginListener = loginMain;
    }

    @Override
    protected View createContentView() {
        return inflateView(CommonUtil.getResourcesID("maya_login_account", "layout", getActivity()));
    }

    @Override
    protected void onInit() {
        super.onInit();
        initViews();
        // The click handlers only run on user input, so this field is set before they read it.
        accountApi = new AuthApi(getActivity());
    }

    @Override
    public void onShow() {
        super.onShow();
        accountApi.reportEvent("login_show");
        // This check runs on every show, so the visitor entry follows the current database
        // contents. A null list or an empty list hides it; one or more records shows it.
        List<AccountRecord> visitorAccounts = new AccountDatabase(getActivity()).getVisitorAccounts(getActivity());
        if (visitorAccounts != null && visitorAccounts.size() > 0) {
            visitorText.setVisibility(View.VISIBLE);
        } else {
            visitorText.setVisibility(View.GONE);
        }
    }

    private int getResourceId(String name) {
        return CommonUtil.getResourcesID(name, "id", getActivity());
    }

    private void initViews() {
        backButton = (ImageView) findView(getResourceId("login_account_back"));
        logoImage = (ImageView) findView(getResourceId("login_account_logo"));
        selectAccountImage = (ImageView) findView(getResourceId("login_account_select_account"));
        accountInput = (EditText) findView(getResourceId("login_account_loginphnumber"));
        passwordInput = (EditText) findView(getResourceId("login_account_password"));
        loginButton = (Button) findView(getResourceId("login_account_entergame"));
        registerText = (TextView) findView(getResourceId("login_account_regist"));
        forgetPasswordText = (TextView) findView(getResourceId("login_account_forgetpassword"));
        visitorText = (TextView) findView(getResourceId("login_account_visitor"));
        inputLayout = (RelativeLayout) findView(getResourceId("login_account_input"));

        // The logo loads from the stored URL only when SdkStorage enables it. Otherwise the image
        // is removed from the layout.
        if (SdkStorage.isShowLogo(getActivity())) {
            String url = SdkStorage.getLogoUrl(getActivity());
            loadImage(logoImage, url);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        // The clear icon is visible only while the account field has focus. The listener first
        // runs on a focus change, after clearImage has been assigned below.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }
        });
        clearImage = (ImageView) findView(getResourceId("login_account_accountclear"));
        eyeImage = (ImageView) findView(getResourceId("imageView1"));

        backButton.setOnClickListener(new BackListener());
        selectAccountImage.setOnClickListener(new AccountDropdownListener());
        loginButton.setOnClickListener(new LoginClickListener());
        registerText.setOnClickListener(new RegisterListener());
        forgetPasswordText.setOnClickListener(new ForgetPasswordListener());
        visitorText.setOnClickListener(new VisitorListener());
        eyeImage.setOnClickListener(new TogglePasswordListener());
        clearImage.setOnClickListener(new ClearAccountListener());

        // Only accounts with a non-empty password are kept for this screen. For example, saved [A
        // with "x", B with ""] gives filtered [A]. A null result from the database leaves the list
        // empty.
        savedAccounts = new AccountDatabase(getActivity()).getAllAccounts(getActivity());
        filteredAccounts = new ArrayList<AccountRecord>();
        if (savedAccounts != null) {
            for (int i = 0; i < savedAccounts.size(); i++) {
                AccountRecord account = savedAccounts.get(i);
                if (!TextUtils.isEmpty(account.getPassword())) {
                    filteredAccounts.add(account);
                }
            }
            
        }
        // Fills in the last entry of the filtered list. With three entries, index 2 supplies both
        // the account and the password. An empty list leaves both fields blank.
        if (filteredAccounts != null && filteredAccounts.size() > 0) {
            accountInput.setText(filteredAccounts.get(filteredAccounts.size() - 1).getAccount());
            passwordInput.setText(filteredAccounts.get(filteredAccounts.size() - 1).getPassword());
        }
    }

    /**
     * Builds the ListView and popup but does not show them; the dropdown handler does that. The
     * popup width comes from inputLayout.getWidth() at build time, and that value is 0 until the
     * layout has been measured.
     */
    private void showAccountPopup() {
        ListView listView = new ListView(getActivity());
        listView.setCacheColorHint(Color.WHITE);
        listView.setFocusable(false);
        listView.setDivider(null);
        listView.setBackgroundResource(CommonUtil.getResourcesID("maya_sdk_listview_pop_bg", "drawable", getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long id) {
                // Closes the popup, then copies both the account and the password from the same
                // filteredAccounts index that the adapter shows.
                if (accountPopup != null) {
                    accountPopup.dismiss();
                }
                accountInput.setText(filteredAccounts.get(position).getAccount());
                passwordInput.setText(filteredAccounts.get(position).getPassword());
            }
        });
        // The popup is focusable and outside-touchable and has a background drawable. Together
        // these let a touch outside the popup close it.
        accountPopup = new PopupWindow(listView, inputLayout.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setFocusable(true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setBackgroundDrawable(new BitmapDrawable());
        accountAdapter = new AccountListAdapter(getActivity(), filteredAccounts);
        listView.setAdapter(accountAdapter);
        accountAdapter.notifyDataSetChanged();
    }



    /**
     * 访客
     *
     */
    class VisitorListener implements View.OnClickListener {
        /**
         * Runs only when the stored user name or password is empty, or auto-login is off. In every
         * other case the click does nothing.
         */
        @Override
        public void onClick(View view) {
            if (isFastClick()) {
                return;
            }
            String userVname = SdkStorage.getUserVname(getActivity());
            String password = SdkStorage.getUserPassword(getActivity());
            Boolean auto = SdkStorage.isAutoLogin(getActivity());
            if (TextUtils.isEmpty(userVname) || TextUtils.isEmpty(password) || !auto) {
                // Any non-null result takes the stored-visitor path and uses the first record.
                // Only a null result leads to visitorLogin, which requests a new visitor account.
                if (new AccountDatabase(getActivity()).getVisitorAccounts(getActivity()) != null) {
                    List<AccountRecord> visitorAccounts = new AccountDatabase(getActivity()).getVisitorAccounts(getActivity());
                    String name = visitorAccounts.get(0).getAccount();
                    // Final because the nested success callback passes it to completeLogin.
                    final String pwd = visitorAccounts.get(0).getPassword();
                    // If the first visitor record lacks a name or a password, no request is sent
                    // and no message is shown.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                        accountApi.accountLogin(name, pwd, new HttpCallBack() {
                            @Override
                            public void onSuccess(String content) {
                                loginListener.getLoginHelper().checkResult(content, new HttpCallBack() {
                                    @Override
                                    public void onSuccess(String content) {
                                        // Uses the same code, flag and callback as the manual
                                        // login button, so both paths finish the same way.
                                        loginListener.getLoginHelper().completeLogin(content, pwd, 100105, false, loginListener.getLoginCallback());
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
                        }, true, "");
                    }
                } else {
                    /************
                     * 游客账号登陆
                     */
                    accountApi.visitorLogin(new HttpCallBack() {
                        @Override
                        public void onSuccess(String content) {
                            loginListener.getLoginHelper().checkResult(content, new HttpCallBack() {
                                @Override
                                public void onSuccess(String content) {
                                    try {
                                        // Marks the new visitor response with is_reg set to true
                                        // before completing. The password is read from the
                                        // response's own password field; optString gives an empty
                                        // string if that field is missing.
                                        JSONObject data = new JSONObject(content).put("is_reg", true);
                                        loginListener.getLoginHelper().completeLogin(data.toString(), data.optString("password"), 100105, false, loginListener.getLoginCallback());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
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
                    }, true);
                }
            }
        }
    }

    /**
     * 清空用户
     *
     */
    class ClearAccountListener implements View.OnClickListener {
        /**
         * Clears only the account text; the password field keeps its value.
         */
        @Override
        public void onClick(View view) {
            accountInput.setText("");
        }
    }

    /**
     * 密码可见或不可见监听
     *
     */
    class TogglePasswordListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // When visible, switching back to PasswordTransformationMethod masks the text and
            // shows the closed-eye icon. When masked, HideReturnsTransformationMethod shows the
            // plain text and the open-eye icon.
            if (passwordVisible) {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // 设置为不可见
                eyeImage.setImageResource(getResId("maya_login_icon_eye_close", "drawable"));
            } else {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                eyeImage.setImageResource(getResId("maya_login_icon_eye_open", "drawable"));
            }
            passwordVisible = !passwordVisible;

        }
    }

    /**
     * 忘记密码
     */
    class ForgetPasswordListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            loginListener.showForgetPassword();
        }
    }

    /**
     * 注册
     *
     */
    class RegisterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            loginListener.showRegister();
        }
    }

    /**
     * 登录
     *
     */
    class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ignores rapid repeated taps so that duplicate login requests are not sent.
            if (isFastClick()) {
                return;
            }

            // Both values are trimmed. The trimmed password is what gets sent, and it is also what
            // completeLogin receives.
            String acc = accountInput.getText().toString().trim();
            final String pwd = passwordInput.getText().toString().trim();

            // Validation happens before the button is disabled, so returning early here leaves the
            // button usable.
            if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(pwd)) {
                showToast(CommonUtil.getStringByName("maya_tips_login_no_name_or_pwd", getActivity()));
                return;
            }
            // The button stays disabled while the request is in flight. Both network callbacks
            // enable it again, and on success this happens before checkResult, so a rejected
            // result still allows a retry.
            if (loginButton != null) {
                loginButton.setEnabled(false);
            }

            accountApi.accountLogin(acc, pwd, new HttpCallBack() {
                @Override
                public void onSuccess(String content) {
                    if (loginButton != null) {
                        loginButton.setEnabled(true);
                    }
                    loginListener.getLoginHelper().checkResult(content, new HttpCallBack() {
                        @Override
                        public void onSuccess(String content) {
                            loginListener.getLoginHelper().completeLogin(content, pwd, 100105, false, loginListener.getLoginCallback());
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            showToast(msg);
                        }
                    });
                }

                @Override
                public void onFail(int code, String msg) {
                    loginButton.setEnabled(true);
                    showToast(msg);
                }
            }, true, "");
        }
    }


    /**
     * 历史账号
     *
     */
    class AccountDropdownListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isFastClick()) {
                return;
            }
            if (accountPopup != null) {
                if (!accountPopup.isShowing()) {
                    accountPopup.showAsDropDown(inputLayout);
                } else {
                    accountPopup.dismiss();
                }
            } else {
                showAccountPopup();
                if (!accountPopup.isShowing()) {
                    accountPopup.showAsDropDown(inputLayout);
                } else {
                    accountPopup.dismiss();
                }

            }
        }

    }

    class BackListener implements View.OnClickListener {

        /**
         * Navigation back is left entirely to LoginMain.
         */
        @Override
        public void onClick(View view) {
            loginListener.goBack();
        }
    }
}
