/*
 * Checks the pull-to-refresh list end to end. A real activity hosts an XListView with two rows,
 * and a listener records each callback in order. A long downward drag must trigger refresh, and
 * footer taps must trigger load-more only after pull-load is enabled, and only once until
 * stopLoadMore resets the hint text.
 */
package com.fenrero.sdk.view.xListView;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrero.sdk.util.TSYResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    @Test
    public void pullingTheHeaderRefreshesAndTappingTheFooterLoadsMore() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        XListView lv = new XListView(act);
        lv.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        // The list must be in the activity's content before its footer views can be found through
        // act.findViewById.
        act.setContentView(lv);
        List<String> calls = new ArrayList<>();
        lv.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });

        // A 390-pixel downward pull from y 10 to 400, released in place, must produce exactly one
        // refresh call.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400, 0));
        assertEquals("[refresh]", calls.toString());
        lv.stopRefresh();

        View footer = act.findViewById(TSYResourceUtil.getId(act, "xlistview_footer_content"));
        TextView hint = (TextView) act.findViewById(TSYResourceUtil.getId(act, "xlistview_footer_hint_textview"));
        // This tap comes while pull-load is still off, so calls stays at one entry.
        footer.performClick();
        lv.setPullLoadEnable(true);
        footer.performClick();
        // The repeat tap lands while loading is in progress, so calls gains a single "more".
        footer.performClick();
        assertEquals("[refresh, more]", calls.toString());
        assertEquals("正在加载...", hint.getText().toString());
        lv.stopLoadMore();
        assertEquals("加载更多", hint.getText().toString());
    }
}
