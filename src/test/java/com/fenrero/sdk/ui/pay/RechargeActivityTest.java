/*
 * Covers RechargeActivity after a login without a mobile: an empty amount, an order left unpaid,
 * and a pay page that ends through its "完成" link. The @Before method gives each test a new
 * activity, so no typed amount carries over.
 */
package com.fenrero.sdk.ui.pay;

import static com.fenrero.sdk.ui.membercenter.MemberTests.click;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static com.fenrero.sdk.ui.membercenter.MemberTests.toastAfter;
import static com.fenrero.sdk.ui.membercenter.MemberTests.type;
import static com.fenrero.sdk.ui.pay.PayTests.leave;
import static com.fenrero.sdk.ui.pay.PayTests.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mrtg.yunyu.tsy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private RechargeActivity r;

    @Before
    public void open() {
        login(false);
        r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
    }

    @Test
    public void emptyAmountIsRefused() {
        // The empty amount is refused by a toast before any pay page is started.
        assertEquals("请输入充值金额！", toastAfter(() -> click(r, R.id.union_img_button)));
        assertNull(shadowOf(r).peekNextStartedActivity());
    }

    @Test
    public void alipayLeftUnpaidReportsFailure() {
        type(r, R.id.price_edit, "50");
        // The stub leaves this order unpaid, and the screen reports it with the "支付失败" toast.
        assertEquals("支付失败", toastAfter(() -> click(r, R.id.ali_img_button)));
    }

    @Test
    public void unionPayPageReportsItsEnd() throws Exception {
        type(r, R.id.price_edit, "50");
        click(r, R.id.union_img_button);
        Activity page = page(r);
        // The union button opens UnionPayHtmlActivity. Handing its result back to the recharge
        // screen gives the "充值成功" toast, without marking the order paid first.
        assertEquals(UnionPayHtmlActivity.class, page.getClass());
        leave(r, page, true);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
    }
}
