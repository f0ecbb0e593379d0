/*
 * Connects TSYSDK to the host SDK's adapter interface as a lazily created singleton. init binds a
 * logout listener so that logouts inside TSYSDK reach the host's onLogoutSuccess, then reports
 * success; if an exception is thrown, it reports the error and sends a failure instead. Each
 * success and failure helper checks that the matching host notifier is registered before calling
 * it. exit reports success without further work.
 */
package com.quicksdk.apiadapter.fenrero;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.util.TSYSDK;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {
    /**
     * Shares ActivityAdapter's log tag so the adapter's logs can be filtered together.
     */
    private static String TAG = ActivityAdapter.TAG;
    /**
     * Only the declaration ever assigns this private flag, so isShowExitDialog always returns
     * false.
     */
    private boolean showExitDialog = false;

    /**
     * The holder class is loaded on the first call, which creates the instance once and safely
     * across threads.
     */
    public static SdkAdapter getInstance() {
        return AdapterHolder.INSTANCE;
    }

    /**
     * TSYSDK calls this listener after its own session is cleared, and the listener forwards the
     * event to the host.
     */
    TSYInterface.OnLogoutListener logoutListener = new TSYInterface.OnLogoutListener() {

        @Override
        public void onLogoutSuccess(String msg) {
            Log.d(TAG, "TSYInterface.OnLogoutListener logout :" + msg);
            QuickSDK.getInstance().onLogoutSuccess();
        }
    };

    public void initSuccessed() {
        Log.d(TAG, "init successed");
        // Notifiers are optional, so a missing one means the event is just logged.
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    public void initFailed(Throwable e) {
        Log.e(TAG, "init failed");
        printThrowableInfo(e);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            // The throwable's message may be null and is passed on as it is; the second argument
            // is always empty.
            QuickSDK.getInstance().getInitNotifier()
                    .onFailed(e.getMessage(), "");
        }
    }

    public void initFailed(String message) {
        Log.e(TAG, "init failed:" + message);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK
                    .getInstance()
                    .getInitNotifier()
                    .onFailed(((message == null) ? "" : message), "");
        }
    }


    public void exitSuccessed() {
        Log.d(TAG, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

    public void exitFailed(Throwable e) {
        Log.e(TAG, "exit failed");
        printThrowableInfo(e);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier()
                    .onFailed(e.getMessage(), "");
        }
    }


    public void exitFailed(String message) {
        Log.e(TAG, "exit failed :" + message);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK
                    .getInstance()
                    .getExitNotifier()
                    .onFailed(((message == null) ? "" : message), "");
        }
    }


    /**
     * Writes the stack trace into a string so it appears in a single log entry between the begin
     * and end markers.
     */
    public static void printThrowableInfo(Throwable throwable) {
        Log.e(TAG, "====printThrowableInfo begin====");
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        Log.e(TAG, result.toString());
        Log.e(TAG, "====printThrowableInfo end====");
    }


    @Override
    public boolean isShowExitDialog() {
        return showExitDialog;
    }

    @Override
    public String getChannelSdkVersion() {
        return "2.0.8";
    }

    @Override
    public String getSdkSubVersion() {
        return "10";
    }

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init");
        try {
            // The listener must be bound before success is reported, so the host never sees a
            // successful init without logout forwarding in place.
            TSYSDK.getInstance().bindLogoutListener(logoutListener);
            initSuccessed();
        } catch (Exception e) {
            // The error is collected under the INIT node before the failure is sent to the host.
            ExCollector.reportError(e, ExNode.INIT);
            initFailed(e);
        }
    }

    @Override
    public void checkUpdate(Activity activity) {

    }


    @Override
    public void exit(Activity activity) {
        Log.d(TAG, "exit");
        try {
            // Reports success at once, since exiting needs no work on the TSYSDK side.
            exitSuccessed();
        } catch (Exception ex) {
            ExCollector.reportError(ex, ExNode.EXIT);
            exitFailed(ex);
        }
    }

    /**
     * Returns the same listener instance that init binds.
     */
    public TSYInterface.OnLogoutListener getOnLogoutListener(){return logoutListener;};

    private static class AdapterHolder {

        private static final SdkAdapter INSTANCE = new SdkAdapter();

    }
}
