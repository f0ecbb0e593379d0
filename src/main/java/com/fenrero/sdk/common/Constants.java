/*
 * Holds shared key and name strings as public static fields that are not final, so any code can
 * reassign one at runtime and every later reader sees the new value.
 */
package com.fenrero.sdk.common;

public class Constants {

    //请求相关
    public static String TOKEN = "token";
    public static String AGENT_REL = "agent_rel";
    public static String APPID = "appid";
    public static String SYSTEM = "os";
    public static String USER_ID = "userId";
    //保持登录
    public static String LOGIN_USER_NAME = "user_name";
    public static String LOGIN_USER_PASSWORD = "user_password";
    public static String LOGIN_USER_TYPE = "user_login_type";
    //是否显示密码
    public static String IS_SHOW_PASSWORD = "is_show_password";

    public static String IS_QUICK_REGIEST= "is_quick_regiest";

    /**
     * These two hold key names only, not time values.
     */
    public static String LAUNCH_ANIM_TIMESTAMP = "launch_timestamp";
    public static String LAUNCH_ANIM_DURATION = "launch_anim_duration";

    //缓存目录
    public static String CACHE_PATH = "tsy_cache";

    public static String CACHE_FILE_NAME = "tsy.cache";



}
