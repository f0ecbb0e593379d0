/*
 * Stand-in for the Egret launcher and its runtime (a host program, not rebuilt here). It keeps the
 * external interfaces the app sets and every call the app makes to the game, and lets a run call an
 * interface by name as the game script would. loadRuntime has the runtime at hand at once and
 * reports "loadingGame" through the activity's progress callback; startRuntime starts the game.
 */
package org.egret.launcher.egret_android_launcher;

import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeLauncher {

    private static final String TAG = "EgretLauncher";

    public int closeLoadingViewAutomatically;
    public int clearGameCache;
    public int logLevel;

    private final NativeActivity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    /** The calls made to the game, each as {name, message}, in order. */
    public final List<String[]> gameCalls = new ArrayList<>();
    public FrameLayout rootLayout;
    public String runtimeToken;
    public boolean runtimeStarted;

    NativeLauncher(NativeActivity activity) {
        this.activity = activity;
    }

    public void initViews(FrameLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface i) {
        interfaces.put(name, i);
    }

    public void loadRuntime(String token) {
        runtimeToken = token;
        Log.d(TAG, "loadRuntime");
        if (activity.progressCallback != null) {
            activity.progressCallback.onCallback("loadingGame", 100);
        }
    }

    public void startRuntime(boolean showFps) {
        runtimeStarted = true;
        Log.d(TAG, "startRuntime");
    }

    /** The app calls the game script. */
    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "game <- " + name + ": " + message);
        gameCalls.add(new String[]{name, message});
    }

    /** The game script calls the app; a name the app has not set is ignored, as the runtime does. */
    public void callFromGame(String name, String message) {
        Log.d(TAG, "game -> " + name + ": " + message);
        INativePlayer.INativeInterface i = interfaces.get(name);
        if (i != null) {
            i.callback(message);
        }
    }

    /** The message of the game's last call under that name, or null. */
    public String lastGameCall(String name) {
        for (int i = gameCalls.size() - 1; i >= 0; i--) {
            if (gameCalls.get(i)[0].equals(name)) {
                return gameCalls.get(i)[1];
            }
        }
        return null;
    }
}
