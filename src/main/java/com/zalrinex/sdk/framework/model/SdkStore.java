/*
 * Stores game settings as strings in the private SharedPreferences file "sdk_store". Each setter
 * uses commit, so the value is written before the setter returns. Each getter returns the empty
 * string for a key that was never set.
 */
package com.zalrinex.sdk.framework.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的 SDK 数据
 */
public class SdkStore {

    /**
     * Every accessor goes through this method, so all keys live in one shared file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sdk_store", Context.MODE_PRIVATE);
    }

    /**
     * 游戏信息：gid、pid、mid 和 SDK 版本（来自 assets/mayaGame.ini）
     */
    public static class GameInfo {

        public static void setGameId(Context context, String gid) {
            // commit writes synchronously; its boolean result is ignored here.
            prefs(context).edit().putString("game_id", gid).commit();
        }

        public static String getGameId(Context context) {
            return prefs(context).getString("game_id", "");
        }

        public static void setGamePid(Context context, String pid) {
            prefs(context).edit().putString("game_pid", pid).commit();
        }

        public static String getGamePid(Context context) {
            return prefs(context).getString("game_pid", "");
        }

        public static void setGameMid(Context context, String mid) {
            prefs(context).edit().putString("game_mid", mid).commit();
        }

        public static String getGameMid(Context context) {
            return prefs(context).getString("game_mid", "");
        }

        /**
         * Stored under "sdk_version"; GameInfo has no getter for this key.
         */
        public static void setSdkVersion(Context context, String version) {
            prefs(context).edit().putString("sdk_version", version).commit();
        }
    }
}
