/*
 * Implements the platform SDK interface by keeping static state (the app context, dialog-showing
 * flags and result callbacks) and driving the login, switch, pay, exit and float-window dialogs.
 * init must run first: it stores the game key, creates the AuthApi and AuthResponseParser that
 * later calls use, and resets the stored login flag. userLogin and userSwitch set that flag, and
 * hasLoggedInUser combines it with the stored token to decide whether lifecycle calls show the
 * float window. Payment and automatic login each chain a network request, checkResult and a parser
 * step before the caller's callback is called.
 */
package com.zalrinex.sdk.s.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.framework.interfaces.ResultCallback;
import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;
import com.zalrinex.sdk.framework.pay.PayOrder;
import com.zalrinex.sdk.framework.pay.PayWebDialog;
import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.framework.utils.Logger;
import com.zalrinex.sdk.framework.utils.PayUrlBuilder;
import com.zalrinex.sdk.framework.utils.ToastUtil;
import com.zalrinex.sdk.s.app.exit.ExitDialog;
import com.zalrinex.sdk.s.app.exit.ExitDialogForSecond;
import com.zalrinex.sdk.s.app.floatwindow.FloatWindowHelper;
import com.zalrinex.sdk.s.app.floatwindow.FloatWindowManager;
import com.zalrinex.sdk.s.app.login.AutoLoginDialog;
import com.zalrinex.sdk.s.app.login.SwitchAccountDialog;
import com.zalrinex.sdk.s.app.login.LoginDialog;
import com.zalrinex.sdk.s.core.api.ApiConfig;
import com.zalrinex.sdk.shell.core.api.AuthApi;
import com.zalrinex.sdk.s.core.api.AuthResponseParser;
import com.zalrinex.sdk.s.core.data.SdkInitializer;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;
import com.zalrinex.sdk.s.core.data.model.ExitItem;
import com.zalrinex.sdk.s.core.log.SdkLogger;
import com.zalrinex.sdk.s.core.interfaces.SdkInterface;

import java.util.HashMap;
import java.util.List;

/**
 * 平台SDK核心类
 */
public class SdkManager implements SdkInterface {
    
    /**
     * The context is stored in a static field, and onResume, onPause, showFloat and hideFloat cast
     * it (or the passed context) to Activity, so it must be an Activity or those calls throw
     * ClassCastException.
     */
    public SdkManager(Context context) {
        appContext = context;
    }
    
    public static Context appContext;
    /**
     * LoginDialog 是否正在显示中
     */
    public static boolean isLoginDialogShowing = false;

    /**
     * PayDialog是否正在显示中
     */
    public static boolean isPayDialogShowing = false;

    /**
     * 上次Activity生命周期是否执行了onResume
     */
    public static boolean isResumed = false;

    /**
     * showLoginDialog applies this value to the next login dialog and then sets it back to true,
     * so setting it false affects just one dialog.
     */
    public static boolean defaultCancelable = true;

    private AuthApi authApi;

    private AuthResponseParser responseParser;

    public static SdkResultCallback logoutCallback;

    /**
     * 切换账号回调
     */
    public static SdkResultCallback switchCallback;

    /**
     * 登录界面
     */
    private LoginDialog loginDialog;

    /**
     * 支付回调
     */
    public static SdkResultCallback payCallback;

    /**
     * 切换账号界面
     */
    private SwitchAccountDialog switchAccountDialog;

    /**
     * init also replaces the static appContext, so the context passed here is the one that later
     * float-window calls cast to Activity.
     */
    @Override
    public void init(final Context context, String gameKey, final ResultCallback callback) {
        SdkManager.appContext = context;

        SdkStorage.setGameKey(context, gameKey);

        // 首先初始化SDK信息
        SdkInitializer.init(context);

        // 初始化日志信息
        if ("1".equals(SdkStorage.getLogSwitch(context))) {
            SdkLogger.setDebug(true);
        } else {
            SdkLogger.setDebug(false);
        }

        // 获取api
        authApi = new AuthApi(context);
        responseParser = new AuthResponseParser(context);
        // 获取初始化服务端数据
        String initGameData = SdkStorage.getInitGameData(context);
        // With no stored init data the callback fails, and neither the float-window setup nor the
        // login-flag reset below runs.
        if (TextUtils.isEmpty(initGameData)) {
            callback.onFail("自营SDK初始化数据为空");
        } else {
            // The caller's callback gets the parse result; the lines after this call run right
            // after it returns.
            responseParser.parseInitData(initGameData, new HttpCallBack() {

                @Override
                public void onSuccess(String result) {
                    callback.onSuccess();
                }

                @Override
                public void onFail(int errCode, String msg) {
                    callback.onFail(msg);
                }
            });

            if (SdkStorage.getSdkSpecial(context)) {
                // 特殊配置下初始化浮窗.
                FloatWindowHelper floatWindowHelper = new FloatWindowHelper(context);
                floatWindowHelper.setup(false);
            }
            
            // Clearing the login flag means hasLoggedInUser stays false even with a stored token
            // until userLogin or userSwitch is called, so onResume shows no float window before
            // then.
            SdkStorage.setLoginFlag(appContext, false);
        }

    }
    

