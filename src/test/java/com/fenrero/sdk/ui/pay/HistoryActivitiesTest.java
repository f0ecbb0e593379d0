/*
 * Both order-history screens page the same way, so each test calls pages with the screen class and
 * a flag that chooses recharge or spend orders. The stub holds twelve orders, which fill a first
 * page of ten, and loading more brings the last two. After that, a pull on the list reloads only
 * the first page.
 */
package com.fenrero.sdk.ui.pay;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static com.fenrero.sdk.ui.membercenter.MemberTests.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.fenrero.sdk.view.xListView.XListView;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.TsyPayRoutes;
import stub.server.TsyState;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivitiesTest {

    @Test
    public void rechargeHistoryPagesAndRefreshes() {
        pages(RechargeHisActivity.class, true);
    }

    @Test
    public void spendHistoryPagesAndRefreshes() {
        pages(SpendHisActivity.class, false);
    }

    /** 12 orders: a page of 10, "加载更多" brings the short last page and hides itself, a pull reloads page 1. */
    private static void pages(Class<? extends Activity> screen, boolean recharge) {
        TsyState.Account a = login(false);
        for (int i = 1; i <= 12; i++) {
            // The amounts are 1 to 12, and each order gets a different one, so the amount on a row
            // shows which order it is.
            TsyPayRoutes.addOrder(a, recharge, "12", String.valueOf(i));
        }
        Activity h = Robolectric.buildActivity(screen).setup().get();
        XListView list = h.findViewById(R.id.pull_to_refresh_list_view);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View more = h.findViewById(R.id.xlistview_footer_content);
        await(() -> rows.getCount() == 10);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        await(() -> rows.getCount() == 12);
        // The second page has only 2 of 10 rows, so the footer hides itself: 10 + 2 = 12, and
        // there is nothing more to load.
        assertEquals(View.GONE, more.getVisibility());

        TsyPayRoutes.addOrder(a, recharge, "12", "13");
        // Down, a 1000-pixel drag and up pull the list from its top to start a refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
        // The refresh replaces the rows instead of adding to them: the count drops from 12 to 10,
        // and the newest order, 13, comes first, shown as "13.00元".
        await(() -> rows.getCount() == 10 && "13.00元".equals(text(rows.getView(0, null, list), R.id.money_txt)));
        // Page one is full again, so the footer is shown once more.
        assertEquals(View.VISIBLE, more.getVisibility());
    }
}
