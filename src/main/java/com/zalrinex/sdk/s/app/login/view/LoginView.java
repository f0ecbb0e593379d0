/*
 * Implements the account-switch login page, which fills the account field from saved login data or
 * the local account database and then logs in either with a password or with a saved token. onInit
 * binds the views and creates the AuthApi, and onShow restores the last account on the first show
 * only. The dropdown icon builds a popup over the merged account lists, and picking an entry fills
 * the fields that the login button reads. Both login paths send a request, run LoginMain's helper
 * checkResult and then completeLogin, and turn the login button back on in every outcome.
 */
package com.zalrinex.sdk.s.app.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalrinex.sdk.s.core.log.SdkLogger;
import com.zalrinex.sdk.shell.core.view.BaseLoginView;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换帐号登录界面.
 */
public class LoginView extends BaseLoginView {

    /**
     * 登录按钮
     */
    private Button loginButton;
    /**
     * 帐号弹出框
     */
    private PopupWindow accountPopup;
    /**
     * 登录view
     */
    private RelativeLayout rootLayout;
    /**
     * 游戏LOGO
     */
    private ImageView logoImage;
    /**
     * 游戏名称
     */
    private TextView titleText;
    /**
     * 编辑输入框
     */
    private EditText phoneEdit;
    /**
     * 选择帐号
     */
    private ImageView selectAccountIcon; 
    /**
     * 输入框view
     */
    private RelativeLayout inputLayout;
    
    private boolean loginFlag = false;
    /**
     * 首次显示时是否需要恢复上一次登录的账户
     */
    private boolean autoLoginPending = true;
    /**
     * 上一次登录的密码
     */
    private String password = "";
    /**
     * 用户名
     */
    private String userName = "";
    /**
     * 登录账户
     */
    private String userVname = "";
    /**
     * 用户列表
     */
    private List<AccountRecord> accountList;
    /**
     * 用户列表适配器
     */
    private AccountListAdapter accountAdapter;
    /**
     * 处理帐号相关请求
     */
    private AuthApi accountApi;
    
    /**
     * 登录弹出框界面主要功能容器
     */
    private LoginMain loginMain;
    
