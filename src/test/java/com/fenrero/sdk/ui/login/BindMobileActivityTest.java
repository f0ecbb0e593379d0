/*
 * Tests binding a mobile number for a signed-in account. Sending the SMS code disables the
 * voice-code button, and an empty or wrong code is refused. The correct code finishes with
 * RESULT_CODE, returns the number as new_bind_mobile and stores it on the StubServer account.
 */
package com.fenrero.sdk.ui.login;

import com.fenrero.sdk.network.TRequest;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.TsyState;

import static com.fenrero.sdk.ui.login.TsyScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    @Test
    public void bindsTheMobileAndReturnsTheNumber() {
        StubServer server = start();
        TsyState.Account acc = server.tsy.create(name(), "secret1", "");
        server.tsy.signIn(acc);
        // The token common parameter ties the requests to the signed-in account.
        TRequest.putParam("token", acc.token);
        String mobile = mobile();
        BindMobileActivity b = Robolectric.buildActivity(BindMobileActivity.class).setup().get();

        type(b, R.id.mobile_edit, mobile);
        click(b, R.id.msg_verify_text);
        waitForToast("短信验证码已发送");
        assertFalse(b.findViewById(R.id.get_yuyin_code_btn).isEnabled());
        click(b, R.id.complete_btn);
        assertEquals("请录入验证码", ShadowToast.getTextOfLatestToast());
        type(b, R.id.verify_code_edit, "1");
        click(b, R.id.complete_btn);
        waitForToast("验证码错误");

        // Reads the code StubServer issued for this number.
        type(b, R.id.verify_code_edit, server.tsy.code("7:" + mobile));
        click(b, R.id.complete_btn);
        waitFor(b::isFinishing);
        assertEquals(BindMobileActivity.RESULT_CODE, shadowOf(b).getResultCode());
        assertEquals(mobile, shadowOf(b).getResultIntent().getStringExtra("new_bind_mobile"));
        // The account on the server side now holds the number too.
        assertEquals(mobile, acc.mobile);
    }
}
