/*
 * Robolectric tests that host each member-center fragment in a live TSYMainActivity after a
 * stub-server login, then drive it through clicks and typed text and check toasts, views and the
 * stub account. host builds and resumes the activity, adds the fragment, makes it visible and
 * keeps its root view in v. type and tap only look up ids inside v, so host must run first in
 * every test. The TsyState.Account returned by login is changed by the stub server, so assertions
 * read the stored results back from it.
 */
package com.fenrero.sdk.ui.membercenter.fragment;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static com.fenrero.sdk.ui.membercenter.MemberTests.clickDialog;
import static com.fenrero.sdk.ui.membercenter.MemberTests.code;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static com.fenrero.sdk.ui.membercenter.MemberTests.mobile;
import static com.fenrero.sdk.ui.membercenter.MemberTests.text;
import static com.fenrero.sdk.ui.membercenter.MemberTests.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.BindMobileActivity;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.ui.membercenter.entity.MyGame;
import com.fenrero.sdk.ui.pay.RechargeActivity;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;
import stub.server.TsyPayRoutes;
import stub.server.TsyState;

/** The five fragments, hosted in the member center as a ViewPager would: added, then made visible. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    /**
     * Kept so a test can drive the activity's lifecycle after hosting, as the mobile-change test
     * does with pause, stop, start and resume.
     */
    private ActivityController<TSYMainActivity> c;
    private TSYMainActivity m;
    /**
     * Root view of the hosted fragment; it is null until host runs, and every id lookup in these
     * tests goes through it.
     */
    private View v;

    /**
     * Hosts f the way a ViewPager would, in this order: activity set up, user loaded, fragment
     * added and run, then marked visible.
     */
    private void host(final TsyState.Account a, Fragment f) {
        c = Robolectric.buildActivity(TSYMainActivity.class).setup();
        m = c.get();
        // The fragment is added only once the activity's user is the logged-in account, so views
        // built from m.user show that account and not an earlier one.
        await(() -> a.username.equals(m.user.username));
        m.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // commit only schedules the transaction; running the pending ones here makes getView below
        // return the created view rather than null.
        m.getSupportFragmentManager().executePendingTransactions();
        // Visibility is set after the add, matching a ViewPager, which shows a page only after it
        // is attached.
        f.setUserVisibleHint(true);
        v = f.getView();
    }

    private void type(int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    /**
     * Returns the text of the toast raised by the click, so a test can tell a local refusal from a
     * server answer by its message.
     */
    private String tap(final int id) {
        return toastAfter(() -> v.findViewById(id).performClick());
    }

    @Test
    public void profileEditsInfoAndPassword() {
        // login(true) gives an account that has a mobile, which is why the bind button is expected
        // to be hidden.
        TsyState.Account a = login(true);
        host(a, new ProfileFragment());
        assertEquals("手机:" + a.mobile, text(v, R.id.user_mobile_txt));
        assertEquals(View.GONE, v.findViewById(R.id.bind_mobile_btn).getVisibility());
        v.findViewById(R.id.change_userinfo_layout).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.edit_userinfo_layout).getVisibility());
        // With no sex chosen, the form is refused with a toast and nothing is saved; checking
        // male_rb then makes the stub store sex 1.
        assertEquals("请选择性别!", tap(R.id.edit_userinfo_btn));
        ((RadioButton) v.findViewById(R.id.male_rb)).setChecked(true);
        type(R.id.user_nickname_etxt, "阿强");
        assertEquals("修改成功!", tap(R.id.edit_userinfo_btn));
        assertEquals("阿强", m.user.nickname);
        assertEquals(1, a.sex);

        // Opening the password panel hides the user-info panel, so only one edit panel is open at
        // a time.
        v.findViewById(R.id.change_pwd_layout).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.edit_userinfo_layout).getVisibility());
        assertEquals("短信验证码已发送", tap(R.id.pwd_verify_txt));
        // The code is read from the stub under a key built from a prefix and the number the SMS
        // went to, so it matches the request just sent.
        type(R.id.pwd_verify_code_etxt, code("2:" + a.mobile));
        // A verified code without a new password is still refused; the password is stored on the
        // stub account only on the second submit.
        assertEquals("请输入新密码!", tap(R.id.edit_pwd_btn));
        type(R.id.new_pwd_etxt, "newpass2");
        assertEquals("修改成功!", tap(R.id.edit_pwd_btn));
        assertEquals("newpass2", a.password);
    }

    @Test
    public void profileChangesMobileInTwoSteps() {
        TsyState.Account a = login(true);
        String old = a.mobile, fresh = mobile();
        host(a, new ProfileFragment());
        v.findViewById(R.id.change_phone_layout).performClick();
        // The first step verifies the current number, which the field shows prefilled; the same
        // field is then reused for the new number.
        assertEquals(old, text(v, R.id.old_phone_etxt));
        assertEquals("短信验证码已发送", tap(R.id.phone_verify_txt));
        type(R.id.phone_verify_code_etxt, code("5:" + old));
        v.findViewById(R.id.edit_phone_btn).performClick();
        // Once the old number's code is accepted, the label changes to "修改", which marks the start
        // of the second step.
        await(() -> "修改".equals(text(v, R.id.edit_phone_txt)));
        type(R.id.old_phone_etxt, fresh);
        assertEquals("短信验证码已发送", tap(R.id.phone_verify_txt));
        Object shown = m.user;
        // A stop and resume makes the activity replace m.user with a new object; finishing the
        // second step afterwards checks that the fragment keeps its step across that reload.
        c.pause().stop().start().resume();
        await(() -> m.user != shown);
        type(R.id.phone_verify_code_etxt, code("4:" + fresh));
        assertEquals("修改成功!", tap(R.id.edit_phone_btn));
        assertEquals(fresh, a.mobile);
        assertEquals(fresh, m.user.mobile);
        // The new number is written to the stub account, to the activity's user and to the
        // bound-phone label.
        assertTrue(text(v, R.id.change_bind_phone_txt).contains(fresh));
    }

    @Test
    public void profileWithoutMobileBindsOneThenLogsOut() {
        TsyState.Account a = login(false);
        host(a, new ProfileFragment());
        // Without a mobile, asking to change the password opens no panel; a notice dialog comes up
        // instead and is cancelled.
        v.findViewById(R.id.change_pwd_layout).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.edit_pwd_layout).getVisibility());
        clickDialog(R.id.notice_cancel_btn);

        v.findViewById(R.id.bind_mobile_btn).performClick();
        Intent asked = shadowOf(m).getNextStartedActivity();
        // BindMobileActivity is built from the intent the fragment started, so it gets the same
        // extras the fragment passed.
        final BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, asked).setup().get();
        String fresh = mobile();
        ((TextView) bind.findViewById(R.id.mobile_edit)).setText(fresh);
        toastAfter(() -> bind.findViewById(R.id.msg_verify_text).performClick());
        ((TextView) bind.findViewById(R.id.verify_code_edit)).setText(code("7:" + fresh));
        bind.findViewById(R.id.complete_btn).performClick();
        await(bind::isFinishing);
        // Activities built separately are not linked in Robolectric, so the bind screen's result
        // is handed back to the member center by hand.
        shadowOf(m).receiveResult(asked, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // After binding, the label holds only the new number, without the "手机:" prefix it had in
        // the first test.
        assertEquals(fresh, text(v, R.id.user_mobile_txt));

        v.findViewById(R.id.logout_txt).performClick();
        // Logging out removes the token request parameter, starts LoginActivity and finishes the
        // member center.
        assertNull(TRequest.getParamsValueByKey("token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    @Test
    public void rechargeListsSpendThenRecharge() {
        TsyState.Account a = login(true);
        // One spend order of 6.00 and one recharge order of 30.00, so each list holds exactly one
        // row and its amount shows which list is on screen.
        TsyPayRoutes.addOrder(a, false, "0", "6.00");
        TsyPayRoutes.addOrder(a, true, "12", "30.00");
        host(a, new RechargeFragment());
        assertEquals("余额:0.00元", text(v, R.id.user_balance_txt));
        ListView list = (ListView) v.findViewById(R.id.pull_to_refresh_list_view);
        // The list carries header and footer views, so its adapter is a HeaderViewListAdapter;
        // unwrapping it counts only order rows.
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> rows.getCount() == 1);
        assertEquals("6.00元", text(rows.getView(0, null, list), R.id.money_txt));
        ((RadioButton) v.findViewById(R.id.recharge_detail_radio)).setChecked(true);
        // Checking the recharge radio reloads the same adapter with recharge orders, so the test
        // waits for both the count and the row's amount.
        await(() -> rows.getCount() == 1 && "30.00元".equals(text(rows.getView(0, null, list), R.id.money_txt)));

        v.findViewById(R.id.topay_btn).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeListLoadsMoreAgainAfterARefusal() {
        TsyState.Account a = login(true);
        // Ten orders fill a whole page, so the footer offers to load more.
        for (int i = 0; i < 10; i++) {
            TsyPayRoutes.addOrder(a, false, "0", "6.00");
        }
        host(a, new RechargeFragment());
        await(() -> v.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE);
        // Signing the account in again on the stub server makes the token the app holds stale, so
        // the next page request is refused with the expired-login toast.
        StubServer.start().tsy.signIn(a);
        assertEquals("登录已失效，请重新登录", tap(R.id.xlistview_footer_content));
        // After the refusal the footer hint goes back to "加载更多", so the user can try to load more
        // again.
        assertEquals("加载更多", text(v, R.id.xlistview_footer_hint_textview));
    }

    @Test
    public void myGamesListAndQuit() {
        TsyState.Account a = login(true);
        host(a, new MyGameFragment());
        ListView list = (ListView) v.findViewById(R.id.pull_to_refresh_list_view);
        final ListAdapter games = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> games.getCount() == 1);
        // The quit rule text comes from the stub and must mention its 10% figure.
        assertTrue(text(v, R.id.exit_rule).contains("10%"));
        games.getView(0, null, list).findViewById(R.id.exit_game).performClick();
        clickDialog(R.id.notice_confirm_btn);
        // Quitting and confirming the dialog updates the adapter's own MyGame item in place, and
        // the stub account records the quit.
        await(() -> "1".equals(((MyGame) games.getItem(0)).is_quit_game));
        assertTrue(a.quitGame);
    }

    @Test
    public void moreListsColumnsAndOpensOne() {
        TsyState.Account a = login(true);
        host(a, new MoreFragment());
        final GridView grid = (GridView) v.findViewById(R.id.more_gv);
        // The stub serves three columns; the cell at position 1 opens its page in the fragment's
        // WebView.
        await(() -> grid.getCount() == 3);
        // The cell from getView is not attached to the grid, so this click only reaches the
        // listener the adapter put on the cell.
        grid.getAdapter().getView(1, null, grid).performClick();
        WebView web = (WebView) v.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/sdk/user/columns/mall"));
    }

    @Test
    public void feedbackShowsTheHelpPageOfTheApp() {
        TsyState.Account a = login(true);
        host(a, new FeedBackFragment());
        // The feedback page is the feedback URL followed by the suffix the fragment appends,
        // loaded as the fragment is hosted.
        assertEquals(URLConstants.URL_FEEDBACK + "1001", shadowOf((WebView) v.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
