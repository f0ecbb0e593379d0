/*
 * Stand-in for QuickSDK's Application base (outside code, not on a registry): the app's
 * Application extends it; it adds nothing.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
