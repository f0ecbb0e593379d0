/*
 * Application class that only defers to QuickSdkApplication's startup.
 */
package com.zalrinex.sdk.m.platform;

import com.quicksdk.QuickSdkApplication;

public class YunyuApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
