/*
 * Shared helpers for the S SDK dialog tests. Result captures a callback's outcome, and await and
 * awaitToast poll the main looper while real time passes for replies from background threads.
 * view, shows, click and type find widgets by resource name in the shown dialog and act on them.
 */
package com.zalrinex.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;
import com.zalrinex.sdk.framework.utils.CommonUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the S SDK's dialogs as a player would, while the stand-in server answers on its own threads. */
public final class SdkTestSupport {

    /** Records what a game's callback hears. */
    public static final class Result implements SdkResultCallback {
        /**
         * Each callback overwrites state, and fail or cancel also set msg. data keeps the last
         * success's bundle, so callers reset state before waiting for a new outcome.
         */
        public String state, msg;
        public Bundle data;

        @Override public void onSuccess(Bundle b) { state = "success"; data = b; }
        @Override public void onFail(String m) { state = "fail"; msg = m; }
        @Override public void onCancel(String m) { state = "cancel"; msg = m; }
    }

    /**
     * Each pass idles the main looper, then sleeps 10 ms of real time so other threads can answer.
     * After 1001 failing checks, roughly ten seconds, it throws "timed out".
     */
    public static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 1000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast record means a later wait for the same text needs a fresh toast.
        ShadowToast.reset();
    }

    public static String str(String name) {
        return CommonUtil.getStringByName(name, RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog d, String id) {
        // The id is resolved from its name at run time. Because the cast is unchecked, a wrong
        // widget type fails as ClassCastException in the caller.
        T v = d.findViewById(CommonUtil.getResourcesID(id, "id", d.getContext()));
        assertNotNull(id + " is not on the page shown", v);
        return v;
    }

    /**
     * Unlike view, a missing id returns false instead of failing, so tests use it to tell which
     * page is on show.
     */
    public static boolean shows(Dialog d, String id) {
        return d.findViewById(CommonUtil.getResourcesID(id, "id", d.getContext())) != null;
    }

    /** A tap, a moment after the last one so that the repeat-click guard lets it through. */
    public static void click(Dialog d, String id) {
        // 600 ms of simulated time passes before each tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view(d, id).performClick();
    }

    public static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }
}
