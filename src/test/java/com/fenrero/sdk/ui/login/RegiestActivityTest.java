/*
 * Drives the register screen end to end against the stub server. It reaches the screen through the
 * for-result intent the login screen starts, then rejects a mobile an existing account already
 * holds. It sends a voice code, walks through each local form check and a wrong code, and
 * registers with the code the server stores. It then checks the new account, the token param, the
 * login report, the saved preferences and the result that makes the login screen finish.
 */
package com.fenrero.sdk.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrero.sdk.network.TRequest;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.server.StubServer;
import stub.server.TsyState;

import static com.fenrero.sdk.ui.login.TsyScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegiestActivityTest {

    /**
     * Fills the code field and both password fields, taps register, and waits until the error line
     * shows the expected text. Each call overwrites the previous input, so the checks chain on one
     * screen.
     */
    private void register(RegiestActivity r, String code, String password, String expected) {
        type(r, R.id.verify_code_edit, code);
        type(r, R.id.pwd_edit, password);
        type(r, R.id.pwd_again_edit, password);
        click(r, R.id.regiest_btn);
        waitFor(() -> expected.equals(text(r, R.id.error_txt)));
    }

    @Test
    public void registersWithACodeThenReturnsToLogin() {
        StubServer server = start();
        TsyState.Account taken = server.tsy.create(name(), "secret1", mobile());
        LoginActivity login = openLogin(true);
        click(login, R.id.regiest_text);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2016, asked.requestCode);
        RegiestActivity r = Robolectric.buildActivity(RegiestActivity.class, asked.intent).setup().get();

        type(r, R.id.mobile_edit, taken.mobile);
        click(r, R.id.msg_verify_text);
        waitFor(() -> "该手机号已被注册".equals(text(r, R.id.error_txt)));
        String mobile = mobile();
        type(r, R.id.mobile_edit, mobile);
        click(r, R.id.get_yuyin_code_btn);
        waitForToast("语音验证码已发送");
        // Both send buttons stay disabled once a code has gone out.
        assertFalse(r.findViewById(R.id.msg_verify_text).isEnabled());
        assertFalse(r.findViewById(R.id.get_yuyin_code_btn).isEnabled());

        register(r, "", "secret1", "请录入验证码");
        register(r, "1", "", "请录入密码");
        register(r, "1", "12345", "密码长度需大于等于6位");
        register(r, "1", "密码abcdef", "密码不能含有汉字！");
        register(r, "1", "secret1", "验证码错误");
        // None of the rejected attempts may have created an account for the new mobile.
        assertTrue(server.tsy.accounts.values().stream().noneMatch(a -> mobile.equals(a.mobile)));

        // The server keys the register code by "reg:" plus the mobile. Typing it over the wrong
        // code and tapping again finishes the screen.
        type(r, R.id.verify_code_edit, server.tsy.code("reg:" + mobile));
        click(r, R.id.regiest_btn);
        waitFor(r::isFinishing);
        TsyState.Account acc = server.tsy.byLogin(mobile);
        assertEquals("secret1", acc.password);
        assertEquals(acc.token, TRequest.getParamsValueByKey("token"));
        assertEquals("login {\"userId\":\"" + acc.gameuserid + "\",\"token\":\"" + acc.token + "\"}", calls.get(0));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(r);
        assertEquals(mobile, sp.getString("user_name", ""));
        assertEquals("1", sp.getString("user_login_type", ""));

        Intent result = shadowOf(r).getResultIntent();
        assertEquals(2017, shadowOf(r).getResultCode());
        // Robolectric does not pass results between separately built activities, so the test
        // delivers this one by hand.
        shadowOf(login).receiveResult(asked.intent, 2017, result);
        assertTrue(login.isFinishing());
    }
}
