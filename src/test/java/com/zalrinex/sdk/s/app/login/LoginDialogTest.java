/*
 * Walks the S SDK login dialog page by page against a StubServer started before each test. A fresh
 * Activity hosts each dialog, a shared Result records what the game would hear, and helpers reopen
 * the dialog, log in and wait for the callback. Tests cover registration, account login with the
 * saved-account list, phone login with SMS codes and the countdown, the saved-token page, visitor
 * accounts, password reset, an unreachable server and every back button. Account names and phone
 * numbers come from one counter, so each test gets fresh ones.
 */
package com.zalrinex.sdk.s.app.login;

import static com.zalrinex.sdk.SdkTestSupport.await;
import static com.zalrinex.sdk.SdkTestSupport.awaitToast;
import static com.zalrinex.sdk.SdkTestSupport.click;
import static com.zalrinex.sdk.SdkTestSupport.shows;
import static com.zalrinex.sdk.SdkTestSupport.str;
import static com.zalrinex.sdk.SdkTestSupport.type;
import static com.zalrinex.sdk.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrinex.sdk.SdkTestSupport.Result;
import com.zalrinex.sdk.s.core.api.ApiConfig;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import stub.server.SServerRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * Seeded from the clock modulo 100000000, so generated names and numbers differ between runs
     * as well as between calls.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private final Result result = new Result();
    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LoginDialog open() {
        // Cleared so that login's await waits for this dialog's own callback instead of seeing the
        // previous outcome.
        result.state = null;
        LoginDialog d = new LoginDialog(activity, result);
        d.show();
        // Lets any work posted by show run before the test looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private static String text(LoginDialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private static String phone() {
        // Worked example: a counter value of 42 gives 100000042 and the phone 13100000042, eleven
        // digits. The sum keeps nine digits while the counter stays below 900000000.
        return "13" + (100000000L + SEQ.incrementAndGet());
    }

    private void login(LoginDialog d, String button) {
        click(d, button);
        // The server answers on another thread, so the test polls until some callback has set
        // state.
        await(() -> result.state != null);
        // msg is the assertion message, so a failed login reports the reason it was given.
        assertEquals(result.msg, "success", result.state);
        // A successful login must also close the dialog.
        assertFalse(d.isShowing());
    }

    /** From the main page: an SMS code sent to the phone, then the login with it. */
    private void phoneLogin(LoginDialog d, String phone) {
        click(d, "login_home_phone");
        type(d, "login_phone_phonenumber_input", phone);
        click(d, "login_phone_idcode_tv");
        awaitToast(str("maya_common_toast_vcode_sent"));
        // SServerRoutes.code returns the code issued for this purpose and phone number.
        type(d, "login_phone_idcode_input", SServerRoutes.code("quick_login", phone));
        login(d, "login_phone_entergame");
    }

    @Test
    public void registerThenAccountLoginOffersTheSavedAccount() {
        String name = "player" + SEQ.incrementAndGet();
        LoginDialog d = open();
        // nothing saved: the saved-account page hands over to the main page
        click(d, "login_home_account");
        // Empties the account field so the empty-input check fires.
        type(d, "login_account_loginphnumber", "");
        click(d, "login_account_entergame");
        awaitToast(str("maya_tips_login_no_name_or_pwd"));
        // The register page opens from the account page.
        click(d, "login_account_regist");
        type(d, "login_register_account", name);
        type(d, "login_register_password", "secret1");
        login(d, "login_register_submit");
        // A newly created account is reported with is_reg set.
        assertTrue(result.data.getBoolean("is_reg"));

        d = open();
        // The second open lands on the saved-account page, which shows the registered name.
        assertEquals(name, text(d, "login_home_second_loginphnumber"));
        // The saved-account row leads to the main page, and from there the account page comes up
        // with the name prefilled.
        click(d, "login_home_second_rl");
        click(d, "login_home_account");
        assertEquals(name, text(d, "login_account_loginphnumber"));
        type(d, "login_account_password", "wrong1");
        click(d, "login_account_entergame");
        // The server's wrong-password text surfaces as a toast.
        awaitToast("账号或密码错误");

        click(d, "login_account_select_account");
        // The account selector opens a popup whose content view lists the saved accounts; only the
        // one registered here is present.
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
        // Choosing the entry fills in its saved password, which stays masked until imageView1
        // switches it to plain text.
        list.performItemClick(null, 0, 0);
        EditText pwd = view(d, "login_account_password");
        assertEquals("secret1", pwd.getText().toString());
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(d, "imageView1");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        login(d, "login_account_entergame");
        // Account login reports login_type 100105 and the token the SDK stored, with is_reg false
        // for an existing account.
        assertEquals(100105, result.data.getInt("login_type"));
        assertEquals(SdkStorage.getUserToken(activity), result.data.getString("token"));
        assertFalse(result.data.getBoolean("is_reg"));
    }

    @Test
    public void phoneLoginSendsACodeCountsDownAndLogsIn() {
        String phone = phone();
        LoginDialog d = open();
        click(d, "login_home_phone");
        // Asking for a code with an empty phone field, and then with the five-digit "12345", each
        // stops at its own toast.
        click(d, "login_phone_idcode_tv");
        awaitToast(str("maya_common_input_phone"));
        type(d, "login_phone_phonenumber_input", "12345");
        click(d, "login_phone_idcode_tv");
        awaitToast("手机号格式不正确");

        type(d, "login_phone_phonenumber_input", phone);
        click(d, "login_phone_idcode_tv");
        awaitToast(str("maya_common_toast_vcode_sent"));
        // Once a code is sent, the button is disabled and its text is digits followed by "s".
        TextView codeText = view(d, "login_phone_idcode_tv");
        assertFalse(codeText.isEnabled());
        assertTrue(codeText.getText().toString().matches("\\d+s"));

        // With no code typed, entering gives the empty-code toast. A code with an extra 9 appended
        // is rejected by the server.
        click(d, "login_phone_entergame");
        awaitToast(str("maya_common_toast_vcode_is_null"));
        type(d, "login_phone_idcode_input", SServerRoutes.code("quick_login", phone) + "9");
        click(d, "login_phone_entergame");
        awaitToast("验证码错误");
        type(d, "login_phone_idcode_input", SServerRoutes.code("quick_login", phone));
        login(d, "login_phone_entergame");
        // A phone never seen before is registered on its first login, so is_reg is true; this path
        // reports login_type 100104.
        assertEquals(100104, result.data.getInt("login_type"));
        assertTrue(result.data.getBoolean("is_reg"));

        // After 61 simulated seconds the countdown is over, and the button is enabled again with
        // its get-code text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeText.isEnabled());
        assertEquals(str("maya_login_get_code"), codeText.getText().toString());
    }

    @Test
    public void savedAccountPageLogsInWithTheSavedToken() {
        String phone = phone();
        // A first phone login stores a token for this phone, which the saved-account page then
        // reuses.
        phoneLogin(open(), phone);
        String userName = result.data.getString("user_name");

        LoginDialog d = open();
        assertEquals(phone, text(d, "login_home_second_loginphnumber"));
        // Entering from the saved page logs in as the same user, with no code or password.
        login(d, "login_home_second_enterGame");
        assertEquals(userName, result.data.getString("user_name"));

        // a token the server no longer knows is refused and the button can be used again
        SdkStorage.setStringData(activity, phone, "stale");
        // The token stored for this phone has just been replaced by a value the server refuses.
        d = open();
        click(d, "login_home_second_enterGame");
        awaitToast("登录已失效，请重新登录");
        // After the refusal, the enter button is enabled again rather than left locked.
        assertTrue(view(d, "login_home_second_enterGame").isEnabled());

        // after a logout only password accounts are restored: none here, so the main page shows
        SdkStorage.setUserName(activity, "");
        // With the stored user name cleared, the dialog opens on the main page, which is
        // recognised by its phone button.
        assertTrue(shows(open(), "login_home_phone"));
    }

    @Test
    public void visitorLoginCreatesAVisitorAndReusesItNextTime() {
        LoginDialog d = open();
        click(d, "login_home_account");
        TextView visitor = view(d, "login_account_visitor");
        // The visitor entry starts hidden because no visitor is saved yet.
        assertEquals(View.GONE, visitor.getVisibility());
        // the entry stays hidden until a visitor is saved; its request branch makes a new visitor
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The hidden view is tapped directly, after the same 600 ms pause that click would add.
        visitor.performClick();
        await(() -> result.state != null);
        assertEquals("success", result.state);
        assertTrue(result.data.getBoolean("is_reg"));
        String userName = result.data.getString("user_name");

        d = open();
        click(d, "login_home_second_rl");
        click(d, "login_home_account");
        // The saved visitor now makes the entry visible. Logging in through it returns the same
        // user_name with is_reg false.
        assertEquals(View.VISIBLE, view(d, "login_account_visitor").getVisibility());
        login(d, "login_account_visitor");
        assertEquals(userName, result.data.getString("user_name"));
        assertFalse(result.data.getBoolean("is_reg"));
    }

    @Test
    public void forgetPasswordSetsANewPasswordForThePhoneAccount() {
        String phone = phone();
        phoneLogin(open(), phone);
        LoginDialog d = open();
        click(d, "login_home_second_rl");
        click(d, "login_home_account");
        click(d, "login_account_forgetpassword");
        // A freshly generated phone has no account, so a reset-code request for it is refused.
        type(d, "login_forget_phone", phone());
        click(d, "login_forget_code_tv");
        awaitToast("该手机号未绑定账号");
        type(d, "login_forget_phone", phone);
        click(d, "login_forget_code_tv");
        awaitToast(str("maya_common_toast_vcode_sent"));
        // Codes here are looked up under reset_password, not quick_login.
        type(d, "login_forget_code", SServerRoutes.code("reset_password", phone));
        click(d, "login_forget_submit");
        // Submitting without a new password gives its toast before any reset happens.
        awaitToast(str("maya_tips_no_new_password"));
        type(d, "login_forget_password", "newpass1");
        click(d, "login_forget_submit");
        awaitToast(str("maya_tips_password_reset"));

        // After the reset the dialog is back on the account page, so its fields take the phone and
        // the new password.
        type(d, "login_account_loginphnumber", phone);
        type(d, "login_account_password", "newpass1");
        login(d, "login_account_entergame");
        // The stored display name becomes the phone number that was used as the account.
        assertEquals(phone, SdkStorage.getUserVname(activity));
    }

    @Test
    public void anUnreachableServerGivesTheNetworkMessage() {
        String base = ApiConfig.BASE_URL;
        // Port 1 on the loopback address normally has nothing listening, so requests fail to
        // connect.
        ApiConfig.BASE_URL = "http://127.0.0.1:1/";
        try {
            LoginDialog d = open();
            click(d, "login_home_account");
            type(d, "login_account_loginphnumber", "someone");
            type(d, "login_account_password", "secret1");
            click(d, "login_account_entergame");
            awaitToast(str("maya_common_network_error"));
            // A failed request leaves the enter button enabled for another try.
            assertTrue(view(d, "login_account_entergame").isEnabled());
        } finally {
            // BASE_URL is static, so restoring it in finally keeps later tests pointed at the
            // StubServer.
            ApiConfig.BASE_URL = base;
        }
    }

    @Test
    public void backButtonsReturnToTheMainPageAndCancelReachesTheGame() {
        LoginDialog d = open();
        // Each pair is a button that opens a page, followed by that page's back button. The
        // register and forgot-password pages open from the account page, so the loop goes there
        // first whenever the opener is not on show.
        String[][] routes = {{"login_home_account", "login_account_back"}, {"login_home_phone", "login_phone_back"},
                {"login_account_regist", "login_register_back"}, {"login_account_forgetpassword", "login_forget_back"}};
        for (String[] route : routes) {
            if (!shows(d, route[0])) {
                click(d, "login_home_account");
            }
            click(d, route[0]);
            click(d, route[1]);
            // Every back button must land on the main page; the back id names the pair that
            // failed.
            assertTrue(route[1], shows(d, "login_home_account"));
        }
        // Backing out of the main page closes the dialog and reports cancel to the game.
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", result.state);
    }
}
