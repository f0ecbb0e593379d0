/*
 * Opens each withdraw screen with no login and checks the text in its title bar; title builds and
 * sets up the screen, then reads that view.
 */
package com.fenrero.sdk.ui.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TakeScreensTest {

    /**
     * Each call builds a new activity, so the three screens are checked apart from one another.
     */
    private static String title(Class<? extends Activity> screen) {
        return ((TextView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void withdrawScreensOpenWithTheirTitles() {
        assertEquals("提现", title(TakeActivity.class));
        assertEquals("提现账户管理", title(TakeAccountManagerActivity.class));
        assertEquals("提现明细", title(TakeHistoryActivity.class));
    }
}