    /**
     * 设置用户登出回调函数
     */
    @Override
    public void setUserLogoutCallback(SdkResultCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    /**
     * 设置用户切换账号回调函数
     */
    @Override
    public void setUserSwitchCallback(SdkResultCallback switchCallback) {
        this.switchCallback = switchCallback;
    }

    /**
     * 调用SDK登录
     * 
     * @param context
     * @param callback 此处如果为空，SDK会自行提示
     */
    @Override
    public void userLogin(final Context context, SdkResultCallback callback) {
        // The login flag is set before the null-callback check, so it is set even when the call
        // returns early.
        SdkStorage.setLoginFlag(appContext, true);

        if (callback == null) {
            ToastUtil.showToast(context, CommonUtil.getStringByName("maya_tips_login_no_callback", context));
            return;
        }

        String userName = SdkStorage.getUserName(context);
        String userVname = SdkStorage.getUserVname(context);
        boolean isAutoLogin = SdkStorage.isAutoLogin(context);
        String userToken = SdkStorage.getUserToken(context);
        // Automatic login needs all three stored values; if any one is empty the login dialog is
        // shown. In every other case autoLogin runs with type 100103.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userVname) || TextUtils.isEmpty(userToken)) {
            // 显示登录框
            this.showLoginDialog(context, callback);
        } else {
            if (isAutoLogin) {
                this.autoLogin(userName, userVname, 100103, callback);
            } else {
                this.autoLogin(userName, userVname, 100103, callback);
            }
        }

    }

    /**
     * 用户登出，触发登出回调
     */
    @Override
    public void userLogout() {
        if (logoutCallback != null) {
            // The logout callback always gets an empty Bundle, and nothing stored is cleared here.
            logoutCallback.onSuccess(new Bundle());
        }
    }

    /**
     * 切换账号
     * 
     * @param context
     * @param callback
     */
    @Override
    public void userSwitch(Context context, SdkResultCallback callback) {
        SdkStorage.setLoginFlag(appContext, true);
        
        // When the skip setting is on, the caller gets success with an empty Bundle at once and no
        // dialog opens.
        if (SdkStorage.isSkipSwitchDialog(context)) {
            callback.onSuccess(new Bundle());
        } else {
            // 显示登录框
            this.showLoginDialog(context, callback);
        }
    }
    

