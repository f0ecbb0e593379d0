/*
 * Exercises the shell SdkManager singleton the way a game calls it. Before each test, setup starts
 * the StubServer, clears two static dialog flags on the core SdkManager, and initialises with the
 * maya_demo game data and a logout callback. Helpers find the newest showing dialog of a class,
 * reach the WebView inside page dialogs and feed it result addresses, change stored init switches
 * after init, and register a brand-new account through the login dialog. Tests cover init, login
 * and auto login, real-name and guardian pages, switching and logout, payment and its gates, exit
 * dialogs, the floating ball and role storage.
 */
package com.zalrinex.sdk.shell.app;

import static com.zalrinex.sdk.SdkTestSupport.await;
import static com.zalrinex.sdk.SdkTestSupport.click;
import static com.zalrinex.sdk.SdkTestSupport.shows;
import static com.zalrinex.sdk.SdkTestSupport.str;
import static com.zalrinex.sdk.SdkTestSupport.type;
import static com.zalrinex.sdk.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrinex.sdk.SdkTestSupport.Result;
import com.zalrinex.sdk.framework.interfaces.ResultCallback;
import com.zalrinex.sdk.framework.pay.PayOrder;
import com.zalrinex.sdk.framework.pay.PayWebDialog;
import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.framework.view.dialog.CommonDialog;
import com.zalrinex.sdk.s.app.exit.ExitDialog;
import com.zalrinex.sdk.s.app.exit.ExitDialogForSecond;
import com.zalrinex.sdk.s.app.login.AutoLoginDialog;
import com.zalrinex.sdk.s.app.login.LoginDialog;
import com.zalrinex.sdk.s.app.login.SwitchAccountDialog;
import com.zalrinex.sdk.s.core.api.ApiConfig;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;
import com.zalrinex.sdk.shell.core.storage.model.RoleInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import stub.server.SServerRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    /**
     * Seeded from the clock, so account names and order numbers differ between runs.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private final Result logout = new Result();
    /**
     * One-slot holder for the last outcome check heard: "success" or the failure text.
     */
    private final String[] heard = new String[1];
    private final ResultCallback check = new ResultCallback() {
        @Override public void onSuccess() { heard[0] = "success"; }
        @Override public void onFail(String errMsg) { heard[0] = errMsg; }
    };
    private Activity activity;
    private SdkManager sdk;
    private String account;

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static flags outlive each test instance, so both are cleared before init.
        com.zalrinex.sdk.s.core.SdkManager.isLoginDialogShowing = false;
        com.zalrinex.sdk.s.core.SdkManager.isPayDialogShowing = false;
        sdk = SdkManager.getInstance();
        // init reports through check, so heard already holds its outcome when a test body starts.
        sdk.init(activity, "maya_demo", check);
        sdk.setUserLogoutCallback(logout);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).getClass() == type && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    private static WebView web(Dialog d) {
        // Takes the first child of the dialog's content frame as its WebView.
        return (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page reaches its end and goes to the given result address. */
    private static void finish(Dialog d, String url) {
        WebView w = web(d);
        // Calls the page's WebViewClient directly, as a navigation to url would, then idles so the
        // SDK's reaction runs.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        idle();
    }

    private View ball() {
        idle();
        // The ball is looked up by resource name in the activity after pending work has run.
        return activity.findViewById(CommonUtil.getResourcesID("maya_float_ball", "id", activity));
    }

    private void setInit(String key, Object value) throws Exception {
        // Reads the stored init JSON, sets one key and writes it back, so a switch can change
        // after init.
        SdkStorage.setInitGameData(activity, new JSONObject(SdkStorage.getInitGameData(activity)).put(key, value).toString());
    }

    private static void back(Dialog d) {
        d.onBackPressed();
        idle();
    }

    /** A new player, after the last one logged out, registers in the login dialog that userLogin opens. */
    private Result login() {
        Result r = new Result();
        // Logging out first makes userLogin open the login dialog instead of an auto login for the
        // previous player.
        sdk.userLogout();
        sdk.userLogin(activity, r);
        LoginDialog d = shown(LoginDialog.class);
        // A saved account opens on its own page, and its row leads to the main page.
        if (shows(d, "login_home_second_rl")) {
            click(d, "login_home_second_rl");
        }
        // The account field keeps the new name for later assertions.
        account = "g" + SEQ.incrementAndGet();
        click(d, "login_home_account");
        click(d, "login_account_regist");
        type(d, "login_register_account", account);
        type(d, "login_register_password", "secret1");
        click(d, "login_register_submit");
        // Waits only for the dialog to close. Any page opened after login is left to the caller,
        // and r carries the outcome.
        await(() -> !d.isShowing());
        return r;
    }

    private PayOrder order(String amount) {
        PayOrder order = new PayOrder();
        // A new cp order number on each call keeps the orders distinct.
        order.setCpOrderNo("cp" + SEQ.incrementAndGet());
        order.setAmount(amount);
        order.setProductName("元宝");
        return order;
    }

    @Test
    public void initNeedsTheGamesInitDataAndItsSpecialSwitchSetsUpTheFloat() {
        assertEquals("success", heard[0]);
        // Init alone leaves the floating ball hidden and derives authUrl from HOST.
        assertEquals(View.GONE, ball().getVisibility());
        assertEquals(ApiConfig.HOST + "web/auth", ApiConfig.authUrl);
        // An unknown game id has no init data, so check hears that error instead.
        sdk.init(activity, "no_such_game", check);
        assertEquals("自营SDK初始化数据为空", heard[0]);
    }

    @Test
    public void loginOpensTheDialogThenAutoLogsInWithTheSavedToken() {
        Result first = login();
        assertEquals("success", first.state);
        assertEquals(View.VISIBLE, ball().getVisibility());

        Result auto = new Result();
        sdk.userLogin(activity, auto);
        // With a saved token, userLogin shows a countdown dialog that names the account.
        AutoLoginDialog countdown = shown(AutoLoginDialog.class);
        assertEquals(account, ((TextView) view(countdown, "maya_auto_login_account")).getText().toString());
        // Three simulated seconds let the countdown run out before the test waits for the server.
        // Auto login reports login_type 100103 and the same user_name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> auto.state != null);
        assertEquals(100103, auto.data.getInt("login_type"));
        assertEquals(first.data.getString("user_name"), auto.data.getString("user_name"));

        sdk.userLogin(activity, new Result());
        // The countdown's switch button leaves for the full login dialog.
        click(shown(AutoLoginDialog.class), "maya_auto_login_switch");
        assertTrue(shown(LoginDialog.class).isShowing());

        // a token the server refuses fails the auto login and is forgotten
        SdkStorage.setUserToken(activity, "stale");
        Result refused = new Result();
        sdk.userLogin(activity, refused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> refused.state != null);
        assertEquals("登录已失效，请重新登录", refused.msg);
        // The refused token is also erased from storage.
        assertEquals("", SdkStorage.getUserToken(activity));
    }

    @Test
    public void theRealNameLockOpensTheRealNamePageWhoseOutcomeDecides() throws Exception {
        // With login_name_auth_lock at 1, login is followed by a plain Dialog holding the
        // real-name page, loaded from authUrl with a user_id query.
        setInit("login_name_auth_lock", 1);
        Result unverified = login();
        await(() -> shown(Dialog.class) != null);
        Dialog page = shown(Dialog.class);
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().startsWith(ApiConfig.authUrl + "?user_id="));
        // Closing the page without verifying fails the login with the not-verified message.
        back(page);
        assertEquals("您还未进行实名认证", unverified.msg);

        Result verified = login();
        await(() -> shown(Dialog.class) != null);
        finish(shown(Dialog.class), "maya://auth?has_name_auth=1&is_adult=1&age=30&has_guard=0");
        assertEquals("success", verified.state);
        assertTrue(SdkStorage.getUserAuth(activity, verified.data.getString("user_id")));
    }

    @Test
    public void switchAndLogout() throws Exception {
        login();
        Result again = new Result();
        // Switching opens the login dialog, and its saved-account page enters as the same account.
        sdk.userSwitch(activity, again);
        click(shown(LoginDialog.class), "login_home_second_enterGame");
        await(() -> again.state != null);
        assertEquals(account, SdkStorage.getUserVname(activity));

        // With skip_switch_dialog on, userSwitch succeeds at once without a dialog.
        setInit("skip_switch_dialog", 1);
        Result skipped = new Result();
        sdk.userSwitch(activity, skipped);
        assertEquals("success", skipped.state);

        Result switched = new Result();
        sdk.setUserSwitchCallback(switched);
        // releaseFloat shows the switch-account dialog naming the current account. Its switch
        // button leads through the login dialog to the registered switch callback.
        sdk.releaseFloat();
        SwitchAccountDialog switchDialog = shown(SwitchAccountDialog.class);
        assertEquals(account, ((TextView) view(switchDialog, "maya_switch_account_name")).getText().toString());
        click(switchDialog, "maya_switch_account_switch");
        click(shown(LoginDialog.class), "login_home_second_enterGame");
        await(() -> switched.state != null);
        assertEquals("success", switched.state);

        sdk.userLogout();
        assertEquals("success", logout.state);
        // The concatenation is empty only if token, user name and display name are all empty
        // strings.
        assertEquals("", SdkStorage.getUserToken(activity) + SdkStorage.getUserName(activity)
                + SdkStorage.getUserVname(activity));
    }

    @Test
    public void payNeedsALoginThenCreatesTheOrderAndItsPageAnswers() {
        Result early = new Result();
        // Paying before any login fails with the not-logged-in text.
        sdk.userPay(activity, order("6"), early);
        assertEquals(str("maya_tips_not_logined"), early.msg);

        login();
        Result paid = new Result();
        sdk.userPay(activity, order("6"), paid);
        await(() -> shown(PayWebDialog.class) != null);
        PayWebDialog page = shown(PayWebDialog.class);
        Uri url = Uri.parse(shadowOf(web(page)).getLastLoadedUrl());
        // The pay page's path and amount query come from the order, and the ball is hidden while
        // the page shows.
        assertEquals("/s/web/pay", url.getPath());
        assertEquals("6", url.getQueryParameter("amount"));
        assertEquals(View.GONE, ball().getVisibility());
        // A success result passes the page URL's order_no to the game and brings the ball back.
        finish(page, "maya://pay?status=success");
        assertEquals(url.getQueryParameter("order_no"), paid.data.getString("order_no"));
        assertEquals(View.VISIBLE, ball().getVisibility());

        Result closed = new Result();
        // Backing out of the pay page reports cancel.
        sdk.userPay(activity, order("6"), closed);
        await(() -> shown(PayWebDialog.class) != null);
        back(shown(PayWebDialog.class));
        assertEquals("cancel", closed.state);

        Result refused = new Result();
        // An amount of 0 is refused by the server with its order-amount error.
        sdk.userPay(activity, order("0"), refused);
        await(() -> refused.state != null);
        assertEquals("订单金额错误", refused.msg);
    }

    @Test
    public void nameAuthAndAntiAddictionGateThePayment() throws Exception {
        // Both switches stay on for the whole test. Without real-name verification the page opens,
        // and closing it stops the payment.
        setInit("pay_name_auth_lock", 1);
        setInit("anti_addiction_lock", 1);
        login();
        Result unverified = new Result();
        sdk.userPay(activity, order("6"), unverified);
        await(() -> shown(Dialog.class) != null);
        back(shown(Dialog.class));
        assertEquals("您还未进行实名认证", unverified.msg);

        // 16 and over: a month's spending past the limit brings a notice first
        login();
        // Verifies this account on the server at age 17, with the third flag false.
        SServerRoutes.verify(account, 17, false);
        sdk.userPay(activity, order("500"), new Result());
        await(() -> shown(PayWebDialog.class) != null);
        // The 500 order's page is closed and the order marked paid, raising the month's spending.
        // The next order of 6 then first shows the CommonDialog notice, whose positive button goes
        // on to payment.
        String orderNo = Uri.parse(shadowOf(web(shown(PayWebDialog.class))).getLastLoadedUrl()).getQueryParameter("order_no");
        shown(PayWebDialog.class).dismiss();
        SServerRoutes.markPaid(orderNo);
        sdk.userPay(activity, order("6"), new Result());
        await(() -> shown(CommonDialog.class) != null);
        assertEquals("您未满18岁，请谨慎消费!", ((TextView) view(shown(CommonDialog.class), "maya_common_dialog_message")).getText().toString());
        click(shown(CommonDialog.class), "maya_common_dialog_positive");
        await(() -> shown(PayWebDialog.class) != null);
        shown(PayWebDialog.class).dismiss();

        // under 16: the guardian page; without a guardian the payment stops, with one it goes on
        login();
        // At 15 the guardian page opens. Closing it fails the payment with the no-guardian message
        // and shows the ball again.
        SServerRoutes.verify(account, 15, false);
        Result young = new Result();
        sdk.userPay(activity, order("6"), young);
        await(() -> shown(Dialog.class) != null);
        back(shown(Dialog.class));
        assertEquals("您还未添加监护人信息", young.msg);
        assertEquals(View.VISIBLE, ball().getVisibility());
        // On retry, a result with has_guard=1 lets the payment reach its pay page; reusing young
        // is fine because only the page is checked.
        sdk.userPay(activity, order("6"), young);
        await(() -> shown(Dialog.class) != null);
        finish(shown(Dialog.class), "maya://auth?has_name_auth=1&is_adult=0&age=15&has_guard=1");
        await(() -> shown(PayWebDialog.class) != null);
    }

    @Test
    public void exitShowsTheConfiguredDialog() throws Exception {
        Result exit = new Result();
        // Without exit_config, the plain exit dialog shows its default tips, and confirm reports
        // success.
        sdk.userExit(activity, exit);
        ExitDialog plain = shown(ExitDialog.class);
        assertEquals("确定要退出游戏吗？", ((TextView) view(plain, "maya_exit_tips")).getText().toString());
        click(plain, "maya_exit_confirm");
        assertEquals("success", exit.state);

        // With exit_config holding tips and items, the second exit dialog shows instead, and
        // closing it reports the cancel-tips text.
        setInit("exit_config", new JSONObject("{\"tips\":\"再玩一会\",\"items\":[{\"title\":\"新游推荐\",\"url\":\"http://127.0.0.1/\"}]}"));
        Result stay = new Result();
        sdk.userExit(activity, stay);
        click(shown(ExitDialogForSecond.class), "maya_exit_close");
        idle();
        assertEquals(str("maya_exit_tips_cancel"), stay.msg);
    }

    @Test
    public void floatShowsWhenLoggedInWithoutDialogsHidesOnPauseAndOpensTheSwitchDialog() {
        // onResume before any login keeps the ball hidden. After login, onPause hides it and
        // onResume shows it.
        sdk.onResume();
        assertEquals(View.GONE, ball().getVisibility());
        login();
        sdk.onPause();
        assertEquals(View.GONE, ball().getVisibility());
        sdk.onResume();
        assertEquals(View.VISIBLE, ball().getVisibility());

        Result switching = new Result();
        sdk.userSwitch(activity, switching);
        sdk.onResume();
        // While the switch login dialog is showing, onResume keeps the ball hidden. Backing out
        // cancels the switch and shows the ball.
        assertEquals(View.GONE, ball().getVisibility());
        back(shown(LoginDialog.class));
        assertEquals("cancel", switching.state);
        assertEquals(View.VISIBLE, ball().getVisibility());

        // Tapping the ball opens the switch-account dialog and hides the ball until that dialog is
        // closed.
        ball().performClick();
        SwitchAccountDialog switchDialog = shown(SwitchAccountDialog.class);
        assertEquals(View.GONE, ball().getVisibility());
        click(switchDialog, "maya_switch_account_close");
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void roleIsStoredAndTheGuardianPageIsJudgedByTheStoredFlags() throws Exception {
        login();
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setServerName("一区");
        sdk.saveRoleInfo(role);
        // saveRoleInfo writes role_id and role_server_name into the maya_sdk preferences, so the
        // pair reads back as "r1一区".
        assertEquals("r1一区", activity.getSharedPreferences("maya_sdk", 0).getString("role_id", "")
                + activity.getSharedPreferences("maya_sdk", 0).getString("role_server_name", ""));

        // With guardian_lock unset, closing the guardian page reports the no-guardian message.
        // After it is set to 1, the same close reports success.
        sdk.checkGuardian(activity, true, check);
        back(shown(Dialog.class));
        assertEquals("您还未添加监护人信息", heard[0]);
        setInit("guardian_lock", 1);
        sdk.checkGuardian(activity, true, check);
        back(shown(Dialog.class));
        assertEquals("success", heard[0]);
    }
}
