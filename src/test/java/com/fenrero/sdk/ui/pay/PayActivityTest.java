/*
 * Drives PayActivity for a 30-unit order launched from a plain host activity, paid from
 * stub-account balances, coupons or H5 pay pages. Before each test, listen logs in and puts a
 * listener on the SDK singleton that records what the game would hear: the success JSON or
 * "cancel". unbind removes that listener after the test. open launches the order and waits for the
 * server figures. pay confirms a balance payment and expects one success callback. The H5 cases go
 * through PayTests.page and leave, which open the started pay page and return its result.
 */
package com.fenrero.sdk.ui.pay;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static com.fenrero.sdk.ui.membercenter.MemberTests.click;
import static com.fenrero.sdk.ui.membercenter.MemberTests.clickDialog;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static com.fenrero.sdk.ui.membercenter.MemberTests.text;
import static com.fenrero.sdk.ui.pay.PayTests.leave;
import static com.fenrero.sdk.ui.pay.PayTests.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.pay.coupon.CouponListActivity;
import com.fenrero.sdk.util.TSYSDK;
import com.mrtg.yunyu.tsy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;
import stub.server.TsyPayRoutes;
import stub.server.TsyState;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /** What the game hears: the success JSON, or "cancel". */
    private final List<String> heard = new ArrayList<>();
    private TsyState.Account a;

    @Before
    public void listen() {
        // Fields of the account are set by each test before open, so the pay screen reads them
        // when it loads.
        a = login(false);
        TSYSDK.getInstance().onPayListener = new TSYInterface.OnPayListener() {
            @Override public void onPaySuccess(String json) { heard.add(json); }
            @Override public void onPayCancel() { heard.add("cancel"); }
        };
    }

    @After
    public void unbind() {
        // The listener lives on a singleton that outlasts this test instance, so it is removed to
        // keep later tests from adding to this list.
        TSYSDK.getInstance().onPayListener = null;
    }

    /** Opens a 30 yuan order as the channel does and waits for the balances and the amount due. */
    private PayActivity open() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PayActivity.launch(game, "3", "30", "元宝", "300", "{\"role\":\"1\"}", "30");
        PayActivity p = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Waits for a decimal point in the amount due, taken as the sign that the server figures
        // have arrived; the unformatted "￥30", as seen after clearing a coupon, has none.
        await(() -> text(p, R.id.daizhifu_amount).contains("."));
        return p;
    }

    private void pay(PayActivity p, int button) {
        click(p, button);
        clickDialog(R.id.notice_confirm_btn);
        await(() -> !heard.isEmpty());
        // A success reports the launch amount 30 with state "0"; this must be the first thing
        // heard, and the pay screen finishes.
        assertEquals("{\"amount\":\"30\",\"state\":\"0\"}", heard.get(0));
        assertTrue(p.isFinishing());
    }

    @Test
    public void paysFromBalanceAfterConfirm() {
        // A balance of 100.00 covers 30, and paying leaves 100.00 - 30 = 70.00 on the stub
        // account.
        a.balance = "100.00";
        PayActivity p = open();
        assertEquals("100.00", text(p, R.id.tsy_gold));
        // the coin (0.00) is short: its button is off
        assertFalse(p.findViewById(R.id.pywpay_btn).isEnabled());
        assertEquals(View.VISIBLE, p.findViewById(R.id.pyw_amount_buzu).getVisibility());
        click(p, R.id.pywpay_btn);
        // A click on the disabled coin button opens no confirm dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        pay(p, R.id.tsypay_btn);
        assertEquals("70.00", a.balance);
    }

    @Test
    public void paysFromCoinAfterConfirm() {
        // Only the coin covers the order here: 50.00 - 30 = 20.00 is left, and the balance button
        // is disabled.
        a.coin = "50.00";
        PayActivity p = open();
        assertFalse(p.findViewById(R.id.tsypay_btn).isEnabled());
        assertEquals(View.VISIBLE, p.findViewById(R.id.amount_buzu).getVisibility());
        pay(p, R.id.pywpay_btn);
        assertEquals("20.00", a.coin);
    }

    @Test
    public void couponChangesAmountDueAndClearingRestoresIt() {
        a.show_coupon = 1;
        TsyPayRoutes.addCoupon(a, "0", "5", "20");
        // With a ratio of 90, the amount due is 30 × 0.9 = 27.00, shown as "9.0折".
        TsyPayRoutes.discountratio = 90;
        try {
            PayActivity p = open();
            assertEquals("￥27.00", text(p, R.id.daizhifu_amount));
            assertEquals("9.0折", text(p, R.id.discount_amount));
            click(p, R.id.coupon_layout);
            Intent i = shadowOf(p).getNextStartedActivity();
            CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class, i).setup().get();
            ListView lv = list.findViewById(R.id.coupon_list);
            await(() -> lv.getAdapter().getCount() == 1);
            lv.getAdapter().getView(0, null, lv).findViewById(R.id.layout).performClick();
            shadowOf(p).receiveResult(i, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            // The coupon takes 5 off the discounted amount: 27.00 - 5 = 22.00, not (30 - 5) × 0.9
            // = 22.50.
            await(() -> "￥22.00".equals(text(p, R.id.daizhifu_amount)));
            assertEquals("-￥5.00", text(p, R.id.coupon_amount));

            // A second list built from the same intent clears the choice; its result resets the
            // amount due to the launch amount and the coupon label to "未选择".
            list = Robolectric.buildActivity(CouponListActivity.class, i).setup().get();
            click(list, R.id.clear_btn);
            shadowOf(p).receiveResult(i, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            assertEquals("￥30", text(p, R.id.daizhifu_amount));
            assertEquals("未选择", text(p, R.id.coupon_amount));
        } finally {
            // discountratio is static stub state shared with later tests, so it is reset to 100
            // even when an assertion fails.
            TsyPayRoutes.discountratio = 100;
        }
    }

    @Test
    public void alipayLeftUnpaidCancelsTheOrder() {
        // The stub leaves this order unpaid, so the game hears "cancel".
        click(open(), R.id.alipay_btn);
        await(() -> !heard.isEmpty());
        assertEquals("cancel", heard.get(0));
    }

    @Test
    public void finishedPayPageConfirmsPaidOrder() throws Exception {
        PayActivity p = open();
        click(p, R.id.wechatpay_btn);
        Activity page = page(p);
        // the cashier takes the money: a test's own call
        assertTrue(TsyPayRoutes.markPaid(page.getIntent().getStringExtra("bizno")));
        leave(p, page, true);
        await(() -> !heard.isEmpty());
        assertEquals("{\"amount\":\"30\",\"state\":\"0\"}", heard.get(0));
    }

    @Test
    public void finishedPayPageOfUnpaidOrderFails() throws Exception {
        PayActivity p = open();
        click(p, R.id.tencent_btn);
        // Tapping "完成" on a page whose order was never paid still ends in "cancel".
        leave(p, page(p), true);
        await(() -> !heard.isEmpty());
        assertEquals("cancel", heard.get(0));
    }

    @Test
    public void leftPayPageCancelsTheOrder() throws Exception {
        PayActivity p = open();
        click(p, R.id.union_btn);
        leave(p, page(p), false);
        await(() -> !heard.isEmpty());
        assertEquals("cancel", heard.get(0));
    }

    @Test
    public void forcedRealNameNoticeLeadsToCertification() {
        // With hasCert "0" and isForce "1", loading shows a notice with no cancel button, and
        // confirming it starts HtmlActivity at the certification URL.
        a.hasCert = "0";
        a.isForce = "1";
        PayActivity p = open();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notice_msg) != null);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.notice_cancel_btn).getVisibility());
        clickDialog(R.id.notice_confirm_btn);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(URLConstants.URL_H5_MY_CRET, i.getStringExtra("url"));
    }

    @Test
    public void refusedOrderOpensItsJumpUrl() {
        // With only hasCert "0", the order request is refused, and the app opens the jump URL the
        // stub returns in an HtmlActivity; no callback reaches the game.
        a.hasCert = "0";
        PayActivity p = open();
        click(p, R.id.alipay_btn);
        await(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(StubServer.start().base() + "/9/usercenter/usercert", i.getStringExtra("url"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void lostSessionGoesToLoginAndCloseCancels() {
        PayActivity p = open();
        // Removing the token makes the next pay click start LoginActivity; closing the screen then
        // reports exactly one "cancel" and finishes it.
        TRequest.removeParam(Constants.TOKEN);
        click(p, R.id.alipay_btn);
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        click(p, R.id.title_icon_right);
        assertEquals("[cancel]", heard.toString());
        assertTrue(p.isFinishing());
    }
}
