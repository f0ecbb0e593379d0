/*
 * Checks CouponListActivity in two modes. Launched from the member center, it only lists coupons:
 * the checkbox and the clear button are hidden, and a row click does not finish it. Launched for
 * an order, with a total_fee and a chosen coupon, reuseRow binds a row view again for another
 * position, in portrait and in landscape, and checks that this picks nothing.
 */
package com.fenrero.sdk.ui.pay.coupon;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static com.fenrero.sdk.ui.membercenter.MemberTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrero.sdk.ui.pay.coupon.entity.Coupon;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.TsyPayRoutes;
import stub.server.TsyState;

@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {

    @Test
    public void memberCenterListsCouponsWithoutPicking() {
        TsyState.Account a = login(false);
        // A coupon made with "8.5" shows as "8.5折券".
        TsyPayRoutes.addCoupon(a, "1", "8.5", "");
        Activity center = Robolectric.buildActivity(Activity.class).setup().get();
        CouponListActivity.launch(center, true, "");
        CouponListActivity c = Robolectric.buildActivity(CouponListActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = c.findViewById(R.id.coupon_list);
        await(() -> list.getAdapter().getCount() == 1);
        View cell = list.getAdapter().getView(0, null, list);
        assertEquals("8.5折券", text(cell, R.id.name));
        assertEquals(View.GONE, cell.findViewById(R.id.checkBox).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.clear_btn).getVisibility());
        cell.findViewById(R.id.layout).performClick();
        assertEquals(false, c.isFinishing());
    }

    /** Four coupons, the chosen one shown in a reused row: one column, then two (chosen on the right). */
    @Test
    public void aReusedRowShowingTheChosenCouponPicksNone() {
        TsyState.Account a = login(false);
        String[] ids = new String[4];
        for (int i = 0; i < 4; i++) {
            // addCoupon returns each coupon's id, so the one passed as chosen can be named.
            ids[i] = TsyPayRoutes.addCoupon(a, "0", String.valueOf(i + 1), "");
        }
        // In one column, row 1 holds ids[1]; in landscape, with two per row, row 1 holds ids[2]
        // and ids[3], so the chosen coupon is the right one.
        reuseRow(ids[1]);
        RuntimeEnvironment.setQualifiers("+land");
        reuseRow(ids[3]);
    }

    private static void reuseRow(String chosen) {
        Coupon coupon = new Coupon();
        coupon.id = chosen;
        // The chosen Coupon has only its id set; the list must match it against the served coupons
        // by that id.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CouponListActivity.class)
                .putExtra("total_fee", "100").putExtra("coupon", coupon);
        CouponListActivity c = Robolectric.buildActivity(CouponListActivity.class, i).setup().get();
        ListView list = c.findViewById(R.id.coupon_list);
        await(() -> list.getAdapter().getCount() > 1);
        // The view for row 0 is passed as the convertView for row 1, so the adapter rebinds a row
        // that showed other coupons. The activity must not finish, which means binding alone picks
        // no coupon.
        list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(false, c.isFinishing());
    }
}