    /**
     * 用户主动选择切换帐号
     * 
     */
    public void showSwitchAccountDialog(final Context context) {

        // 如果之前的切换账号窗口存在，关闭之前的
        if (switchAccountDialog != null && switchAccountDialog.isShowing()) {
            // Any switch dialog already showing is closed first, so only one exists at a time.
            switchAccountDialog.dismiss();
        }
        switchAccountDialog = null;

        switchAccountDialog = new SwitchAccountDialog(context);
        switchAccountDialog.setCancelable(true);
        switchAccountDialog.setCanceledOnTouchOutside(false);

        // When the switch dialog closes, showFloat runs, which shows the float window only if a
        // user is still logged in.
        switchAccountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                showFloat(context);
            }
        });
        switchAccountDialog.show();
    }

    /**
     * 调用SDK支付
     */
    @Override
    public void userPay(final Context context, final PayOrder order, final SdkResultCallback callback) {
        // 此处如果为空，SDK会自行提示
        if (callback == null) {
            // A null callback ends the call with a toast, before payCallback is stored.
            ToastUtil.showToast(context, CommonUtil.getStringByName("maya_tips_pay_no_callback", context));
            return;
        }

        payCallback = callback;

        String token = SdkStorage.getUserToken(context);
        // Without a stored token the order request is never sent.
        if (TextUtils.isEmpty(token)) {
            // 如果用户未登录，则直接返回用户未登录
            callback.onFail(CommonUtil.getStringByName("maya_tips_not_logined", context));
            return;
        }

        // The request result goes through checkResult, then parseOrderResult, and only a fully
        // parsed order opens the payment web page.
        authApi.createOrder(order, new HttpCallBack() {

            @Override
            public void onSuccess(String result) {
                // 获取服务端数据成功，则访问Cp服务端
                responseParser.checkResult(result, new HttpCallBack() {

                    @Override
                    public void onSuccess(String data) {
                        // 成功则通知服务端
                        responseParser.parseOrderResult(data, new SdkResultCallback() {

                            @Override
                            public void onSuccess(Bundle result) {
                                // 解析返回信息
                                PayOrder newOrder = new PayOrder();
                                // A copy of the caller's order gets the server's order number and
                                // ext, so the original PayOrder object is left unchanged.
                                PayOrder.copy(newOrder, order);
                                String no = result.getString("no");
                                String ext = result.getString("ext");
                                // An empty or missing "url" in the reply falls back to
                                // ApiConfig.DEFAULT_PAY_URL.
                                String url = TextUtils.isEmpty(result.getString("url")) ? ApiConfig.DEFAULT_PAY_URL : result
                                        .getString("url");
                                newOrder.setOrderNo(no);
                                newOrder.setExt(ext);
                                
                                openPayWeb(context, url, newOrder, callback);
                            }

                            @Override
                            public void onFail(String msg) {
                                // 失败则返回失败信息
                                callback.onFail(msg);
                            }

                            @Override
                            public void onCancel(String msg) {
                                // 取消则返回取消信息
                                callback.onCancel("cancel pay");
                            }
                        });
                    }

                    @Override
                    public void onFail(final int errCode, final String msg) {
                        if (errCode == 5014) {
                            callback.onFail(msg);
                        } else {
                            callback.onFail(msg);
                        }
                    }
                });
            }

            @Override
            public void onFail(int errCode, String msg) {

                callback.onFail(msg);
            }
        }, true);
    }
    
    /*************************************************************************************/

    /**
     * 自动登录
     * 
     * @param userName
     * @param userVname
     * @param type
     * @param callback
     */
    private void autoLogin(final String userName, final String userVname, final int type,
            final SdkResultCallback callback) {

        // The dialog is built on appContext rather than on a passed context. It calls autoEnd to
        // log in with the saved token, or clickSwitch to open the login dialog instead.
        final AutoLoginDialog autoLoginDialog = new AutoLoginDialog(appContext);
        autoLoginDialog.setListener(new AutoLoginDialog.AutoLoginListener() {

            @Override
            public void clickSwitch() {
                // 显示登录框
                showLoginDialog(appContext, callback);
            }

            @Override
            public void autoEnd() {
                // 使用已保存的token登录

                String token = SdkStorage.getUserToken(appContext);
                String loadingTip = CommonUtil.getStringByName("maya_login_ing", appContext);

                authApi.loginWithToken(userName, userVname, token, new HttpCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        // 获取服务端数据成功，则访问Cp服务端
                        responseParser.checkResult(result, new HttpCallBack() {

                            @Override
                            public void onSuccess(String data) {
                                // 成功则通过CP状态通知服务端
                                responseParser.completeLogin(data, "", type, true, callback);
                            }

                            @Override
                            public void onFail(int errCode, String msg) {
                                // CP登录失败，并设置token无效
                                callback.onFail(msg);
                                // The saved token is cleared after a rejected check, so the next
                                // userLogin finds an empty token and shows the login dialog
                                // instead of logging in automatically.
                                SdkStorage.setUserToken(appContext, "");
                            }
                        });
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        callback.onFail(msg);
                    }
                }, false, loadingTip);
            }
        });
        autoLoginDialog.show();
        // The account name is set after show() has been called on the dialog.
        autoLoginDialog.setAccount(userVname);
    }

    @Override
    public void submitRoleInfo(HashMap<String, String> roleInfoMap) {
        // 自营渠道忽略此接口
    }

    @Override
    public void onResume() {
        System.out.println("SdkManager-onResume");
        isResumed = true;
        // SDK已登录 && 自营Login界面未显示 && 支付界面未显示
        if (this.hasLoggedInUser() && !isLoginDialogShowing && !isPayDialogShowing) {
            FloatWindowManager.getInstance((Activity) appContext).show();
        }
    }

    /**
     * 显示支付web窗口
     * 
     * @param context
     * @param url
     * @param order
     * @param callback
     */
    public void openPayWeb(Context context, String url, PayOrder order, SdkResultCallback callback) {
        // The float window is hidden before the web dialog opens; the URL is rebuilt from the
        // order by PayUrlBuilder.
        hideFloat(context);
        url = PayUrlBuilder.build(context, url, order, true);
        PayWebDialog payWebDialog = new PayWebDialog(context, url, callback, order);
        payWebDialog.show();
        // The flag is set right after show() and cleared by the dismiss listener, so onResume
        // keeps the float window hidden while payment is open.
        isPayDialogShowing = true;
        payWebDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isPayDialogShowing = false;
            }
        });
    }

    /**
     * 显示登录框，
     * 
     * @param context
     * @param callback
     */
    public void showLoginDialog(final Context context, SdkResultCallback callback) {

        // Any login dialog already showing is closed and a new one is built with the given
        // callback each time, so only the latest callback is used.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

        loginDialog = null;
        if (loginDialog == null) {
            loginDialog = new LoginDialog(context, callback);
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isLoginDialogShowing = false;
                }
            });

            loginDialog.setCancelable(defaultCancelable);
            loginDialog.setCanceledOnTouchOutside(defaultCancelable);
            // Resetting to true makes a false value apply only to the dialog just built.
            defaultCancelable = true;
        }
        // 显示
        if (loginDialog != null && !loginDialog.isShowing()) {
            loginDialog.show();
            // isLoginDialogShowing stays true until the dismiss listener above clears it.
            isLoginDialogShowing = true;
        }
    }

    /**
     * 显示浮标
     * 
     * @param context
     */
    public void showFloat(Context context) {
        Logger.d(this.getClass().getName(), "showFloat");
        // Marks the state as resumed even when no float window is shown because no user is logged
        // in.
        isResumed = true;
        // A user counts as logged in only when the stored token is non-empty and the stored login
        // flag is true.
        if (hasLoggedInUser()) {
            FloatWindowManager.getInstance((Activity) context).show();
        }
    }

    /**
     * 隐藏浮标
     */
    public void hideFloat(Context context) {
        Logger.d(this.getClass().getName(), "hideFloat");
        // Hiding does not check login state, and it clears isResumed just as onPause does.
        isResumed = false;
        FloatWindowManager.getInstance((Activity) context).hide();
    }

    @Override
    public void onPause() {
        System.out.println("SdkManager-onPause");
        isResumed = false;
        // Uses the static appContext, so this also requires it to be an Activity.
        FloatWindowManager.getInstance((Activity) appContext).hide();
    }

    @Override
    public void onStop() {
        isResumed = false;
    }

    /******************************************************************************/

    /**
     * 检查当前是否已经有登录用户
     * 
     * @return true/false
     */
    private boolean hasLoggedInUser() {
        // 用户Token非空 && 登录标记有效
        return !TextUtils.isEmpty(SdkStorage.getUserToken(appContext)) && SdkStorage.getLoginFlag(appContext);
    }

    /**
     * 退出界面
     * @param context
     * @param callback
     */
    @Override
    public void userExit(final Context context, final SdkResultCallback callback) {

        // 退出界面
        Handler handler = new Handler(Looper.getMainLooper());
        // The work is posted to the main thread so the exit dialogs are built on the UI thread
        // whatever thread calls userExit.
        handler.post(new Runnable() {
            public void run() {

                final String cancelText = CommonUtil.getStringByName("maya_exit_tips_cancel", context);

                String exitConfig = SdkStorage.getExitConfig(context);
                List<ExitItem> exitItemList = responseParser.parseExitItems(exitConfig);
                // When exitConfig is null, or both the parsed list and ApiConfig.EXIT_CONFIG are
                // null, no dialog is shown and the callback is not called.
                if (exitConfig!=null) {
                    // With no parsed items but a built-in exit config, the plain exit dialog is
                    // used.
                    if (exitItemList == null && ApiConfig.EXIT_CONFIG != null) {
                        // 检查配置
                        ExitDialog dialog = new ExitDialog(context, new ExitDialog.ExitCallBack() {

                            @Override
                            public void exit() {
                                callback.onSuccess(new Bundle());

                            }

                            @Override
                            public void close() {
                                callback.onCancel(cancelText);
                            }
                        });
                        dialog.setCancelable(true);
                        // 点击Dialog其他区域可以dismiss掉Dialog
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();

                    } else if (exitItemList != null) {
                        // With parsed exit items, the item-based dialog is shown instead; exit
                        // gives success with an empty Bundle, and close gives cancel with the
                        // localized cancel text.
                        ExitDialogForSecond exitDialogForSecond = new ExitDialogForSecond(context, exitItemList,
                                new ExitDialogForSecond.ExitDialogCallBack() {

                                    @Override
                                    public void exit() {
                                        callback.onSuccess(new Bundle());

                                    }

                                    @Override
                                    public void close() {
                                        callback.onCancel(cancelText);
                                    }
                                });
                        exitDialogForSecond.setCancelable(true);
                        // 点击Dialog其他区域可以dismiss掉Dialog
                        exitDialogForSecond.setCanceledOnTouchOutside(true);
                        exitDialogForSecond.show();
                    }
                }
            }
        });
    }

}
