package com.fenrero.sdk.ui.membercenter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYSDK;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.TsyState;

/** Shared by the member-center tests: a signed-in account on the stand-in server, and waiting for its replies. */
public final class MemberTests {

    private static final Random random = new Random();

    /** A new account, signed in as a login leaves it: the token common param and USER_SIGN set. */
    public static TsyState.Account login(boolean withMobile) {
        StubServer s = StubServer.start();
        // When withMobile is false, the account is created with an empty mobile.
        TsyState.Account a = s.tsy.create("mc" + random.nextInt(1 << 30), "secret1", withMobile ? mobile() : "");
        s.tsy.signIn(a);
        TRequest.putParam(Constants.TOKEN, a.token);
        TSYSDK.USER_SIGN = a.userSign;
        return a;
    }

    public static String mobile() {
        // "13" followed by nine digits, 100000000 to 999999999, giving an 11-digit number.
        return "13" + (100000000 + random.nextInt(900000000));
    }

    public static String code(String key) {
        return StubServer.start().tsy.code(key);
    }

    public static void await(BooleanSupplier done) {
        // A 15 s deadline in real time. The condition is checked after each idle, so it is always
        // tried at least once.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the action and returns the text of the toast it leads to, once the reply is in. */
    public static String toastAfter(Runnable action) {
        // Counts toasts instead of comparing text, so a repeat of the same message still counts as
        // the new reply.
        final int before = ShadowToast.shownToastCount();
        action.run();
        await(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        // Goes through the decor view so both overloads share one lookup.
        return text(a.getWindow().getDecorView(), id);
    }

    public static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Unlike the login helper, this does not idle the looper. await or toastAfter has to run it.
     */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps a view of the dialog shown last. */
    public static void clickDialog(int id) {
        // Returns the last dialog shown, even if it was dismissed.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
