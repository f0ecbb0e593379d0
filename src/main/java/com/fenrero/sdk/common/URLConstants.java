/*
 * Builds every endpoint address once, at class initialization, by joining a path onto one of four
 * host strings. Java runs these static initializers top to bottom, so each host is set before the
 * fields built from it read it. Because the fields are not final, reassigning a host later leaves
 * the endpoint strings already built from it unchanged. Several entries end in a question mark or
 * an equals sign so that the caller appends a query value straight onto the string.
 */
package com.fenrero.sdk.common;

public class URLConstants {

    /**
     * Ends with a slash, so every path joined onto it starts without one; for example the profile
     * endpoint is this host followed by user/profile/get.
     */
    public static String URL_HOST = "https://sdk.vendor.example/";

    public static String LOGIN_URL_HOST = "https://passport.vendor.example/api/";

    public static String URL_H5_GAME_CENTER_HOST = "https://9.vendor.example/";

    /**
     * Unlike the other hosts this one uses plain http and has no trailing slash, so a path
     * appended to it needs its own leading slash.
     */
    public static String URL_IMG_HOST="http://img.vendor.example";

    /**
     * Using + here and concat below gives the same kind of result, since the host on the left is
     * already set when these lines run.
     */
    public static String URL_H5_EXTRACTION_LIST = URL_H5_GAME_CENTER_HOST+"usercenter/extraction/list";
    public static String URL_H5_EXTRACTION = URL_H5_GAME_CENTER_HOST+"usercenter/extraction";
    public static String URL_H5_BANK = URL_H5_GAME_CENTER_HOST+"usercenter/bank";
    public static String URL_H5_MY_GIFT = URL_H5_GAME_CENTER_HOST+"user/my-gift";
    public static String URL_H5_MY_CRET = URL_H5_GAME_CENTER_HOST+"usercenter/usercert";
    public static String URL_H5_MY_GAME = URL_H5_GAME_CENTER_HOST+"usercenter/mygame";

    /**
     * Login, registration, password reset and username change go to the login host, while profile,
     * verification and payment calls go to the main host; each entry's host is fixed here, so
     * moving an endpoint between servers means changing the host it is joined to.
     */
    public static String URL_LOGIN = LOGIN_URL_HOST.concat("sdkuser/login");
    public static String URL_LOGIN_PIC_CODE = LOGIN_URL_HOST.concat("sdkuser/captcha");
    public static String URL_LOGIN_SMS_CODE = LOGIN_URL_HOST.concat("sdkuser/user-send-code");
    public static String URL_PROFILE = URL_HOST.concat("user/profile/get");
    public static String URL_REGIEST = LOGIN_URL_HOST.concat("sdkuser/register");
    /**
     * Registration has its own code path on the login host, separate from the SMS code path on the
     * main host below.
     */
    public static String URL_REGIEST_VERIFY_CODE = LOGIN_URL_HOST.concat("sms/reg-code");
    public static String URL_GET_SMS_CODE = URL_HOST.concat("siteauth/verifycode/sms");
    /**
     * A general code-sending path on the login host, distinct from the registration and
     * password-reset code paths beside it.
     */
    public static String URL_SEND_VERIFY_CODE_NEW = LOGIN_URL_HOST.concat("sms/send-code");
    public static String URL_GET_VOICE_CODE = URL_HOST.concat("siteauth/verifycode/voice");
    public static String URL_RETAKE_PASSWORD = LOGIN_URL_HOST.concat("sdkuser/updatepwd");
    /**
     * Both SMS and voice code requests on the password recovery screen post to this one URL.
     */
    public static String URL_RETAKE_PASSWORD_VERIFY_CODE = LOGIN_URL_HOST.concat("sms/pwd-code");

    public static String URL_PROFILE_EDIT = URL_HOST.concat("user/profile/edit");
    //密码修改
    public static String URL_CHANGE_PWD = URL_HOST.concat("siteauth/change-password");
    //验证老号码
    public static String URL_VERIFY_OLD_PHONE = URL_HOST.concat("siteauth/old-verify-mobile");
    //验证新号码
    public static String URL_CHANGE_MOBILE = URL_HOST.concat("siteauth/change-mobile");
    //反馈
    public static String URL_FEEDBACK = URL_HOST.concat("help/default?appid=");
    //创建订单
    public static String URL_TRADE_CREATE = URL_HOST.concat("tradelogs/create");
    //订单支付中
    public static String URL_TRADE_PAY = URL_HOST.concat("tradelogs/paying");
    //取消支付
    public static String URL_TRADE_CANCEL = URL_HOST.concat("tradelogs/cancel");
    //充值
    public static String URL_RECHARGE = URL_HOST.concat("recharge/create");
    //腾讯财付通支付
    public static String URL_TENCENT_PAY = URL_HOST.concat("pay/tenpaycall?");
    //微信支付
    public static String URL_WECHAT_PAY = URL_HOST.concat("pay/wftpaycall?");
    //银联支付
    public static String URL_UNION_PAY = URL_HOST.concat("pay/unionpaycall?");
    //充值列表
    public static String URL_RECHARGE_LIST = URL_HOST.concat("recharge/list");
    //交易列表
    public static String URL_TRADE_LIST = URL_HOST.concat("tradelogs/list");
    //游戏中心其他模块
    public static String URL_MORE = URL_HOST.concat("user/columns");
    //游戏中心其他模块更新检查
    public static String URL_MORE_CHECK = URL_HOST.concat("user/columns/check-update");
    //进入游戏标注、统计
    public static String URL_ENTER_GAME = URL_HOST.concat("user/gameinfo/edit");
    //app启动计数
    public static String URL_LAUNCH_COUNT = URL_HOST.concat("counter/launch");
    //启动动画
    public static String URL_LAUNCH_ANIM = URL_HOST.concat("siteauth/startpage");
    //快捷注册
    public static String URL_QUICK_REGIEST = LOGIN_URL_HOST.concat("sdkuser/fast");
    //绑定手机
    public static String URL_BIND_MOBILE = URL_HOST.concat("siteauth/change-mobile/bindmobile");
    //我的游戏
    public static String URL_MY_GAME = URL_HOST.concat("user/mygames/index");
    //退游
    public static String URL_QUIT_GAME = URL_HOST.concat("user/mygames/quit");
    //调用退出游戏api前询问是否正在游戏中
    public static String URL_IS_QUIT_GAME = URL_HOST.concat("siteauth/pollexit/is-quit-game");

    //修改用户名
    public static String URL_MODIFY_USER_NAME = LOGIN_URL_HOST.concat("sdkuser/updateusername-sdk");

    //优惠券列表
    public static String URL_COUPON_LIST = URL_HOST.concat("user/profile/get-coupon-list");

    //优惠券价格校验
    public static String URL_COUPON_PRICE_INDEX = URL_HOST.concat("tradelogs/create/check-coupon");

    //弹窗广告
    public static String URL_AD_DIALOG = URL_HOST.concat("pagead/index/index?position=");



    /**
     * Game-info and certificate lookups sit on the main host beside the other user/profile paths.
     */
    public static String USER_PROFILE_GET_GAME_INFO = URL_HOST.concat("user/profile/get-game-info");

    public static String USER_PROFILE_GET_CERT = URL_HOST.concat("user/profile/get-cert");

}
