/*
 * Robolectric tests of LoginActivity against a StubServer account store, reading results from the
 * TsyScreens calls log, preferences, common parameters and started activities. They cover plain
 * login followed by the ad page, input checks, and failures counting up to the captcha. They also
 * cover four-second auto login from saved credentials, SMS verification of the mobile, quick
 * registration, and the real-name certification notice in its forced and optional forms.
 */
package com.fenrero.sdk.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.util.TSYSDK;
import com.mrtg.yunyu.tsy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;
import stub.server.TsyState;

import static com.fenrero.sdk.ui.login.TsyScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set by start before each test and used to create accounts and read issued codes.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = start();
    }

    /**
     * Fills both fields and presses login; the result arrives later, so callers wait on calls or
     * on finishing.
     */
    private void login(LoginActivity a, String name, String password) {
        type(a, R.id.userName_edit, name);
        type(a, R.id.passWord_edit, password);
        click(a, R.id.login_btn);
    }

    /**
     * Builds the calls entry for a successful login, using the account's gameuserid as userId
     * along with its token.
     */
    private String success(TsyState.Account acc) {
        return "login {\"userId\":\"" + acc.gameuserid + "\",\"token\":\"" + acc.token + "\"}";
    }

    @Test
    public void logsInThenShowsTheAdUntilClosed() {
        TsyState.Account acc = server.tsy.create(name(), "secret1", "");
        LoginActivity a = openLogin(true);
        login(a, acc.username, "secret1");
        waitFor(a::isFinishing);

        assertEquals(Arrays.asList(success(acc)), calls);
        // A successful login stores the token as a common request parameter and the user sign in
        // TSYSDK.
        assertEquals(acc.token, TRequest.getParamsValueByKey("token"));
        assertEquals(acc.userSign, TSYSDK.USER_SIGN);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
        // The user name and id are kept in default preferences for the next start.
        assertEquals(acc.username, sp.getString("user_name", ""));
        assertEquals(acc.gameuserid, sp.getString("userId", ""));

        AdActivity ad = follow(a, AdActivity.class);
        String url = shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl();
        // The ad URL starts with URL_AD_DIALOG plus "1&" and carries the login token.
        assertTrue(url, url.startsWith(URLConstants.URL_AD_DIALOG + "1&") && url.contains("token=" + acc.token));
        click(ad, R.id.title_icon_right);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void refusesEmptyFieldsAndWrongPasswordsThenAsksForTheCaptcha() {
        TsyState.Account acc = server.tsy.create(name(), "secret1", "");
        TsyState.Account unverified = server.tsy.create(name(), "secret2", "");
        unverified.needsSmsCheck = true;
        LoginActivity a = openLogin(true);
        // Empty user name and empty password are refused with toasts and add nothing to calls.
        click(a, R.id.login_btn);
        assertEquals("用户名/手机号不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.userName_edit, acc.username);
        click(a, R.id.login_btn);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

        login(a, unverified.username, "secret2");
        // A login that the server holds for SMS checking adds one failed entry and shows the
        // verify-on-website toast.
        waitFor(() -> calls.size() == 1);
        assertEquals("手机号未通过验证，请前往淘手游网站进行验证！", ShadowToast.getTextOfLatestToast());

        // i counts failures including the unverified one, so the loop waits for calls to reach 2,
        // 3 and 4, and checks before each wrong password that the captcha row is still hidden.
        for (int i = 2; i <= 4; i++) {
            assertEquals(View.GONE, a.findViewById(R.id.pic_verify_layout).getVisibility());
            login(a, acc.username, "wrong" + i);
            int n = i;
            waitFor(() -> calls.size() == n);
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        }
        ImageView captcha = (ImageView) a.findViewById(R.id.pic_verify_img);
        // After the fourth failure the captcha image is fetched and its row is shown; waiting for
        // a BitmapDrawable covers the asynchronous download.
        waitFor(() -> captcha.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pic_verify_layout).getVisibility());
        assertEquals(Arrays.asList("failed", "failed", "failed", "failed"), calls);

        // With the server's captcha code filled in, the right password succeeds as the fifth
        // entry.
        type(a, R.id.pic_verify_edit, server.tsy.code("captcha"));
        login(a, acc.username, "secret1");
        waitFor(a::isFinishing);
        assertEquals(success(acc), calls.get(4));
    }

    @Test
    public void logsInAfterFourSecondsFromTheSavedAccountOrElseTheCacheFile() {
        TsyState.Account acc = server.tsy.create(name(), "secret1", "");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the activity sees the saved credentials when it opens.
        sp.edit().putString("user_name", acc.username).putString("user_password", "secret1").commit();
        for (int round = 1; round <= 2; round++) {
            // With false, the screen fills in the saved name, shows a countdown and disables the
            // login button.
            LoginActivity a = openLogin(false);
            assertEquals(acc.username, text(a, R.id.userName_edit));
            assertTrue(text(a, R.id.login_txt).endsWith("秒后进入游戏"));
            assertFalse(a.findViewById(R.id.login_btn).isEnabled());
            // Advancing four seconds lets the countdown finish and the login start.
            seconds(4);
            waitFor(a::isFinishing);
            assertEquals(success(acc), calls.get(calls.size() - 1));
            // the login wrote the AES cache file: with the preferences gone, the next start reads it
            sp.edit().clear().commit();
        }
        // Exactly one success per round, the second coming after the preferences were cleared.
        assertEquals(2, calls.size());
        // No tsy_cache file is left in external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tsy_cache").exists());
    }

    @Test
    public void verifiesTheMobileWithAnSmsCodeWhenTheServerAsks() {
        TsyState.Account acc = server.tsy.create(name(), "secret1", mobile());
        acc.needsSmsCheck = true;
        LoginActivity a = openLogin(true);
        login(a, acc.username, "secret1");
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.verifyCode_text) != null);
        Dialog d = dialog();
        String shown = ((TextView) d.findViewById(R.id.mobile)).getText().toString();
        // The mask keeps the first three characters and everything from index 7 on, e.g.
        // 13812345678 shows as 138****5678.
        assertEquals(acc.mobile.substring(0, 3) + "****" + acc.mobile.substring(7), shown);
        // Nothing is reported to the caller while the SMS check is pending.
        assertTrue(calls.isEmpty());

        clickInDialog(d, R.id.complete_btn);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        clickInDialog(d, R.id.verifyCode_text);
        waitForToast("验证码已发送！");
        ((TextView) d.findViewById(R.id.verifyCode_edit)).setText(server.tsy.code("login:" + acc.mobile));
        clickInDialog(d, R.id.complete_btn);
        waitFor(a::isFinishing);
        assertEquals(Arrays.asList(success(acc)), calls);
        // Verifying the code clears the account's SMS requirement on the server.
        assertFalse(acc.needsSmsCheck);
    }

    @Test
    public void quickRegisterShowsTheNewAccountThenLogsIn() {
        LoginActivity a = openLogin(true);
        click(a, R.id.quick_regiest_btn);
        waitFor(() -> a.findViewById(R.id.quick_regiest_btn).getVisibility() == View.GONE);
        Dialog card = dialog();
        String name = ((TextView) card.findViewById(R.id.account_name)).getText().toString();
        TsyState.Account acc = server.tsy.accounts.get(name);
        // The card shows the generated name and password, matching the account StubServer created.
        assertEquals(acc.password, ((TextView) card.findViewById(R.id.account_pwd)).getText().toString());
        assertEquals(name, text(a, R.id.userName_edit));
        assertTrue(calls.isEmpty());

        // As with saved credentials, login starts automatically after four seconds.
        seconds(4);
        waitFor(a::isFinishing);
        // The account card is dismissed by the time the activity finishes.
        assertFalse(card.isShowing());
        assertEquals(Arrays.asList(success(acc)), calls);
        assertEquals(name, PreferenceManager.getDefaultSharedPreferences(a).getString("user_name", ""));
    }

    /** Logs in an account without real-name certification; answers the notice; returns the screens opened. */
    private List<String> certify(String isForce, int button) {
        TsyState.Account acc = server.tsy.create(name(), "secret1", "");
        acc.hasCert = "0";
        // isForce "1" hides the notice's cancel button, as asserted below.
        acc.isForce = isForce;
        LoginActivity a = openLogin(true);
        login(a, acc.username, "secret1");
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.notice_confirm_btn) != null);
        Dialog notice = dialog();
        assertEquals("1".equals(isForce) ? View.GONE : View.VISIBLE,
                notice.findViewById(R.id.notice_cancel_btn).getVisibility());
        clickInDialog(notice, button);
        assertTrue(a.isFinishing());
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity pops the most recent intent first, so inserting each at index 0
        // restores start order.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        List<String> opened = new ArrayList<>();
        for (Intent i : started) {
            // Strips the package, e.g. com.fenrero.sdk.ui.login.AdActivity becomes AdActivity.
            opened.add(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        // When certification opens, the second screen is HtmlActivity; its loaded URL and title
        // are checked and the title is added to the list.
        if (started.size() > 1) {
            HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, started.get(1)).setup().get();
            String url = shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals(URLConstants.URL_H5_MY_CRET + "?userSign=" + acc.userSign, url);
            opened.add(text(html, R.id.title_text));
        }
        return opened;
    }

    @Test
    public void opensCertificationWhenForcedOrChosen() throws Exception {
        List<String> certification = Arrays.asList("AdActivity", "HtmlActivity", "实名认证");
        // Forced and accepted notices both lead to the ad and then to the certification page
        // titled 实名认证.
        assertEquals(certification, certify("1", R.id.notice_confirm_btn));
        assertEquals(certification, certify("0", R.id.notice_confirm_btn));
        // Declining leaves only the ad screen.
        assertEquals(Arrays.asList("AdActivity"), certify("0", R.id.notice_cancel_btn));
        // a real-name reply that is an error, with no data, goes on as the certified path does
        LoginActivity a = openLogin(true);
        a.requestDidSuccess("realName", new JSONObject().put("errcode", "1").put("msg", "系统繁忙"));
        assertTrue(a.isFinishing());
    }
}
