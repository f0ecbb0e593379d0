/*
 * Drives the floating-ball service under Robolectric. Each test creates FloatingView as a service,
 * reads its window layout params and chat-head view, feeds touch sequences through drag, advances
 * the main-looper clock so the ball can collapse, and then taps it. One test calls the
 * member-center login helper and saves a position first; it expects right docking and the member
 * center. The other removes the token; it expects a default height, left docking and the login
 * screen.
 */
package com.fenrero.sdk.view.floatView;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends DOWN at the start point, then MOVE and UP both at the end point, all at time 0, so the
     * view sees one straight move with no intermediate positions.
     */
    private static void drag(FloatingView f, int fromX, int fromY, int toX, int toY) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            boolean start = action == MotionEvent.ACTION_DOWN;
            f.chatHead.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, start ? fromX : toX, start ? fromY : toY, 0));
        }
    }

    private static int color(FloatingView f) {
        // Throws ClassCastException if the head's drawable is not a GradientDrawable; the colour
        // is read from its ColorStateList default.
        return ((GradientDrawable) f.chatHead.getDrawable()).getColor().getDefaultColor();
    }

    private static void after5s() {
        // Advances the paused main looper's clock by five seconds and runs every task that falls
        // due in that span, which lets a delayed collapse happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void ballAtSavedPlaceDocksRightCollapsesAndOpensMemberCenter() {
        login(true);
        // Both saved values are committed before the service is created, because the position is
        // checked right after create.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("FLOATING_LOCATION_X", 0)
                .putInt("FLOATING_LOCATION_y", 100).commit();
        final FloatingView f = Robolectric.buildService(FloatingView.class).create().get();
        assertEquals(0, f.params.x);
        assertEquals(100, f.params.y);
        // the new columns turn the ball red
        await(() -> color(f) == 0xffff4d4d);

        int width = ((WindowManager) f.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Worked example: the drag moves by (width - 40, 90) from the saved (0, 100). So y becomes
        // 190, while x, which the move alone would put at width - 40, ends pinned to the full
        // width.
        drag(f, 10, 110, width - 30, 200);
        assertEquals(width, f.params.x);
        assertEquals(190, f.params.y);
        assertEquals(width, PreferenceManager.getDefaultSharedPreferences(app).getInt("FLOATING_LOCATION_X", -1));
        // A drag must not count as a tap, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        after5s();
        assertEquals(R.drawable.tsy_sdk_floating_arrow_right, f.chatHead.getTag());
        // The first tap on a collapsed ball only expands it and restores its drawable and colour;
        // the second tap opens the activity.
        f.chatHead.performClick();
        assertEquals(R.drawable.tsy_sdk_floating, f.chatHead.getTag());
        assertEquals(0xffff4d4d, color(f));
        assertNull(shadowOf(app).getNextStartedActivity());
        f.chatHead.performClick();
        assertEquals(TSYMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTokenTheBallDocksLeftAndOpensLogin() {
        TRequest.removeParam("token");
        FloatingView f = Robolectric.buildService(FloatingView.class).create().get();
        // With no saved position the ball starts at two thirds of the screen height, e.g. 1280 on
        // a 1920-pixel-high display.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels * 2 / 3, f.params.y);
        drag(f, 100, 300, 60, 320);
        // The drag moves 40 pixels left and 20 down, and x ends docked at 0, the left edge.
        assertEquals(0, f.params.x);
        after5s();
        assertEquals(R.drawable.tsy_sdk_floating_arrow_left, f.chatHead.getTag());
        f.chatHead.performClick();
        f.chatHead.performClick();
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0xff32beff, color(f));
    }
}
