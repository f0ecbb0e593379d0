/*
 * Stand-in for QuickSDK's error collector (outside code, not on a registry): it logs what it is
 * given; there is no report service here.
 */
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {

    public static void reportError(Exception e, ExNode node) {
        Log.e("QuickSDK", "error at " + node, e);
    }
}
