/*
 * Robolectric tests of shared screen behaviour, driven through the TsyScreens helpers and their
 * calls log. The first checks that the close icon in the login title ends the activity with a
 * single cancel entry. The second checks that a rejected token during an SMS request shows the
 * session-expired notice. Confirming that notice clears the token and user sign, reports a logout
 * and reopens LoginActivity marked isLogout.
 */
package com.fenrero.sdk.base;

import android.app.Dialog;
import android.content.Intent;

import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.BindMobileActivity;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.TSYSDK;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.fenrero.sdk.ui.login.TsyScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void titleCloseCancelsTheLogin() {
        start();
        LoginActivity a = openLogin(true);
        assertEquals("淘手游账号登录", text(a, R.id.title_text));
        click(a, R.id.title_icon_right);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("cancel"), calls);
    }

    @Test
    public void anExpiredSessionLogsOutToLogin() {
        start();
        // The notice asserted below depends on this token being rejected when the SMS code is
        // requested.
        TRequest.putParam("token", "expired");
        TSYSDK.USER_SIGN = "sign";
        BindMobileActivity b = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        type(b, R.id.mobile_edit, mobile());
        click(b, R.id.msg_verify_text);
        // Waiting for the confirm button as well keeps a dialog without it from ending the wait.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.notice_confirm_btn) != null);
        Dialog notice = dialog();
        assertEquals("登录已失效，请重新登录", dialogText(notice, R.id.notice_msg));
        clickInDialog(notice, R.id.notice_confirm_btn);

        assertTrue(b.isFinishing());
        assertNull(TRequest.getParamsValueByKey("token"));
        assertEquals("", TSYSDK.USER_SIGN);
        assertEquals(Arrays.asList("logout {\"state\":\"0\",\"msg\":\"退出成功\"}"), calls);
        Intent next = shadowOf(b).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLogout", false));
    }

    /**
     * Because of the cast, the id must name a TextView inside the dialog.
     */
    private static String dialogText(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }
}
