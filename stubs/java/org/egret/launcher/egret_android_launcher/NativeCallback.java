/*
 * Stand-in for the Egret launcher's progress callback (a host program, not rebuilt here).
 */
package org.egret.launcher.egret_android_launcher;

public interface NativeCallback {
    void onCallback(String tag, int progress);
}
