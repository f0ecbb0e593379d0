/*
 * Shows the SDK's account login screen and runs every path that ends in a login: typed
 * credentials, credentials restored from preferences or from an encrypted cache file, one-tap
 * quick registration, and an SMS-code step when the server asks for phone verification. Each
 * network call carries a tag, and requestDidSuccess or requestDidFailed branches on that tag. A
 * successful login goes through saveInfo, which stores the credentials, notifies the SDK login
 * listener, asks for real-name status and starts polling. Three CountDownTimers share the screen:
 * a 4-second auto-login, a 4-second quick-register countdown and a 60-second SMS resend lock. The
 * fields jsonObject and smsVerifyCode carry state from a request to the code that handles its
 * reply.
 */
package com.fenrero.sdk.ui.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.service.PollingService;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.util.AESCipher;
import com.fenrero.sdk.util.DeviceParams;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.PubFun;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;

import core.util.BitmapUtil;
import core.util.FileTools;
import core.util.StrMD5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Every widget below is looked up by resource name in initView, so each stays null until
     * onCreate has run.
     */
    private MaterialRippleView login_btn; //登录按钮
    private MaterialRippleView quick_regiest_btn; //快速注册按钮
    private TextView regiest_text; //注册按钮
    private TextView findPwd_text; // 找回密码
    private TextView login_txt;
    private EditText userName_edit; //用户名
    private EditText passWord_edit; //密码
    private ImageView eye_img; //是否隐藏密码
    private EditText pic_verify_edit; //图形验证码输入框
    private LinearLayout pic_verify_layout;
    private ImageView pic_verify_img; //图形验证码
    private TextView error_txt;

    /**
     * Default preferences hold the cached user name, password, password-visibility flag,
     * quick-register flag and user id; the ...FromSp helpers read them back.
     */
    private SharedPreferences sharedPreferences;

    /**
     * The "data" object of the last login or quick-register reply. accountInfoTimer.onFinish reads
     * token, userSign and user.gameuserid from it, so it must be set before that timer starts.
     */
    private JSONObject jsonObject;

    /**
     * Taken from the launch intent; when true, initView does not start the cached-credential
     * auto-login countdown.
     */
    private boolean isLogout; //是否退出
    private boolean isEnterMemberCenter; //登录成功后是否进入进入会员中心界面

    private static final int REQUEST_CODE_PERMISSION = 0x099;

    private String[] appPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * No extras are set, so isLogout and isEnterMemberCenter both read as false in initView.
     */
    public static void launch(@NonNull Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only isLogout is set; isEnterMemberCenter falls back to false.
     */
    public static void launch(@NonNull Context context, boolean isLogout) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isLogout", isLogout);
        context.startActivity(intent);
    }

    /**
     * With isEnterMemberCenter true, a successful login or registration also opens the member
     * center through enterMemberCenter.
     */
    public static void launch(@NonNull Context context, boolean isLogout, boolean isEnterMemberCenter){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isLogout", isLogout);
        intent.putExtra("isEnterMemberCenter", isEnterMemberCenter);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the portrait and the landscape layout must define the same view ids, because
        // initView looks them up by name whichever one is loaded.
        if (isScreenOriatationPortrait(this)) {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_login_layout_v"));
        } else {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_login_layout_h"));
        }
        setTitle(false, "淘手游账号登录");
        initView();
    }

    /**
     * 初始化界面控件并读取缓存的账号信息
     */
    private void initView() {
        Intent intent = getIntent();
        // A missing extra reads as false, which is the case for the no-argument launch.
        isLogout = intent.getBooleanExtra("isLogout", false);
        isEnterMemberCenter = intent.getBooleanExtra("isEnterMemberCenter", false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        error_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "error_txt"));

        userName_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "userName_edit"));
        // Giving focus to either text field cancels the auto-login countdown, so cached
        // credentials can be edited before anything is submitted.
        userName_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    stopTimer();
            }
        });

        passWord_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "passWord_edit"));
        passWord_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    stopTimer();
            }
        });

        login_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "login_btn"));
        quick_regiest_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "quick_regiest_btn"));
        regiest_text = (TextView) findViewById(TSYResourceUtil.getId(this, "regiest_text"));
        findPwd_text = (TextView) findViewById(TSYResourceUtil.getId(this, "findPwd_text"));
        login_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "login_txt"));

        pic_verify_layout = (LinearLayout) findViewById(TSYResourceUtil.getId(this, "pic_verify_layout"));
        pic_verify_edit = (EditText) findViewById(TSYResourceUtil.getId(this, "pic_verify_edit"));
        pic_verify_img = (ImageView) findViewById(TSYResourceUtil.getId(this, "pic_verify_img"));

        regiest_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        regiest_text.getPaint().setAntiAlias(true);//抗锯齿
        findPwd_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        findPwd_text.getPaint().setAntiAlias(true);//抗锯齿

        eye_img = (ImageView) findViewById(TSYResourceUtil.getId(this, "eye_img"));
        // Switches the field between masked and plain text. stopTimer runs first so the countdown
        // cannot submit while the user is busy with the form.
        eye_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                passWord_edit.setTransformationMethod(passWord_edit.getTransformationMethod() instanceof PasswordTransformationMethod ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });

        // Tapping the captcha image fetches a fresh one, which replaces the image once it has
        // loaded.
        pic_verify_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicVerifyCode();
            }
        });

        // MaterialRippleView reports the tap after its ripple animation ends, and only then is
        // login called.
        login_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                login();
            }
        });
        quick_regiest_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                stopTimer();
                quickRegiest();
            }
        });
        regiest_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                // Request code 2016 is matched in onActivityResult together with result code 2017.
                startActivityForResult(new Intent(LoginActivity.this, RegiestActivity.class),
                        2016);
            }
        });

        findPwd_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                FindPasswordActivity.launch(LoginActivity.this);
            }
        });

        // When preferences hold no user name, the encrypted cache file is tried. It stores
        // "name@@pwd", so a good read splits into at least two parts. storeUserInfo then writes
        // them back to preferences and rewrites the file. The password-visibility flag it records
        // comes from the field's state at this point, which is before setPasswordShowType runs.
        if (TextUtils.isEmpty(getLoginNameFromSp())) {
            String[] value = readFile();
            if (value != null && value.length >= 2){
                storeUserInfo(value[0], value[1]);
            }
        }
        userName_edit.setText(getLoginNameFromSp());
        passWord_edit.setText(getLoginPwdFromSp());

        // On quick-register accounts the quick-register button is hidden, and setPasswordShowType
        // shows the password in clear unless a saved visibility choice overrides it.
        if (isQuickRegiestFromSp()) {
            quick_regiest_btn.setVisibility(View.GONE);
        }

        setPasswordShowType(isQuickRegiestFromSp());

        // The auto-login countdown starts only when name, password and login type are all present
        // and the screen was not opened after a logout. getLoginTypeFromSP defaults to "0", so the
        // type check fails only if an empty string was stored.
        if (!TextUtils.isEmpty(getLoginNameFromSp()) && !TextUtils.isEmpty(getLoginPwdFromSp())
                && !TextUtils.isEmpty(getLoginTypeFromSP()) && !isLogout) // 有缓存账号和密码
            timer.start();
    }

    /**
     * 快速注册成功获取账号信息显示 Dialog
     */
    private Dialog dlgAccount;
    /**
     * Shows the account that quick registration generated, saves one snapshot of the dialog
     * content as an image, and starts accountInfoTimer, which logs in with the reply data 4
     * seconds later.
     */
    private void showAccountInfoDialog(String accountName, String accountPwd) {
        dlgAccount = new Dialog(this, TSYResourceUtil.getStyleId(this, "TSYSDKDialogStyle"));
        dlgAccount.setCanceledOnTouchOutside(false);
        dlgAccount.show();

        Window window = dlgAccount.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width in pixels is the screen width minus 200, so a 1080-pixel screen gives an 880-pixel
        // dialog.
        lp.width = DeviceParams.screenWidth(this) - 200;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        View view = LayoutInflater.from(this).inflate(TSYResourceUtil.getLayoutId(this, isScreenOriatationPortrait(this) ?
                "tsy_sdk_dialog_quick_regiest_layout_v" : "tsy_sdk_dialog_quick_regiest_layout_h"), null);

        TextView name = (TextView) view.findViewById(TSYResourceUtil.getId(this,"account_name"));
        TextView pwd = (TextView) view.findViewById(TSYResourceUtil.getId(this, "account_pwd"));
        TextView game_name = (TextView) view.findViewById(TSYResourceUtil.getId(this, "game_name"));
        // accountInfoTimer.onTick writes to time_text, so this dialog must be built before that
        // timer starts, as it is at the end of this method.
        time_text = (TextView) view.findViewById(TSYResourceUtil.getId(this, "time_text"));
        game_name.setText(DeviceParams.getAppName(this));
        name.setText(accountName);
        pwd.setText(accountPwd);

        ImageView game_img = (ImageView) view.findViewById(TSYResourceUtil.getId(this, "game_img"));
        game_img.setImageDrawable(DeviceParams.getAppIcon(this));

        final LinearLayout screen_layout = (LinearLayout) view.findViewById(TSYResourceUtil.getId(this, "screen_layout"));
        window.setContentView(view);
        // The pre-draw listener stays registered and fires before every frame. isShotSuccess
        // limits the capture and save to the first frame, when the layout already has a real width
        // and height, and to one capture per activity instance. Returning true lets the frame
        // draw.
        screen_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!LoginActivity.this.isShotSuccess)
                    saveImg(FileTools.loadBitmapFromView(screen_layout, screen_layout.getWidth(), screen_layout.getHeight()));
                LoginActivity.this.isShotSuccess = true;
                return true;
            }
        });

        accountInfoTimer.start();
    }

    /**
     * 显示验证手机弹出框
     */
    private Dialog dlg;
    /**
     * Opens when a login reply carries ischeck "1". The user asks for an SMS code and then submits
     * the login again with that code. The dialog is the screen size minus 200 pixels in each
     * direction.
     */
    private void showVerifyMobieDialog(JSONObject jsonObject) {
        dlg = new Dialog(this, TSYResourceUtil.getStyleId(this, "TSYSDKDialogStyle"));
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DeviceParams.screenWidth(this) - 200;
        lp.height = DeviceParams.screenHeight(this) - 200;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        View view = LayoutInflater.from(this).inflate(TSYResourceUtil.getLayoutId(this, "tsy_sdk_actvity_login_verify_mobile"), null);
        ImageView close = (ImageView) view.findViewById(TSYResourceUtil.getId(this, "close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        verifyCode_text = (TextView) view.findViewById(TSYResourceUtil.getId(this, "verifyCode_text"));
        // The SMS request uses the user name from the main form, not the mobile number shown in
        // this dialog.
        verifyCode_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerifyCode();
            }
        });

        EditText mobile_edit = (EditText) view.findViewById(TSYResourceUtil.getId(this, "mobile"));
        // optString returns an empty string when the reply has no "mobile" key.
        mobile_edit.setText(jsonObject.optString("mobile")); //手机号码

        final EditText verifyCode_edit = (EditText) view.findViewById(TSYResourceUtil.getId(this, "verifyCode_edit"));

        MaterialRippleView complete_btn = (MaterialRippleView) view.findViewById(TSYResourceUtil.getId(this, "complete_btn"));
        complete_btn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                if (TextUtils.isEmpty(verifyCode_edit.getText().toString())){
                    toast("请输入短信验证码");
                    return;
                }
                // smsVerifyCode is set only around this call: login copies it into the request map
                // straight away, and clearing it afterwards means later plain logins send an empty
                // code.
                smsVerifyCode = verifyCode_edit.getText().toString();
                login();
                smsVerifyCode = "";
            }
        });

        window.setContentView(view);
    }

    private boolean isShotSuccess;
    /**
     * The snapshot is written on an AsyncTask background thread; no onPostExecute is defined, so
     * the Boolean result is not read.
     */
    private void saveImg(Bitmap bitmap) {
        new AsyncTask<String, String, Boolean>(){
            @Override
            protected Boolean doInBackground(String... strings) {
                return FileTools.viewSaveToImage(LoginActivity.this, bitmap);

            }
        }.execute("");
    }

    TextView time_text;
    /**
     * 快速注册账号信息显示后自动登录计时
     */
    CountDownTimer accountInfoTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            time_text.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            if (dlgAccount != null && dlgAccount.isShowing())
                dlgAccount.dismiss();
            // The user name and password stored here come from the edit fields, which the
            // quick_regiest handler has already filled with the generated account.
            saveInfo(jsonObject.optString("token"), jsonObject.optString("userSign"), jsonObject.optJSONObject("user").optString("gameuserid"));
        }
    };

    @Override
    protected void handleTitleBarEvent(int position) {
        // The right title-bar button cancels the login: the SDK listener gets onLoginCancel and
        // the timers stop before the base class handles the event.
        if (position == BaseActivity.RIGHT_BUTTON) {
            if (TSYSDK.getInstance().getOnLoginListener() != null) {
                TSYSDK.getInstance().getOnLoginListener().onLoginCancel();
            }
            stopTimer();
        }
        super.handleTitleBarEvent(position);
    }

    /**
     * 读取缓存登录信息后自动登录计时
     */
    CountDownTimer timer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            login_txt.setText((millisUntilFinished / 1000) + "秒后进入游戏");
            login_btn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            login_btn.setEnabled(true);
            login_txt.setText("登 录");
            login();
        }
    };

    /**
     * 停止计时器
     */
    private void stopTimer() {
        // Cancels the auto-login and SMS-resend timers and restores the login button.
        // accountInfoTimer is not touched here; onDestroy cancels it separately.
        timer.cancel();
        verifyCodeTimer.cancel();
        login_btn.setEnabled(true);
        login_txt.setText("登 录");
    }

    /**
     * 设置密码显示方式
     * @param flag
     */
    private void setPasswordShowType(boolean flag) {
        // flag true shows the password in clear. Any non-empty saved IS_SHOW_PASSWORD value then
        // overrides flag: "0" masks the password and any other value shows it.
        passWord_edit.setTransformationMethod(flag ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        if (!TextUtils.isEmpty(isShowPassword()))
            passWord_edit.setTransformationMethod("0".equals(isShowPassword()) ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
    }

    private String smsVerifyCode = "";


    private void toastErrorMsg(String errMsg) {
        // The text goes into error_txt, but the view is kept hidden and the message appears only
        // as a toast.
        error_txt.setVisibility(View.GONE);
        error_txt.setText(errMsg);
        toast(errMsg);
    }

    private TextView verifyCode_text;



    private void sendVerifyCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("userName", userName_edit.getText().toString());

        // The signature is computed before it is put into the map, so it covers only userName. On
        // success the "getVerifyCode" reply starts verifyCodeTimer.
        map.put("signature", TRequest.getSignature(map));

        TRequest.post(this, this, "getVerifyCode", URLConstants.URL_LOGIN_SMS_CODE, map, this, true);
    }

    /**
     * 获取图形验证码
     */
    private void getPicVerifyCode() {
        // Math.random() * 100001 gives a double in [0, 100001), such as "42137.58...", so each
        // call sends a different "_" value.
        String num = String.valueOf(Math.random() * 100001);

        Map<String, String> map = new HashMap<>();
        map.put("refresh","1");
        map.put("_", num);
        // The signature covers "refresh" and "_", the two entries added before it.
        map.put("signature", TRequest.getSignature(map));
        TRequest.get(this, this, "getPicVerifyCode",
                URLConstants.URL_LOGIN_PIC_CODE, map, this, true);
    }

    /**
     * 获取实名认证信息
     */
    private void realName() {
        // The reply, under the tag "realName", decides whether to prompt for real-name
        // registration before the screen closes.
        TRequest.get(this, this, "realName", URLConstants.USER_PROFILE_GET_CERT, this, true);
    }

    /**
     * A 60-second lock: each tick disables the send link and shows the seconds left, and onFinish
     * enables it again with its original label.
     */
    CountDownTimer verifyCodeTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            verifyCode_text.setEnabled(false);
            verifyCode_text.setText((millisUntilFinished / 1000) + "秒后可重发");
        }

        @Override
        public void onFinish() {
            verifyCode_text.setEnabled(true);
            verifyCode_text.setText("获取验证码");
        }
    };

    /**
     * 登录
     */
    private void login(){
        // Only user name and password are required. The captcha and SMS codes may be empty, and
        // the captcha code stays empty until the captcha row has been shown.
        if (TextUtils.isEmpty(userName_edit.getText().toString())){
            toastErrorMsg("用户名/手机号不能为空！");
            return;
        }
        if (TextUtils.isEmpty(passWord_edit.getText().toString())){
            toastErrorMsg("请输入密码！");
            return;
        }
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userName", userName_edit.getText().toString());
            map.put("password", passWord_edit.getText().toString());
            map.put("picVerifyCode", pic_verify_edit.getText().toString());
            map.put("smsVerifyCode", smsVerifyCode);

            // The signature is computed over the four fields before it is added to the map.
            map.put("signature", TRequest.getSignature(map));
            TRequest.post(this, this, "login", URLConstants.URL_LOGIN, map, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 快速注册
     */
    private void quickRegiest() {
        // Sends no parameters; the reply is handled under the tag "quick_regiest".
        TRequest.post(this, this,
                "quick_regiest", URLConstants.URL_QUICK_REGIEST, this);
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        Log.i("AAA", requestTag);
        super.requestDidSuccess(requestTag, response);
        if ("getPicVerifyCode".equals(requestTag)) {
            String url = response.optString("url");
            if (!TextUtils.isEmpty(url)) {
                // A relative "/api/..." URL is rebased onto LOGIN_URL_HOST without its "/api/"
                // prefix. Because of startsWith, indexOf is 0 and substring starts at 5, so
                // "/api/captcha?v=1" becomes LOGIN_URL_HOST + "captcha?v=1".
                if (url.startsWith("/api/"))
                    url = URLConstants.LOGIN_URL_HOST + url.substring(url.indexOf("/api/") + 5);
                showPicVerifyCode(url);
            }
            // Returning here keeps a captcha reply out of the tag checks below.
            return;
        } else if ("login".equals(requestTag)) {
            String errcode = response.optString("errcode");
            jsonObject = response.optJSONObject("data");

            // ischeck "1" takes priority over errcode: the phone-verification dialog opens and
            // errcode is never examined.
            if (jsonObject != null && "1".equals(jsonObject.optString("ischeck"))) { //需要验证手机时显示验证手机窗口
                showVerifyMobieDialog(jsonObject);
                return;
            }

            if (!"0".equals(errcode)) {
                if (TSYSDK.getInstance().getOnLoginListener() != null) {
                    TSYSDK.getInstance().getOnLoginListener().onloginFailed(0);
                }
                if ("101029".equals(errcode)){
                    Toast.makeText(this, "手机号未通过验证，请前往淘手游网站进行验证！", Toast.LENGTH_LONG).show();
                }
                else if ("101092".equals(errcode)){
                    // "time" is read as seconds and formatted by PubFun.secToTime for the toast.
                    int time = jsonObject.optInt("time");
                    Toast.makeText(this, "亲，操作太频繁，休息会吧！" + PubFun.secToTime(time) + "后登录", Toast.LENGTH_LONG).show();
                } else {
                    toastErrorMsg(response.optString("msg"));
                    // Once the server reports errorNum of 3 or more, a captcha is fetched, but not
                    // while the phone-verification dialog is showing.
                    if (jsonObject != null && jsonObject.optInt("errorNum") >= 3 && (dlg == null || !dlg.isShowing())) {
                        getPicVerifyCode();
                    }
                }
                return;
            }
            // Reaching this point means errcode is "0", so the login succeeded.
            JSONObject user = jsonObject.optJSONObject("user");
            saveInfo(jsonObject.optString("token"), jsonObject.optString("userSign"), user.optString("gameuserid"));

        }

        // This is a separate if, so a successful login also falls through here; no branch below
        // matches "login".
        if ("realName".equals(requestTag)) { //实名认证跳转
            final JSONObject obj = response.optJSONObject("data");
            // has_cert "0" means the user has no real-name record and must be prompted. Missing
            // data or any other value goes straight to AdActivity and closes the screen.
            if (obj != null && obj.optString("has_cert").equals("0")) {
                // is_force "1" offers only a confirm button. In the non-forced dialog the second
                // button goes to AdActivity without opening the real-name page.
                if (obj.optString("is_force").equals("1")) { //强制实名返回
                    final NoticeDialog noticeDialog = NoticeDialog.getInstance();
                    noticeDialog.onlyConfirm(this, "根据文化部《网络游戏管理暂行办法》请先登记本人实名信息",
                            new MaterialRippleView.OnRippleCompleteListener() {
                                @Override
                                public void onComplete(MaterialRippleView rippleView) {
                                    noticeDialog.dismiss();
                                    AdActivity.launch(LoginActivity.this);
                                    HtmlActivity.launch(LoginActivity.this, URLConstants.URL_H5_MY_CRET, "实名认证");
                                    finish();
                                }
                            }, false);
                } else { //不强制实名返回
                    final NoticeDialog noticeDialog = NoticeDialog.getInstance();
                    noticeDialog.confirm(this, "根据文化部《网络游戏管理暂行办法》请先登记本人实名信息",
                            new MaterialRippleView.OnRippleCompleteListener() {
                                @Override
                                public void onComplete(MaterialRippleView rippleView) {
                                    noticeDialog.dismiss();
                                    AdActivity.launch(LoginActivity.this);
                                    HtmlActivity.launch(LoginActivity.this, URLConstants.URL_H5_MY_CRET, "实名认证");
                                    finish();
                                }
                            }, new MaterialRippleView.OnRippleCompleteListener() {
                                @Override
                                public void onComplete(MaterialRippleView rippleView) {
                                    noticeDialog.dismiss();
                                    AdActivity.launch(LoginActivity.this);
                                    finish();
                                }
                            });
                }
            } else {
                AdActivity.launch(this);
                finish();
            }
        } else if ("getVerifyCode".equals(requestTag)) {
            if (!"0".equals(response.optString("errcode"))) {
                toastErrorMsg(response.optString("msg"));
            } else {
                toast("验证码已发送！");
                if (verifyCodeTimer != null)
                    verifyCodeTimer.start();
            }
        } else if ("quick_regiest".equals(requestTag)) {
            if (!"0".equals(response.optString("errcode"))) {
                toastErrorMsg(response.optString("msg"));
            } else {
                // On success the form is filled with the generated account, its password is shown,
                // and the quick-register flag is saved so later launches hide the button. The
                // login itself runs when accountInfoTimer finishes.
                jsonObject = response.optJSONObject("data");
                JSONObject userInfo = jsonObject.optJSONObject("user");

                userName_edit.setText(userInfo.optString("username"));
                passWord_edit.setText(userInfo.optString("password"));
                setPasswordShowType(true);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(Constants.IS_QUICK_REGIEST, true);
                editor.commit();
                quick_regiest_btn.setVisibility(View.GONE);
                showAccountInfoDialog(userInfo.optString("username"), userInfo.optString("password"));
            }
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo,
                                 String strMsg) {
        // Only the "login" and "quick_regiest" tags show a message here; other failures are
        // handled by the base class alone.
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        if ("login".equals(requestTag)) {
            toastErrorMsg("登录失败！");
            if (TSYSDK.getInstance().getOnLoginListener() != null) {
                TSYSDK.getInstance().getOnLoginListener().onloginFailed(0);
            }
        } else if ("quick_regiest".equals(requestTag)) {
            toastErrorMsg("注册失败！");
        }
    }

    /**
     * 保存登录信息
     * @param token
     * @param userSign
     * @param uid
     */
    private void saveInfo(String token, String userSign, String uid) {
        // USER_SIGN is a static field on TSYSDK, and the token is handed to TRequest.putParam
        // under Constants.TOKEN. The credentials saved are whatever the form holds now.
        TSYSDK.USER_SIGN = userSign;
        TRequest.putParam(Constants.TOKEN, token);

        storeUserInfo(userName_edit.getText().toString(), passWord_edit.getText().toString());
        sharedPreferences.edit().putString(Constants.USER_ID, uid).commit();
        if (TSYSDK.getInstance().getOnLoginListener() != null) {
            try {
                // The listener receives a JSON string with the fields userId and token, for
                // example {"userId":"123","token":"abc"}.
                JSONObject userJson = new JSONObject();
                userJson.put("userId", uid);
                userJson.put("token", token);
                TSYSDK.getInstance().getOnLoginListener().onLoginSuccess(userJson.toString());
                // realName runs only inside this listener block, so without a login listener the
                // real-name check and its AdActivity step never happen.
                realName();
            } catch (JSONException e) {
            }
        }
        enterMemberCenter();
        // Polling starts after every successful login, with 5 * 60 = 300 as the interval argument.
        PollingUtils.startPollingService(this, 5 * 60, PollingService.class,
                PollingService.class.getName());
    }

    public void showPicVerifyCode(final String url) {
        // The captcha row appears at once; the image follows when the background load finishes.
        pic_verify_layout.setVisibility(View.VISIBLE);
        new AsyncTask<String, String, Bitmap>(){
            @Override
            protected Bitmap doInBackground(String... strings) {
                String url = strings[0];
                if (!TextUtils.isEmpty(url)) {
                    // v is everything after the first "?v=", so "...captcha?v=abc" gives "abc".
                    // Without "?v=", indexOf returns -1 and the substring starts at index 2.
                    String v = url.substring(url.indexOf("?v=")+3);
                    Map<String, String> params = new HashMap<>();
                    params.put("v", v);
                    return BitmapUtil.getBitmap(url + "&signature=" + TRequest.getSignature(params)
                            + "&appid=" + TSYSDK.getAppId(LoginActivity.this));
                }
                return null;
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed load returns null and leaves the previous image in place.
                if (bitmap != null)
                    pic_verify_img.setImageBitmap(bitmap);
            }
        }.execute(url);
    }

    /**
     * 保存账号密码信息
     * @param name
     * @param pwd
     */
    private void storeUserInfo(String name, String pwd) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.LOGIN_USER_NAME, name);
        editor.putString(Constants.LOGIN_USER_PASSWORD, pwd);
        // "0" records a masked password field and "1" records a plain one; setPasswordShowType
        // reads this back on the next launch.
        editor.putString(Constants.IS_SHOW_PASSWORD, passWord_edit.getTransformationMethod() instanceof PasswordTransformationMethod ?
                "0" : "1");
        // commit writes synchronously, so the values are stored before the cache file is written.
        editor.commit();

        writeFile(name, pwd);
    }

    /**
     * 缓存账号密码到应用私有目录
     * @param name
     * @param pwd
     */
    private void writeFile(String name, String pwd) {
        try {
            // Writes the encrypted "name@@pwd" string to CACHE_PATH/CACHE_FILE_NAME. A failure is
            // only printed; the preferences were already committed.
            FileTools.writeFileToSD(this, Constants.CACHE_PATH, Constants.CACHE_FILE_NAME,
                    AESCipher.encrypt("YOUR_CACHE_KEY", name + "@@" + pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取应用私有目录中缓存的账号密码
     * @return
     */
    private String[] readFile(){
        // Returns null when the file cannot be read or decryption throws; otherwise the decrypted
        // text is split on "@@".
        String[] value = null;
        StringBuilder cached = FileTools.readFile(this, Constants.CACHE_PATH + File.separator + Constants.CACHE_FILE_NAME, "utf-8");
        if (cached != null) {
            try {
                String data = AESCipher.decrypt("YOUR_CACHE_KEY", cached.toString());
                value = data.split("@@");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    private String getLoginTypeFromSP() {
        // The default "0" means a missing key still counts as non-empty in initView's auto-login
        // check.
        return sharedPreferences.getString(Constants.LOGIN_USER_TYPE, "0");
    }

    private String getLoginNameFromSp() {
        return sharedPreferences.getString(Constants.LOGIN_USER_NAME, "");
    }

    private String getLoginPwdFromSp() {
        return sharedPreferences.getString(Constants.LOGIN_USER_PASSWORD, "");
    }

    private boolean isQuickRegiestFromSp(){
        return sharedPreferences.getBoolean(Constants.IS_QUICK_REGIEST, false);
    }

    private String isShowPassword(){
        return sharedPreferences.getString(Constants.IS_SHOW_PASSWORD, "");
    }

    private String md5Pwd(String pwd) {
        return !TextUtils.isEmpty(pwd) ? new StrMD5(pwd).getResult() : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code 2016 from the register link, paired with result code 2017 and a
        // "flag" extra that is true, closes this screen.
        if (requestCode == 2016 && resultCode == 2017 && data != null) {
            if (data.getBooleanExtra("flag", false)) {
                enterMemberCenter();
                finish();
            }
        }
    }

    /**
     * 登录成功是否进入会员中心
     */
    private void enterMemberCenter(){
        // Runs only when the screen was launched with isEnterMemberCenter set to true.
        if (isEnterMemberCenter){
            TSYMainActivity.launch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three timers are cancelled so that none of their callbacks touch views after
        // destruction; the phone-verification dialog is dismissed if it is still open.
        stopTimer();
        accountInfoTimer.cancel();
        if (dlg != null && dlg.isShowing())
            dlg.dismiss();
    }
}
