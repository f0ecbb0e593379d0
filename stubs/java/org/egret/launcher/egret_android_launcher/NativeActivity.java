/*
 * Stand-in for the Egret launcher's activity (a host program, not rebuilt here): it creates the
 * launcher before the subclass's onCreate goes on, and holds the progress callback the launcher
 * reports to.
 */
package org.egret.launcher.egret_android_launcher;

import android.app.Activity;
import android.os.Bundle;

public class NativeActivity extends Activity {

    public NativeLauncher launcher;
    public NativeCallback progressCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = new NativeLauncher(this);
    }
}
