/*
 * Tests resetting a password from the login screen for a mobile shared by two accounts. The voice
 * code is requested and a five-character password is refused. The first valid submit reveals the
 * user-name field, and the second changes only the named account.
 */
package com.fenrero.sdk.ui.login;

import android.view.View;

import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;
import stub.server.TsyState;

import static com.fenrero.sdk.ui.login.TsyScreens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    @Test
    public void resetsThePasswordAskingForTheUserNameWhenTheMobileHasSeveral() {
        StubServer server = start();
        String mobile = mobile();
        TsyState.Account first = server.tsy.create(name(), "old111", mobile);
        TsyState.Account second = server.tsy.create(name(), "old222", mobile);
        LoginActivity login = openLogin(true);
        click(login, R.id.findPwd_text);
        FindPasswordActivity f = follow(login, FindPasswordActivity.class);

        type(f, R.id.mobile_edit, mobile);
        click(f, R.id.get_yuyin_code_btn);
        waitForToast("语音验证码已发送");
        // Requesting the voice code also disables the SMS code button.
        assertFalse(f.findViewById(R.id.msg_verify_text).isEnabled());
        type(f, R.id.verify_code_edit, server.tsy.code("pwd:" + mobile));
        // Five characters is one short of the six-character minimum named in the toast.
        type(f, R.id.passWord_edit, "12345");
        click(f, R.id.complete_btn);
        assertEquals("密码长度需大于等于6位", ShadowToast.getTextOfLatestToast());

        type(f, R.id.passWord_edit, "newpwd1");
        type(f, R.id.passWord_again_edit, "newpwd1");
        // The user-name row stays hidden until the server reports several accounts for the number.
        assertEquals(View.GONE, f.findViewById(R.id.user_layout).getVisibility());
        click(f, R.id.complete_btn);
        waitFor(() -> f.findViewById(R.id.user_layout).getVisibility() == View.VISIBLE);
        assertEquals("该手机号绑定了多个账号，请输入用户名", ShadowToast.getTextOfLatestToast());

        type(f, R.id.user_edit, second.username);
        click(f, R.id.complete_btn);
        waitFor(f::isFinishing);
        assertEquals("newpwd1", second.password);
        // The other account sharing the mobile keeps its old password.
        assertEquals("old111", first.password);
    }
}
