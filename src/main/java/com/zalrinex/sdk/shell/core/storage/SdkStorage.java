/*
 * Static accessors over two private SharedPreferences files. One holds the game key, the raw init
 * JSON, the session, role fields and per-user real-name data. The other holds per-account login
 * tokens keyed by account name. Init switches are not stored on their own: each read reparses the
 * saved init JSON, so setInitGameData at once changes what every switch getter returns. Writes use
 * apply, so they reach memory at once and disk later.
 */
package com.zalrinex.sdk.shell.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK本地存储（SharedPreferences）：游戏配置、初始化数据、登录会话、角色和实名信息。
 * 初始化数据中的开关（日志、浮窗、Logo、实名锁定等）直接从已保存的初始化数据中读取。
 */
public class SdkStorage {

    private static SharedPreferences prefs(Context context) {
        // Private-mode file used by every accessor except the per-account token store.
        return context.getSharedPreferences("maya_sdk", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // A missing string key reads as empty, never null, so callers need no null check.
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after a write sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static JSONObject initData(Context context) {
        try {
            // Reparsed on every call, so no cached copy can go stale after new init data is saved.
            return new JSONObject(getInitGameData(context));
        } catch (JSONException e) {
            // Missing or malformed init data becomes an empty object: switches then read false,
            // strings empty and numbers 0.
            return new JSONObject();
        }
    }

    private static boolean initSwitch(Context context, String key) {
        // A switch is on only when its value reads as the integer 1. An absent key reads 0 and so
        // is off. Example: {"auto_login":1} turns isAutoLogin on.
        return initData(context).optInt(key) == 1;
    }

    /**************************** 游戏配置与初始化数据 ****************************/

    public static void setGameKey(Context context, String gameKey) {
        put(context, "game_key", gameKey);
    }

    public static String getGameKey(Context context) {
        return get(context, "game_key");
    }

    public static void setInitGameData(Context context, String data) {
        put(context, "init_game_data", data);
    }

    public static String getInitGameData(Context context) {
        return get(context, "init_game_data");
    }

    public static String getLogSwitch(Context context) {
        // Returned as text, unlike the 0/1 switches below.
        return initData(context).optString("log_switch");
    }

    public static boolean getSdkSpecial(Context context) {
        return initSwitch(context, "sdk_special");
    }

    public static boolean isAutoLogin(Context context) {
        return initSwitch(context, "auto_login");
    }

    public static boolean isSkipSwitchDialog(Context context) {
        return initSwitch(context, "skip_switch_dialog");
    }

    public static boolean isShowLogo(Context context) {
        return initSwitch(context, "show_logo");
    }

    public static String getLogoUrl(Context context) {
        return initData(context).optString("logo_url");
    }

    /**
     * 退出弹窗配置，未配置时为 null
     */
    public static String getExitConfig(Context context) {
        JSONObject data = initData(context);
        // has separates an absent key, which gives null, from a present one. A nested object comes
        // back as its JSON text, in the form AuthResponseParser.parseExitItems expects.
        return data.has("exit_config") ? data.optString("exit_config") : null;
    }

    public static boolean isLoginNameAuthLocked(Context context) {
        return initSwitch(context, "login_name_auth_lock");
    }

    public static boolean isPayNameAuthLocked(Context context) {
        return initSwitch(context, "pay_name_auth_lock");
    }

    public static boolean isAntiAddictionLocked(Context context) {
        return initSwitch(context, "anti_addiction_lock");
    }

    public static boolean isGuardianLocked(Context context) {
        return initSwitch(context, "guardian_lock");
    }

    public static boolean isRealNameLocked(Context context) {
        return initSwitch(context, "real_name_lock");
    }

    public static int getMonthlyPayLimit(Context context) {
        // Gives 0 when no limit is configured.
        return initData(context).optInt("monthly_pay_limit");
    }

    /**************************** 登录会话 ****************************/

    public static void setLoginFlag(Context context, boolean flag) {
        // Stored as a real boolean, unlike the string keys, and false until first set.
        prefs(context).edit().putBoolean("login_flag", flag).apply();
    }

    public static boolean getLoginFlag(Context context) {
        return prefs(context).getBoolean("login_flag", false);
    }


    public static void setUserId(Context context, String userId) {
        put(context, "user_id", userId);
    }

    public static String getUserId(Context context) {
        return get(context, "user_id");
    }

    public static void setUserName(Context context, String userName) {
        put(context, "user_name", userName);
    }

    public static String getUserName(Context context) {
        return get(context, "user_name");
    }

    public static void setUserVname(Context context, String userVname) {
        put(context, "user_vname", userVname);
    }

    public static String getUserVname(Context context) {
        return get(context, "user_vname");
    }

    public static void setUserPassword(Context context, String password) {
        put(context, "user_password", password);
    }

    public static String getUserPassword(Context context) {
        return get(context, "user_password");
    }

    public static void setUserToken(Context context, String token) {
        put(context, "user_token", token);
    }

    public static String getUserToken(Context context) {
        return get(context, "user_token");
    }

    /**
     * 按账号保存的登录数据（登录token），与其他配置分开存放
     */
    public static void setStringData(Context context, String key, String value) {
        // Kept in a separate file so that keys named after accounts cannot collide with fixed keys
        // such as user_id. completeLogin writes tokens here keyed by user_vname.
        context.getSharedPreferences("maya_sdk_data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Unlike get, the caller chooses the fallback for a missing key.
     */
    public static String getStringData(Context context, String key, String defValue) {
        return context.getSharedPreferences("maya_sdk_data", Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**************************** 角色 ****************************/

    public static void setRoleId(Context context, String value) {
        // Each role field is saved as text under its own key, so updating one leaves the others as
        // they were.
        put(context, "role_id", value);
    }

    public static void setRoleName(Context context, String value) {
        put(context, "role_name", value);
    }

    public static void setRoleLevel(Context context, String value) {
        put(context, "role_level", value);
    }

    public static void setRoleServerId(Context context, String value) {
        put(context, "role_server_id", value);
    }

    public static void setRoleServerName(Context context, String value) {
        put(context, "role_server_name", value);
    }

    public static void setRoleVip(Context context, String value) {
        put(context, "role_vip", value);
    }

    public static void setRolePartyName(Context context, String value) {
        put(context, "role_party_name", value);
    }

    public static void setRoleBalance(Context context, String value) {
        put(context, "role_balance", value);
    }

    public static void setRoleExtra(Context context, String value) {
        put(context, "role_extra", value);
    }

    /**************************** 实名与防沉迷（按用户保存） ****************************/

    public static void setUserAuth(Context context, String userId, boolean hasNameAuth) {
        // Each key includes the user id, so several accounts on one device keep separate flags;
        // user 42 uses auth_42.
        prefs(context).edit().putBoolean("auth_" + userId, hasNameAuth).apply();
    }

    public static boolean getUserAuth(Context context, String userId) {
        // A user with no saved value reads as not authenticated.
        return prefs(context).getBoolean("auth_" + userId, false);
    }

    public static void setUserAdult(Context context, String userId, boolean isAdult) {
        prefs(context).edit().putBoolean("adult_" + userId, isAdult).apply();
    }

    public static boolean getUserAdult(Context context, String userId) {
        // A user with no saved value reads as not adult.
        return prefs(context).getBoolean("adult_" + userId, false);
    }

    public static void setUserAge(Context context, String userId, int age) {
        prefs(context).edit().putInt("age_" + userId, age).apply();
    }

    public static int getUserAge(Context context, String userId) {
        // A user with no saved value reads as age 0.
        return prefs(context).getInt("age_" + userId, 0);
    }

    public static void setUserGuard(Context context, String userId, boolean hasGuard) {
        prefs(context).edit().putBoolean("guard_" + userId, hasGuard).apply();
    }

    public static boolean getUserGuard(Context context, String userId) {
        // A user with no saved value reads as having no guardian.
        return prefs(context).getBoolean("guard_" + userId, false);
    }
}
