/*
 * Tests the member-center home screen against a signed-in stub account. It checks the profile
 * header and the service grid, whose entries follow the profile. It checks the screens started by
 * each grid cell, settings option and the user name, the bind prompt for an account without a
 * mobile, and switching account. open waits until the profile's user name is shown, so every test
 * reads a loaded screen. Each test sets the field a first because that wait reads it.
 */
package com.fenrero.sdk.ui.membercenter;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static com.fenrero.sdk.ui.membercenter.MemberTests.click;
import static com.fenrero.sdk.ui.membercenter.MemberTests.clickDialog;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static com.fenrero.sdk.ui.membercenter.MemberTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.BindMobileActivity;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.entity.User;
import com.fenrero.sdk.ui.pay.RechargeActivity;
import com.fenrero.sdk.ui.pay.coupon.CouponListActivity;
import com.fenrero.sdk.util.TSYSDK;
import com.mrtg.yunyu.tsy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import stub.server.TsyState;

@RunWith(RobolectricTestRunner.class)
public class TSYMainActivityTest {

    /**
     * Assigned by each test before open, whose wait compares against its username.
     */
    private TsyState.Account a;

    @After
    public void unbind() {
        // The switch-account test binds a logout listener on the SDK singleton; clearing it keeps
        // it out of later tests.
        TSYSDK.getInstance().bindLogoutListener(null);
    }

    private ActivityController<TSYMainActivity> open() {
        final ActivityController<TSYMainActivity> c = Robolectric.buildActivity(TSYMainActivity.class).setup();
        await(() -> a.username.equals(text(c.get(), R.id.user_name)));
        return c;
    }

    /**
     * Builds a fresh cell view for the position and returns the visibility of its red dot.
     */
    private static int redDot(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.circle_red_img).getVisibility();
    }

    private static String started(TSYMainActivity m) {
        Intent in = shadowOf(m).getNextStartedActivity();
        // Class name plus the url extra, which gives "null" for a native screen without one, the
        // way the expected map spells it.
        return in.getComponent().getClassName() + " " + in.getStringExtra("url");
    }

    @Test
    public void showsProfileGridAndNewColumns() {
        a = login(true);
        a.balance = "12.50";
        a.show_coupon = 1;
        ActivityController<TSYMainActivity> c = open();
        TSYMainActivity m = c.get();
        assertEquals(a.mobile, text(m, R.id.user_mobile));
        assertEquals("12.50元", text(m, R.id.user_tsy_amount));
        final GridView grid = (GridView) m.findViewById(R.id.service_gridView);
        // With show_coupon at 1 the grid has eight cells; the last one shows its red dot once
        // loading completes, and the first shows none.
        assertEquals(8, grid.getCount());
        await(() -> redDot(grid, 7) == View.VISIBLE);
        assertEquals(View.GONE, redDot(grid, 0));

        // the grid follows the profile on every resume: no coupon entry any more
        a.show_coupon = 0;
        c.pause().resume();
        await(() -> grid.getCount() == 7);
    }

    @Test
    public void gridSettingsAndNameOpenTheirScreens() {
        a = login(true);
        a.show_coupon = 1;
        TSYMainActivity m = open().get();
        String html = HtmlActivity.class.getName() + " ";
        Map<String, String> want = new HashMap<>();
        want.put("1", RechargeActivity.class.getName() + " null");
        want.put("2", html + URLConstants.URL_H5_EXTRACTION);
        want.put("3", html + URLConstants.URL_H5_MY_GAME);
        want.put("4", html + URLConstants.URL_H5_MY_GIFT);
        want.put("5", CommonProblemActivity.class.getName() + " null");
        want.put("6", MoreActivity.class.getName() + " null");
        want.put("7", CouponListActivity.class.getName() + " null");
        want.put("8", html + URLConstants.URL_H5_MY_CRET);
        GridView grid = (GridView) m.findViewById(R.id.service_gridView);
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid item is a String array whose first element is the key looked up in want.
            String key = ((String[]) grid.getAdapter().getItem(i))[0];
            grid.performItemClick(null, i, i);
            // Keys 1 and 2 open a chooser dialog first, and tapping its option starts the screen.
            if ("1".equals(key)) {
                clickDialog(R.id.recharge_layout);
            } else if ("2".equals(key)) {
                clickDialog(R.id.take_layout);
            }
            // remove makes a key that appears twice fail the second time with null, and the empty
            // check afterwards catches keys that never appeared.
            assertEquals(key, want.remove(key), started(m));
        }
        assertTrue(want.isEmpty());

        int[] items = {R.id.modify_info_layout, R.id.modify_mobile_layout, R.id.modify_password_layout};
        Class<?>[] screens = {ModifyPersonalInfoActviity.class, ModifyMobileActivity.class, ModifyPasswordActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The settings menu is reopened from the left title icon for each option, and each
            // started screen gets the User extra with the account's mobile.
            click(m, R.id.title_icon_left);
            clickDialog(items[i]);
            Intent in = shadowOf(m).getNextStartedActivity();
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            assertEquals(a.mobile, ((User) in.getSerializableExtra("user")).mobile);
        }

        click(m, R.id.user_name);
        Intent in = shadowOf(m).getNextStartedActivity();
        assertEquals(ModifyUserNameActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(a.username, in.getStringExtra("userName"));
        assertEquals(a.mobile, in.getStringExtra("mobile"));
    }

    @Test
    public void unboundMobileIsAskedToBind() {
        a = login(false);
        TSYMainActivity m = open().get();
        assertEquals("未绑定手机号", text(m, R.id.user_mobile));
        click(m, R.id.title_icon_left);
        // Without a mobile, the password option asks for confirmation first and then leads to
        // binding a mobile.
        clickDialog(R.id.modify_password_layout);
        clickDialog(R.id.notice_confirm_btn);
        assertEquals(BindMobileActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchAccountLogsOut() {
        a = login(true);
        final String[] said = new String[1];
        TSYSDK.getInstance().bindLogoutListener(msg -> said[0] = msg);
        TSYMainActivity m = open().get();
        click(m, R.id.switch_account);
        // Switching clears the token param, reports the logout JSON to the listener, restarts
        // login with isLogout set, and finishes the screen.
        assertNull(TRequest.getParamsValueByKey("token"));
        assertEquals("{\"state\":\"0\",\"msg\":\"退出成功\"}", said[0]);
        Intent in = shadowOf(m).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
        assertTrue(in.getBooleanExtra("isLogout", false));
        assertTrue(m.isFinishing());
    }
}
