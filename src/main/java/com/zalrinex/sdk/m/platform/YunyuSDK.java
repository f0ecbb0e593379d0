/*
 * Connects the QuickSDK channel to the PlatformCore interface. mInit must run first: it stores the
 * Activity that every later SDK call uses, forwards onCreate, registers the notifiers and then
 * starts Sdk.init with the configured app id and key. Login and account switch both open
 * User.login, so the isPlatformSwitch flag decides how a login notifier result is reported. Each
 * successful channel login goes to checkToken, which asks the server to verify the token and uid
 * and then reports to the game. Role data given by submitGameRoleInfo is cached in roleInfo and
 * passed along with each payment.
 */
package com.zalrinex.sdk.m.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zalrinex.sdk.framework.http.HttpCallBack;
import com.zalrinex.sdk.m.controller.PlatformCore;
import com.zalrinex.sdk.m.http.MReqPublic;
import com.zalrinex.sdk.m.interfaces.MLoginCallback;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YunyuSDK extends PlatformCore {

    /**
     * Prefix put on every sendLog message from this class.
     */
    private final static String PlatformName = "MingTong";
    /**
     * Set only in mInit; every Sdk, User and Payment call uses it, so calling them before mInit
     * passes null.
     */
    private Activity mContext;
    /**
     * False after mUserLogin and true after mUserSwitch; the login notifier reads it because both
     * paths open the same User.login screen.
     */
    private boolean isPlatformSwitch = false;
    private boolean isGameLandscape = true; //游戏横竖屏模式 true横屏;false竖屏
    private boolean isDebug = false;
    private String sdkversion = "v2.3.6_20190216";
    private int screen = 0;
    private String mUid;
    /**
     * Role from the last submitGameRoleInfo call, passed to Payment.pay; it is null until a role
     * is submitted.
     */
    private GameRoleInfo roleInfo;

    @Override
    public void mInit(Context context) {
        super.mInit(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        mContext = (Activity) context;
        sendLog(PlatformName + "mInit");
        Sdk.getInstance().onCreate(mContext);
        // The notifiers are registered before detailInit calls Sdk.init, so the init result has
        // its notifier in place.
        setListener();
        detailInit();
    }

    private void setListener() {
        //初始化
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                getPlatformCallBack().onInitSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                getPlatformCallBack().onInitFail(message);
            }
        });

        //登录
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The channel token is read, but checkToken sends only the token and uid to the
                // server.
                String sessionID = userInfo.getToken();
                String userid = userInfo.getUID();
                sendLog(PlatformName + "  " + userInfo.toString());
                String channel_code = userInfo.getChannelToken();
                checkToken(sessionID, userid, channel_code, isPlatformSwitch);
            }

            // Failure and cancel are reported as a login or a switch in the same way.
            @Override
            public void onFailed(String message, String trace) {
                handleLoginAndSwitchCallbackFail(isPlatformSwitch, message);
            }

            @Override
            public void onCancel() {
                // The cancel message depends on the flag: after mUserSwitch it is "switch_cancel",
                // after mUserLogin "login_cancel".
                handleLoginAndSwitchCallbackFail(isPlatformSwitch, isPlatformSwitch ? "switch_cancel" : "login_cancel");
            }
        });

        //注销
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                getPlatformCallBack().onLogoutSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                getPlatformCallBack().onLogoutFail(message);
            }
        });


        //切换账号
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                String sessionID = userInfo.getToken();
                String userid = userInfo.getUID();
                sendLog(PlatformName + "  " + userInfo.toString());
                String channel_code = userInfo.getChannelToken();
                // Results from this notifier are always reported as a switch, whatever
                // isPlatformSwitch holds.
                checkToken(sessionID, userid, channel_code, true);
            }

            @Override
            public void onFailed(String message, String trace) {
                getPlatformCallBack().onUserSwitchFail(message);
            }

            // A cancelled switch reaches no platform callback.
            @Override
            public void onCancel() {

            }
        });

        //设置支付结果回调接口
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                // An empty bundle is passed, and the order data in the arguments is dropped.
                getPlatformCallBack().onPaySuccess(new Bundle());
            }

            @Override
            public void onCancel(String cpOrderID) {
                // Cancel and failure are both reported as onPayFail with the game's order ID; the
                // failure message is not forwarded.
                getPlatformCallBack().onPayFail(cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                getPlatformCallBack().onPayFail(cpOrderID);
            }
        });

        //退出
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                getPlatformCallBack().onExitGameSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                getPlatformCallBack().onExitGameFail();
            }
        });
    }

    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);
        sendLog(PlatformName + "mUserLogin");
        // Reset before login so that an earlier switch does not make this login's result be
        // reported as a switch.
        isPlatformSwitch = false;
        detailUserLogin();
    }

    @Override
    public void mUserLogout(Context context) {
        super.mUserLogout(context);
        detailUserLogout();
    }

    @Override
    public void mUserSwitch(Context context) {
        super.mUserSwitch(context);
        sendLog(PlatformName + "mUserSwitch");
        // Set before detailUserSwitch so that the login notifier reports the result through the
        // switch callbacks.
        isPlatformSwitch = true;
        detailUserSwitch();
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> payInfo) {
        super.mUserPay(context, payInfo);
        sendLog(PlatformName + "mUserPay");
        detailUserPay(payInfo);
    }

    @Override
    public void mExitGame(Context context) {
        super.mExitGame(context);
        sendLog(PlatformName + "mExitGame");
        detailExitGame();
    }

    @Override
    public void mRoleCreate(HashMap<String, String> roleInfoMap) {
        super.mRoleCreate(roleInfoMap);
        sendLog(PlatformName + "mRoleCreate");
        detailRoleCreate(roleInfoMap);
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> roleInfoMap) {
        super.mRoleEnterGame(roleInfoMap);
        sendLog(PlatformName + "mRoleEnterGame");
        detailRoleEnterGame(roleInfoMap);
    }

    @Override
    public void mRoleUpgrade(HashMap<String, String> roleInfoMap) {
        super.mRoleUpgrade(roleInfoMap);
        sendLog(PlatformName + "mRoleUpgrade");
        detailRoleUpgrade(roleInfoMap);
    }

    @Override
    public void mOnRestart() {
        super.mOnRestart();
        sendLog(PlatformName + "mOnRestart");
        Sdk.getInstance().onRestart(mContext);
    }

    @Override
    public void mOnStart() {
        super.mOnStart();
        sendLog(PlatformName + "mOnStart");
        Sdk.getInstance().onStart(mContext);
    }

    @Override
    public void mOnResume() {
        super.mOnResume();
        sendLog(PlatformName + "mOnResume");
        Sdk.getInstance().onResume(mContext);
    }

    @Override
    public void mOnPause() {
        super.mOnPause();
        sendLog(PlatformName + "mOnPause");
        Sdk.getInstance().onPause(mContext);
    }

    @Override
    public void mOnStop() {
        super.mOnStop();
        sendLog(PlatformName + "mOnStop");
        Sdk.getInstance().onStop(mContext);
    }

    @Override
    public void mOnDestroy() {
        super.mOnDestroy();
        sendLog(PlatformName + "mOnDestroy");
        Sdk.getInstance().onDestroy(mContext);
    }


    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.mOnActivityResult(requestCode, resultCode, data);
        sendLog(PlatformName + "mOnActivityResult");
        Sdk.getInstance().onActivityResult(mContext, requestCode, resultCode, data);
    }

    @Override
    public void mOnNewIntent(Intent intent) {
        super.mOnNewIntent(intent);
        sendLog(PlatformName + "mOnNewIntent");
        // QuickSDK gets only the intent here, not the stored Activity.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void mOnConfigurationChanged(Configuration newConfig) {
        super.mOnConfigurationChanged(newConfig);
        // Configuration changes are logged but not forwarded to Sdk.
        sendLog(PlatformName + "mOnConfigurationChanged");
    }


    private void detailInit() {
        // A game-land value of 1 means landscape; any other value means portrait.
        isGameLandscape = getPlatformConfig().getGameLand() == 1 ? true : false;
        isDebug = getPlatformConfig().getDebug() == 1 ? true : false;//是否是调试模式
        String appid = getPlatformConfig().getmAppId();
        String appkey = getPlatformConfig().getmAppKey();
        // The inverse mapping: game-land 1 gives screen 0, and any other value gives 1.
        screen = getPlatformConfig().getGameLand() == 1 ? 0 : 1;
        Sdk.getInstance().init(mContext, appid, appkey);
    }


    private void detailUserLogin() {
        User.getInstance().login(mContext);
    }

    /**
     * Same call as login; only the isPlatformSwitch flag set by the caller tells the two apart.
     */
    private void detailUserSwitch() {
        User.getInstance().login(mContext);
    }

    private void detailUserLogout() {
        User.getInstance().logout(mContext);
    }


    private void detailUserPay(HashMap<String, String> payInfo) {
        // payInfo must be non-null, since its toString() is called before any check.
        sendLog(PlatformName + " 支付" + payInfo.toString());
        String order_cch_data = payInfo.get("order_cch_data");
        // The channel order data comes as one JSON string under "order_cch_data"; without it the
        // game gets onPayFail.
        if (order_cch_data != null) {
            try {
                // Every getString or getDouble below throws JSONException if its key is missing,
                // and that is caught and reported as onPayFail. Example input:
                // {"orderNo":"A1","amount":6.0,"productName":"Gem","productDesc":"d","productId":"p1","productCount":"1","extInfo":"x"}.
                JSONObject order_cch_data_json = new JSONObject(order_cch_data);
                // 订单编号
                String cpOrderID = order_cch_data_json.getString("orderNo");
                //订单金额
                double amount = order_cch_data_json.getDouble("amount");
                //商品名称
                String goodsName = order_cch_data_json.getString("productName");
                //商品描述
                String goodsDesc = order_cch_data_json.getString("productDesc");
                //商品ID
                String goodsID = order_cch_data_json.getString("productId");
                //购买商品的数量
                String count = order_cch_data_json.getString("productCount");
                //透传字段参数
                String extrasParams = order_cch_data_json.getString("extInfo");
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setCpOrderID(cpOrderID);
                orderInfo.setGoodsName(goodsName);
                // productCount must be a decimal integer string such as "1"; a value like "1.5"
                // throws NumberFormatException, which the JSONException handler does not catch.
                orderInfo.setCount(Integer.parseInt(count));
                orderInfo.setAmount(amount);
                orderInfo.setGoodsID(goodsID);
                orderInfo.setExtrasParams(extrasParams);
                // roleInfo is whatever the last role submission stored, so a role should be
                // submitted before paying.
                Payment.getInstance().pay(mContext, orderInfo, roleInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                getPlatformCallBack().onPayFail("支付参数解析失败");
            }
        } else {
            getPlatformCallBack().onPayFail("渠道支付参数获取失败.");
        }
    }

    private void detailExitGame() {
        // If QuickSDK shows its own exit dialog, exit is called directly; otherwise a local
        // confirm dialog asks first.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(mContext);
        } else {
            // Choosing the negative button has no listener, so it only closes the dialog and the
            // game keeps running.
            new AlertDialog.Builder(mContext).setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //退出游戏
                            Sdk.getInstance().exit(mContext);
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }
    }


    private void detailRoleCreate(HashMap<String, String> roleInfoMap) {
        // Only role creation passes true to QuickSDK; entering the game and upgrading both pass
        // false.
        submitGameRoleInfo(roleInfoMap, true);
    }

    private void detailRoleEnterGame(HashMap<String, String> roleInfoMap) {
        submitGameRoleInfo(roleInfoMap, false);
    }

    private void detailRoleUpgrade(HashMap<String, String> roleInfoMap) {
        submitGameRoleInfo(roleInfoMap, false);
    }


    /***
     * 验证Token，然后获取用户的信息
     *
     * @param token        服务器返回的token字符串
     * @param channel_code 渠道code
     */
    private void checkToken(String token, String uid, String channel_code, boolean isSwitch) {
        // Only the token and uid go into the request; channel_code is not sent.
        HashMap<String, String> infos = new HashMap<>();
        infos.put("token", token);
        infos.put("uid", uid);

        /**
         * 第一个参数，Activity
         * 第二个参数，请求参数
         * 第三个参数，请求结果回调
         */
        MReqPublic.mLogin(mContext, mapToJson(infos), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // mLoginSuccess handles the server response and reports back through the
                // MLoginCallback below.
                mLoginSuccess(result, new MLoginCallback() {
                    @Override
                    public void onSwitch() {

                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Only the token from the server result is passed on to the game, with
                        // "is_reg" for the log channel.
                        Bundle reslut_bundle = new Bundle();
                        // Only the token and the is_reg flag from the parsed bundle reach the
                        // game; any other keys are dropped.
                        reslut_bundle.putString("token", bundle.getString("token"));
                        reslut_bundle.putBoolean("is_reg", bundle.getBoolean("is_reg"));
                        handleLoginAndSwitchCallbackBundle(isSwitch, reslut_bundle);
                    }

                    @Override
                    public void onFail(String msg) {
                        sendLog("失败信息：" + msg);
                        // A server-side rejection is reported as a login or switch failure
                        // according to isSwitch, as captured when checkToken was called.
                        handleLoginAndSwitchCallbackFail(isSwitch, msg);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                // The HTTP error code is dropped; only the message reaches the game.
                handleLoginAndSwitchCallbackFail(isSwitch, message);
            }
        }, false);

    }


    /**
     * Builds a new GameRoleInfo from fixed map keys, replaces the cached roleInfo with it and
     * sends it to QuickSDK. A missing key leaves that field null.
     */
    public void submitGameRoleInfo(HashMap<String, String> roleInfoMap, boolean isCreateRole) {
        String role_id = roleInfoMap.get("role_id");
        String role_level = roleInfoMap.get("role_level");
        String role_name = roleInfoMap.get("role_name");
        String server_id = roleInfoMap.get("server_id");
        String server_name = roleInfoMap.get("server_name");
        String role_vip = roleInfoMap.get("role_vip");
        String role_balance =
                roleInfoMap.get("role_balance");
        String role_partyname =
                roleInfoMap.get("role_partyname");
        String time_create = roleInfoMap.get("role_createtime");
        String role_sex = roleInfoMap.get("role_gender");
        // A new object is made on each call, so payment always uses the most recent role data.
        roleInfo = new GameRoleInfo();
        roleInfo.setServerID(server_id);
        roleInfo.setServerName(server_name);
        roleInfo.setGameRoleName(role_name);
        roleInfo.setGameRoleID(role_id);
        roleInfo.setGameBalance(role_balance);
        roleInfo.setVipLevel(role_vip);
        roleInfo.setGameUserLevel(role_level);
        roleInfo.setPartyName(role_partyname);
        roleInfo.setRoleCreateTime(time_create);
        User.getInstance().setGameRoleInfo(mContext, roleInfo, isCreateRole);
    }
}
