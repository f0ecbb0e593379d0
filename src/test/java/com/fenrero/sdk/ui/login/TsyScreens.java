/*
 * Helpers for the login-screen tests, used as static imports. start resets the SDK's static
 * session state and installs listeners that append each login, failure, cancel and logout report
 * to calls, so tests can assert on their order. It must run before a screen is opened. The wait
 * helpers pump the main looper in a loop so that replies posted from the stub server's threads
 * reach the UI. The view helpers type, read and click by id.
 */
package com.fenrero.sdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the login screen tests share: the stand-in server, the game's listeners, and a user's hands. */
public final class TsyScreens {

    /** What the SDK reported to the game, in order. */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Unseeded, so names and mobiles differ between runs; a collision is unlikely but not
     * excluded.
     */
    private static final Random random = new Random();

    private TsyScreens() {
    }

    /** A fresh session with the game's login and logout listeners bound, as the channel adapter binds them. */
    public static StubServer start() {
        StubServer server = StubServer.start();
        // calls and the request params are static and outlive a test, so each session clears them
        // first.
        calls.clear();
        TRequest.removeParam("token");
        TRequest.removeParam("appid");
        TSYSDK.USER_SIGN = "";
        TSYSDK.getInstance().onLoginListener = new TSYInterface.OnLoginListener() {
            public void onLoginSuccess(String json) {
                calls.add("login " + json);
            }

            public void onloginFailed(int code) {
                calls.add("failed");
            }

            public void onLoginCancel() {
                calls.add("cancel");
            }
        };
        TSYSDK.getInstance().bindLogoutListener(msg -> calls.add("logout " + msg));
        return server;
    }

    public static String name() {
        // 100000 plus a draw from 0 to 899999 always gives six digits, from u100000 to u999999.
        return "u" + (100000 + random.nextInt(900000));
    }

    public static String mobile() {
        // "139" followed by 10000000..99999999 gives an eleven-digit mobile.
        return "139" + (10000000 + random.nextInt(90000000));
    }

    public static LoginActivity openLogin(boolean isLogout) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent.putExtra("isLogout", isLogout)).setup().get();
    }

    /** Opens the screen that the activity started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent or one aimed at another screen fails with both names in the message
        // instead of building the wrong screen.
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the main looper while the stand-in answers on its own threads, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds with a 20 ms sleep each, so the wait lasts about 10 s plus looper
        // work before it gives up.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The last toast and the recorded calls go into the message to show where the flow
        // stopped.
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast() + ", calls " + calls);
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void seconds(int n) {
        // Advances the main looper clock by n seconds, which runs the delayed tasks that fall due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the test
        // reads the screen.
        idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void clickInDialog(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }
}
