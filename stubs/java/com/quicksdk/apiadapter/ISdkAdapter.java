/*
 * Stand-in for QuickSDK's channel adapter interface (outside code, not on a registry): what a
 * channel's SdkAdapter provides.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

public interface ISdkAdapter {
    boolean isShowExitDialog();

    String getChannelSdkVersion();

    String getSdkSubVersion();

    void init(Activity activity);

    void checkUpdate(Activity activity);

    void exit(Activity activity);
}
