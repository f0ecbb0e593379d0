/*
 * Gate for debug logging. log writes to Logcat under one fixed tag, but only after setDebug(true);
 * logging is off by default.
 */
package com.zalrinex.sdk.s.core.log;

import android.util.Log;

/**
 * SDK调试日志，由初始化数据的日志开关控制
 */
public class SdkLogger {

    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d("MayaSdk", msg);
        }
    }
}
