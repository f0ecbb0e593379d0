/*
 * Loads mayaGame.ini through CommonUtil.readPropertites and checks gid, pid, mid and sdkversion in
 * that order, showing a toast for the first problem found. The values are then saved in
 * SdkStore.GameInfo and copied into the returned MAppBean. If the properties cannot be read, it
 * returns null.
 */
package com.zalrinex.sdk.mobile.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrinex.sdk.framework.model.SdkStore;
import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.m.model.bean.MAppBean;

import java.util.Properties;

public class ConfigReader {

    /**
     * Name of the properties file that readAppBean loads.
     */
    public static String configFile = "mayaGame.ini";

    public static MAppBean readAppBean(Context context){
        MAppBean mAppBean = new MAppBean();
        Properties properties = CommonUtil.readPropertites(context,configFile);
        if(properties != null){
            String gid = properties.getProperty("gid");
            String pid = properties.getProperty("pid");
            String mid = properties.getProperty("mid");
            String sdkversion = properties.getProperty("sdkversion");
            String sdk_debug = properties.getProperty("sdk_debug");

            // Only the first matching branch runs, so at most one toast appears, and the values
            // are stored even when one is empty. The "2.0.1" comparison is reached only when all
            // four values are present and sdk_debug is not empty; for example, with sdk_debug
            // absent it becomes "0" and the version is not compared.
            if(TextUtils.isEmpty(gid)){
                showToast(context,"please cheak assets/mayaGame.ini，gid is null!");
            }else if(TextUtils.isEmpty(pid)){
                showToast(context,"please cheak assets/mayaGame.ini，pid  is null!");
            }else if(TextUtils.isEmpty(mid)){
                showToast(context,"please cheak assets/mayaGame.ini，mid  is null!");
            }else if(TextUtils.isEmpty(sdkversion)){
                showToast(context,"please cheak assets/mayaGame.ini，sdkversion is null!");
            }else if(TextUtils.isEmpty(sdk_debug)){
                sdk_debug = "0";
            }else if(!"2.0.1".equals(sdkversion)){
                showToast(context,"please cheak assets/mayaGame.ini，sdkversion is old!");
            }

            SdkStore.GameInfo.setGameId(context,gid);
            SdkStore.GameInfo.setGamePid(context,pid);
            SdkStore.GameInfo.setGameMid(context,mid);
            SdkStore.GameInfo.setSdkVersion(context,sdkversion);
            mAppBean.setGid(gid);
            mAppBean.setPid(pid);
            mAppBean.setMid(mid);
            mAppBean.setSdkVer(sdkversion);

            // Only the exact string "1" turns on debug mode; "0", any other value or an empty
            // value gives false.
            mAppBean.setDebug(("1".equals(sdk_debug) ? true : false));
        }else{
            // Callers get null rather than an empty bean when the file cannot be read.
            mAppBean = null;
        }
        return mAppBean;
    }

    public static void showToast(Context context,String message){
        // Uses a short-duration toast on the given context.
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

}
