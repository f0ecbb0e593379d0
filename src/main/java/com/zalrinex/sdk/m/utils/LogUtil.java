/*
 * Writes SDK messages at debug level under one shared tag.
 */
package com.zalrinex.sdk.m.utils;

import android.util.Log;

/**
 * M SDK 日志
 */
public class LogUtil {

    public static final String TAG = "MSDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
