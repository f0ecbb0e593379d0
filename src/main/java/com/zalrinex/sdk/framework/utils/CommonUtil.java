/*
 * Static helpers that look up resources by name in the app's own package, load a properties file
 * from assets and hide the soft keyboard. Lookups go through getIdentifier, so a missing resource
 * gives 0 or an empty string instead of an exception.
 */
package com.zalrinex.sdk.framework.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * 通用工具：按名字取资源、读 assets 配置、收起软键盘
 */
public class CommonUtil {

    /**
     * 按名字和类型取资源 id，找不到返回 0
     */
    public static int getResourcesID(String name, String type, Context context) {
        // For example, ("maya_common_dialog", "layout") gives that layout's id in the host
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 按名字取字符串资源，找不到返回空串
     */
    public static String getStringByName(String name, Context context) {
        int id = getResourcesID(name, "string", context);
        // Id 0 means no such string resource, so the empty string is returned.
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * 读 assets 下的 properties 文件，失败返回 null
     */
    public static Properties readPropertites(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            // The finally closes the stream even when load throws; any exception, including a
            // missing file, makes the method return null.
            try {
                Properties properties = new Properties();
                properties.load(in);
                return properties;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void hideSystemKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without the service or a view; the view's window token picks the window
        // whose keyboard is hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