    /**
     * loginMain is used for going back to the main page, for the login helper and for the final
     * login callback, so it must be set before any click can reach the listeners.
     */
    public LoginView(Activity activity, String pageName, LoginMain loginMain) {
        super(activity, pageName);
        this.loginMain = loginMain;
    }

    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * A tap on the root layout leaves this page and returns to LoginMain's main page.
     */
    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            loginMain.showMainPage();
        }
    }

    /**
     * The popup is built on the first click only and kept after that, so later clicks just toggle
     * it and do not reload the account list from the database; isFastClick drops quick repeated
     * taps.
     */
    class AccountDropdownClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (!isFastClick()) {
                if (accountPopup != null) {
                    if (!accountPopup.isShowing()) {
                        accountPopup.showAsDropDown(inputLayout);
                    } else {
                        accountPopup.dismiss();
                    }
                } else {
                    // A popup that was just built is not yet showing, so this path always opens it
                    // under the input row.
                    showAccountPopup();
                    if (!accountPopup.isShowing()) {
                        accountPopup.showAsDropDown(inputLayout);
                    } else {
                        accountPopup.dismiss();
                    }
                }
            }
        }
    }
    
    class LoginClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (!isFastClick()) {
                // The typed text is used only for the empty check and for password login; token
                // login uses the userName and userVname fields set by restore or by a popup pick.
                String inputName = phoneEdit.getText().toString().trim();
                String pass = password.trim();
                String inputVname = userVname.trim();
                String inputUserName = userName.trim();
                
                // With an empty field the button stays enabled and no request is sent.
                if (TextUtils.isEmpty(inputName)) {
                    showToast(CommonUtil.getStringByName("maya_tips_login_no_name", getActivity()));
                    return;
                }

                // The button stays disabled until a request finishes, and each path in the two
                // login methods turns it back on, including the case where no saved token is
                // found.
                loginButton.setEnabled(false);
                // An empty password sends the login down the token path, and inputVname is passed
                // both as the account and as the storage key. For example, a restored account "a"
                // with no password reads the token saved under key "a".
                if (TextUtils.isEmpty(pass)) {
                    autoLoginWithStoredToken(inputUserName, inputVname, inputVname);
                } else {
                    loginWithAccount(inputName, pass);
                }
            }
        }
    }

    @Override
    protected View createContentView() {
        return inflateView(getResId("maya_login_switch", "layout"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The views must be bound before onShow runs, because restoreLastAccount writes into
        // phoneEdit.
        bindViews();
        
        accountApi = new AuthApi(getActivity());
    }
    
    @Override
    public void onShow() {
        super.onShow();
        
        // Only the first show tries to restore an account, and there the event is reported only if
        // the restore worked. If the restore fails, the page has already gone back to the main
        // page and nothing is reported; later shows always report.
        if (autoLoginPending) {
            if (restoreLastAccount()) {
                accountApi.reportEvent("login_show_switch");
            }
        } else {
            accountApi.reportEvent("login_show_switch");
        }
    }

    private void bindViews() {
        //游戏标题
        titleText = (TextView) findView(getResId("maya_login_home_second_tv", "id"));
        //游戏LOGO
        logoImage = (ImageView) findView(getResId("login_home_second_logo", "id"));
        //选择帐号
        selectAccountIcon = (ImageView) findView(getResId("login_home_second_select_account", "id"));
        //帐号输入框
        phoneEdit = (EditText) findView(getResId("login_home_second_loginphnumber", "id"));
        //登录按钮
        loginButton = (Button) findView(getResId("login_home_second_enterGame", "id"));
        //登录view
        rootLayout = (RelativeLayout) findView(getResId("login_home_second_rl", "id"));
        //输入框view
        inputLayout = (RelativeLayout) findView(getResId("login_home_second_input", "id"));
        
        //根据配置显示游戏LOGO
        if (SdkStorage.isShowLogo(getActivity())) {
            // The logo URL comes from stored SDK settings and is loaded only when the show-logo
            // setting is on; otherwise the logo view is removed from the layout.
            String url = SdkStorage.getLogoUrl(getActivity());
            loadImage(logoImage, url);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        //注册事件
        logoImage.setOnClickListener(new EmptyClickListener());
        loginButton.setOnClickListener(new LoginClickListener());
        rootLayout.setOnClickListener(new BackClickListener());
        selectAccountIcon.setOnClickListener(new AccountDropdownClickListener());
    }
    

    /**
     * 恢复上一次登录的账户, 并设置到手机号输入框.
     * @return        恢复上一次账户成功返回真,否则是假
     */
    private boolean restoreLastAccount() {
        //标记已恢复过.
        autoLoginPending = false;
        //获取登录换回时的userVName.
        userVname = SdkStorage.getUserVname(getActivity());
        //获取登录换回时的userName.
        userName = SdkStorage.getUserName(getActivity());
        //获取登录换回时的password.
        password = SdkStorage.getUserPassword(getActivity());
        
        //默认无法获取.
        boolean restoreFlag = false;
        //判断登录换回时的userName是否有值.
        if (userName.equals("")) {
            //从数据库中获取账户列表.
            accountList = new AccountDatabase(getActivity()).getAccountList(getActivity());

            //判断账户列表是否为空
            if (accountList != null && accountList.size() != 0) {
                //账户列表要大于0,才能进行恢复.
                if (accountList.size() > 0) {
                    //获取上一次账户登录时UserName.
                    userName = accountList.get(accountList.size() - 1).getUserName();
                    //获取上一次账户登录时UserVName.
                    userVname = accountList.get(accountList.size()-1).getAccount();
                    //获取上一次账户登录时的密码
                    password  = accountList.get(accountList.size() - 1).getPassword();
                    //设置到手机号输入框,并将光标移到末尾.
                    phoneEdit.setText(userVname);
                    // The database fallback takes the last element of the account list, fills the
                    // field with its account and puts the cursor at the end of the text.
                    phoneEdit.setSelection(userVname.length());
                    //标记能够正常获取.
                    restoreFlag = true;
                }
            } else {
                // 判断loginMain是否为空
                if (loginMain == null) {
                    // With no stored user name and an empty database there is nothing to restore,
                    // so the page moves back to the main page when loginMain is present.
                    SdkLogger.log("loginMain is null");
                } else {
                    loginMain.showMainPage();
                }

            }
           
        } else {
            //设置userVName.
            phoneEdit.setText(userVname);
            //将光标移到末尾.
            phoneEdit.setSelection(userVname.length());
            //标记能够正常获取.
            restoreFlag = true;
        }
       
        // Returns true when the stored user name is non-empty or a database record was found.
        // autoLoginPending is cleared at the start, so a false result is not retried on the next
        // show.
        return restoreFlag;
    }

    /**
     * Replaces the accountList field with the main list and adds the other-account list after it.
     * A null main list becomes an empty list, so the adapter and the item positions always refer
     * to one non-null list.
     */
    private void showAccountPopup() {
        accountList = new AccountDatabase(getActivity()).getAccountList(getActivity());
        
        List<AccountRecord> otherAccountList;
        otherAccountList = new AccountDatabase(getActivity()).getOtherAccountList(getActivity());
        
        if (accountList == null) {
            accountList = new ArrayList<AccountRecord>();
        }
        
        if (otherAccountList != null) {
            accountList.addAll(otherAccountList);
        }
        
        ListView accountListView = new ListView(getActivity());
        accountListView.setCacheColorHint(Color.WHITE);
        accountListView.setFocusable(false);
        accountListView.setDivider(null);
        // Positions index the same accountList that is given to the adapter. A pick fills the
        // field and also sets the password, userName and userVname that the login button reads.
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (accountPopup != null) {
                    accountPopup.dismiss();
                }

                phoneEdit.setText(accountList.get(position).getAccount());
                password = accountList.get(position).getPassword();
                userName = accountList.get(position).getUserName();
                userVname = accountList.get(position).getAccount();
            }
        });

        // The width is taken from inputLayout at the moment of the first click, so the input row
        // must already be laid out. Being focusable and outside-touchable lets a tap outside close
        // the popup.
        accountPopup = new PopupWindow(accountListView, inputLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        accountPopup.setFocusable(true);
        accountPopup.setOutsideTouchable(true);
        Drawable background = getActivity().getResources().getDrawable(getResId("maya_sdk_listview_pop_bg", "drawable"));
        accountPopup.setBackgroundDrawable(background);

        accountAdapter = new AccountListAdapter(getActivity(), accountList);
        accountListView.setAdapter(accountAdapter);
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * 玩家自己输入账户和密码或者从账户列表选择进行登录.
     * @param usernameStr    用户账户
     * @param pwdStr          用户密码
     */
    public void loginWithAccount(String usernameStr, final String pwdStr) {
        // A successful request is checked again by checkResult and then completed as type 100105
        // with the password passed in. Each of the three failure or success outcomes turns the
        // button back on.
        accountApi.accountLogin(usernameStr, pwdStr, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                loginMain.getLoginHelper().checkResult(response, new HttpCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        loginMain.getLoginHelper().completeLogin(data, pwdStr, 100105, false, loginMain.getLoginCallback());
                        loginButton.setEnabled(true);
                    }
                    
                    @Override
                    public void onFail(int errCode, String msg) {
                        showToast(msg);
                        loginButton.setEnabled(true);
                    }
                });
            }
            
            @Override
            public void onFail(int errCode, String msg) {
                loginButton.setEnabled(true);
                showToast(msg);
            }
        }, true, "");
    }

    /**
     * 用户使用上一次保存的登录数据进行自动登录.
     * @param userName    用户名
     * @param userVname  用户账户
     * @param tokenKey   读取已保存登录数据所用的键
     */
    public void autoLoginWithStoredToken(String userName, final String userVname, String tokenKey) {
        // The token is read under tokenKey with an empty default. If nothing is found, the button
        // is re-enabled and no request or toast follows.
        final String storedToken = SdkStorage.getStringData(getActivity(), tokenKey, "");
        if (!TextUtils.isEmpty(storedToken)) {
            accountApi.loginWithToken(userName, userVname, storedToken, new HttpCallBack() {
                @Override
                public void onSuccess(String response) {
                    loginMain.getLoginHelper().checkResult(response, new HttpCallBack() {
                        @Override
                        public void onSuccess(String data) {
                            // completeLogin gets the password field as it is when the reply
                            // arrives, which is the saved or picked password and is often empty on
                            // this path; the type passed is 100104.
                            loginMain.getLoginHelper().completeLogin(data, password, 100104, false, loginMain.getLoginCallback());
                            loginButton.setEnabled(true);
                        }
                        
                        @Override
                        public void onFail(int errCode, String msg) {
                            loginButton.setEnabled(true);
                            showToast(msg);
                        }
                    });
                }
                
                @Override
                public void onFail(int errCode, String msg) {
                    loginButton.setEnabled(true);
                    showToast(msg);
                }
            }, true, "");
        } else {
            // 没有已保存的登录数据时恢复登录按钮
            loginButton.setEnabled(true);
        }
    }

}
