/*
 * Holds process-wide SDK state in static fields and one eagerly created instance. init takes any
 * context of the app, since it casts the application context to Application for xUtils, then sets
 * three common request parameters with the OS fixed to "android". The listener fields are public,
 * and the getters return them as set, null when unset.
 */
package com.fenrero.sdk.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.network.TRequest;

import org.xutils.x;

/**
 * SDK 入口：保存接入方的登录、注销、支付监听；init 读取 AndroidManifest 中的 meta-data
 * TSY_APPID、TSY_AGENT_REL，放入请求公共参数。
 */
public class TSYSDK {

    private static final String META_APPID = "TSY_APPID";
    private static final String META_AGENT_REL = "TSY_AGENT_REL";
    private static final String OS = "android";

    /** 登录后的会话签名，H5 页面以 userSign= 带上 */
    public static String USER_SIGN = "";

    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static final TSYSDK instance = new TSYSDK();

    public TSYInterface.OnLoginListener onLoginListener;
    public TSYInterface.OnLogoutListener onLogoutListener;
    public TSYInterface.OnPayListener onPayListener;

    private TSYSDK() {
    }

    public static TSYSDK getInstance() {
        return instance;
    }

    public static void init(Context context) {
        x.Ext.init((Application) context.getApplicationContext());
        TRequest.putParam(Constants.APPID, getAppId(context));
        TRequest.putParam(Constants.SYSTEM, OS);
        TRequest.putParam(Constants.AGENT_REL, getMetaData(context, META_AGENT_REL));
    }

    public static String getAppId(Context context) {
        return getMetaData(context, META_APPID);
    }

    /**
     * A missing meta-data bundle, a missing key or an unknown package all give an empty string, so
     * init never puts null into the request parameters.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns non-string values, such as a number the manifest parsed as
                // an int, into text.
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Replaces any earlier logout listener; passing null clears it.
     */
    public void bindLogoutListener(TSYInterface.OnLogoutListener listener) {
        onLogoutListener = listener;
    }

    public TSYInterface.OnLoginListener getOnLoginListener() {
        return onLoginListener;
    }

    public TSYInterface.OnLogoutListener getOnLogoutListener() {
        return onLogoutListener;
    }

    public TSYInterface.OnPayListener getOnPayListener() {
        return onPayListener;
    }
}
