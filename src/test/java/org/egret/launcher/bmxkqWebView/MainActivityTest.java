/*
 * Drives MainActivity end to end under Robolectric, acting as the Egret game script: each test
 * starts a StubServer with a fresh account, builds the activity, then calls launcher.callFromGame
 * with interface names and JSON payloads. Results are read back three ways: the calls the app
 * makes to the game (launcher.gameCalls), the log lines of MainActivity, the SDK log channel and
 * the fenrero channel through ShadowLog, and the activities and services the app starts. Because
 * SDK and server work finishes through the main looper, await polls a condition while idling it,
 * and started/open turn a started intent into a running screen the test can click.
 */
package org.egret.launcher.bmxkqWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.ui.pay.PayActivity;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.floatView.FloatingView;
import com.zalrinex.sdk.m.utils.LogUtil;

import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import stub.server.TsyState;

/** Each job as the game script runs it: through the Egret interfaces of MainActivity, the stand-in server answering. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Format with two arguments, serverID then roleLevel: String.format(ROLE, "s2", "2") gives a
     * role on server s2 at level 2.
     */
    static final String ROLE = "{\"serverID\":\"%s\",\"serverName\":\"一区\",\"roleId\":\"r77\",\"roleLevel\":\"%s\","
            + "\"roleName\":\"剑客\",\"roleOldName\":\"\",\"creTime\":\"1700000000\",\"roleGender\":\"1\",\"roleVip\":\"0\","
            + "\"roleBalance\":\"0\",\"roleFightValue\":\"100\",\"roleProfession\":\"侠\",\"rolePartyName\":\"\",\"roleExtra\":\"\"}";
    /**
     * A complete pay payload; amount "6" reaches the pay screen as total_fee "6.00", and one test
     * drops its "ext" key to make it incomplete.
     */
    static final String PAY = "{\"amount\":\"6\",\"order\":\"g-1\",\"subject\":\"60元宝\",\"ext\":\"x\",\"roleId\":\"r77\","
            + "\"roleName\":\"剑客\",\"roleLevel\":\"1\",\"serverID\":\"s1\",\"serverName\":\"一区\"}";

    StubServer server;
    MainActivity game;
    NativeLauncher launcher;
    TsyState.Account account;

    @Before
    public void setUp() {
        server = StubServer.start();
        // A random suffix below 2^30 gives each test its own username on the shared server;
        // "secret1" is the password signIn types.
        account = server.tsy.create("g" + new Random().nextInt(1 << 30), "secret1", "");
        // setup() runs create, start and resume, so onCreate has already made the launcher that
        // the next line reads.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher = game.launcher;
    }

    /**
     * Tries at most 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds,
     * before failing with "timed out"; posted callbacks only run when the looper is idled here.
     */
    public static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What MainActivity's callback logged, in order. */
    public static String gameLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** How many register lines the log channel wrote. */
    static long registered() {
        // A first sign-in writes one such line; the tests check it stays at 1 after a switch, so a
        // switch must not register again.
        return ShadowLog.getLogsForTag(LogUtil.TAG).stream().filter(l -> l.msg.startsWith("注册成功：")).count();
    }

    /** The intent of the next screen of that type the app opens (earlier ones are passed over). */
    static Intent started(Activity from, Class<?> type) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains started intents one at a time: a non-matching one is dropped and the loop
            // goes on, a match stops it; an empty queue makes await idle and look again.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** That screen, started as Android would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Builds the screen with the very intent the app sent, so its extras arrive as in a real
        // start.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static void click(Activity a, String id) {
        // Views are found by resource name through TSYResourceUtil at run time, not by R
        // constants.
        a.findViewById(TSYResourceUtil.getId(a, id)).performClick();
    }

    /** The game asks for the login (or the switch) and the player signs in on the TSY login screen. */
    String signIn(String gameCall) {
        // Counted first so the await below waits for a new game call, not one made earlier.
        int before = launcher.gameCalls.size();
        launcher.callFromGame(gameCall, "");
        LoginActivity login = open(game, LoginActivity.class);
        ((TextView) login.findViewById(TSYResourceUtil.getId(login, "userName_edit"))).setText(account.username);
        ((TextView) login.findViewById(TSYResourceUtil.getId(login, "passWord_edit"))).setText("secret1");
        click(login, "login_btn");
        await(() -> launcher.gameCalls.size() > before);
        // The await accepts any new game call, so this returns null when the new call was not
        // loginSdkInfoAc.
        return launcher.lastGameCall("loginSdkInfoAc");
    }

    @Test
    public void startInitsTheSdkStackAndStartsTheRuntime() {
        assertTrue(gameLog().contains("初始化成功"));
        assertTrue(launcher.runtimeStarted);
        assertEquals("YOUR_EGRET_RUNTIME_TOKEN", launcher.runtimeToken);
        assertSame(game.findViewById(com.mrtg.yunyu.tsy.R.id.rootLayout), launcher.rootLayout);
    }

    @Test
    public void loginGivesTheGameItsTokenAndStartsTheFloatBall() {
        String data = signIn("mayaAndroidLoginUIAc");
        // For example "pid=1&gid=1001&access_token=" followed by 32 lowercase hex digits.
        assertTrue(data, data.matches("pid=1&gid=1001&access_token=[0-9a-f]{32}"));
        // The first service the app starts after login has to be the floating ball.
        assertEquals(FloatingView.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).stream().anyMatch(l -> l.msg.startsWith("登录成功：")));
        assertEquals(1, registered());
        // the login screen signs the saved account in again by itself: a switch, and no second register
        int before = launcher.gameCalls.size();
        launcher.callFromGame("mayaAndroidLogoutAc", "");
        open(game, LoginActivity.class);
        // Advances the clock four seconds so the login screen's delayed automatic sign-in of the
        // saved account runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> launcher.gameCalls.size() > before);
        assertTrue(gameLog().contains("切换帐号成功"));
        assertEquals(1, registered());
    }

    @Test
    public void aChannelTokenTheServerDoesNotKnowFailsTheLogin() {
        launcher.callFromGame("mayaAndroidLoginUIAc", "");
        // Skips the login screen and hands the SDK listener a token the server never issued, so
        // the channel token check must fail.
        TSYSDK.getInstance().getOnLoginListener().onLoginSuccess("{\"userId\":\"" + account.gameuserid + "\",\"token\":\"forged\"}");
        await(() -> gameLog().contains("登录失败:\n渠道token验证失败"));
        assertNull(launcher.lastGameCall("loginSdkInfoAc"));
        assertFalse(ShadowLog.getLogsForTag(LogUtil.TAG).stream().anyMatch(l -> l.msg.startsWith("登录成功：")));
    }

    @Test
    public void aWrongPasswordOrAClosedLoginScreenIsToldToTheGame() {
        launcher.callFromGame("mayaAndroidLoginUIAc", "");
        LoginActivity login = open(game, LoginActivity.class);
        ((TextView) login.findViewById(TSYResourceUtil.getId(login, "userName_edit"))).setText(account.username);
        ((TextView) login.findViewById(TSYResourceUtil.getId(login, "passWord_edit"))).setText("wrong1");
        click(login, "login_btn");
        // A wrong password reaches the game as "login failed:0".
        await(() -> gameLog().contains("登录失败:\nlogin failed:0"));
        // Closing the login screen reports the cancel at once, so no await is needed before the
        // check.
        click(login, "title_icon_right");
        assertTrue(gameLog().contains("取消登录:\nlogin_cancel"));
        assertNull(launcher.lastGameCall("loginSdkInfoAc"));
    }

    @Test
    public void switchSignsInThroughTheSwitchPath() {
        String data = signIn("mayaAndroidLogoutAc");
        assertTrue(gameLog().contains("切换帐号成功"));
        assertTrue(data, data.startsWith("pid=1&gid=1001&access_token="));
    }

    @Test
    public void aBalancePaymentReachesTheGame() {
        signIn("mayaAndroidLoginUIAc");
        // Set after sign-in; a 6 pay from 10.00 must leave 4.00.
        account.balance = "10.00";
        launcher.callFromGame("mayaAndroidPayAc", PAY);
        PayActivity pay = open(game, PayActivity.class);
        // Waits until the pay screen shows the balance it fetched from the server.
        await(() -> "10.00".equals(((TextView) pay.findViewById(TSYResourceUtil.getId(pay, "tsy_gold"))).getText().toString()));
        click(pay, "tsypay_btn");
        // Confirms the notice dialog that the pay button opens.
        ShadowDialog.getLatestDialog().findViewById(TSYResourceUtil.getId(pay, "notice_confirm_btn")).performClick();
        await(() -> gameLog().contains("支付成功，请在游戏内发货"));
        assertEquals("4.00", account.balance);
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).stream().anyMatch(l -> l.msg.startsWith("支付成功：")));
    }

    @Test
    public void leavingThePayScreenFailsThePay() {
        signIn("mayaAndroidLoginUIAc");
        launcher.callFromGame("mayaAndroidPayAc", PAY);
        PayActivity pay = open(game, PayActivity.class);
        click(pay, "title_icon_right");
        assertTrue(pay.isFinishing());
        assertTrue(gameLog().contains("支付失败:"));
        assertFalse(ShadowLog.getLogsForTag(LogUtil.TAG).stream().anyMatch(l -> l.msg.startsWith("支付成功：")));
    }

    @Test
    public void aPayPayloadMissingAKeySendsNothing() {
        signIn("mayaAndroidLoginUIAc");
        // The dialog shown before the pay call; if an order request had started, a newer dialog
        // would be the latest.
        Dialog shown = ShadowDialog.getLatestDialog();
        launcher.callFromGame("mayaAndroidPayAc", PAY.replace("\"ext\":\"x\",", ""));
        assertSame("no order request is under way", shown, ShadowDialog.getLatestDialog());
        // Neither success nor failure of a pay reaches the game.
        assertFalse(gameLog().contains("支付"));
    }

    @Test
    public void theRoleReachesTheChannelAndThePayCarriesItsServer() {
        signIn("mayaAndroidLoginUIAc");
        launcher.callFromGame("mayaAndroidCreateRoleAc", String.format(ROLE, "s1", "1"));
        launcher.callFromGame("mayaAndroidGoGameAc", String.format(ROLE, "s1", "1"));
        // The level-up on s2 comes last, so both the channel's role and the next pay must carry
        // s2, not s1.
        launcher.callFromGame("mayaAndroidRoleLvUpAc", String.format(ROLE, "s2", "2"));
        assertTrue(ShadowLog.getLogsForTag("channel.fenrero").stream()
                .anyMatch(l -> l.msg.equals("setGameRoleInfo s2/一区 role r77 剑客 level 2")));
        launcher.callFromGame("mayaAndroidPayAc", PAY);
        Intent pay = started(game, PayActivity.class);
        assertEquals("s2", pay.getStringExtra("servicearea_id"));
        // The payload amount "6" is sent with two decimals.
        assertEquals("6.00", pay.getStringExtra("total_fee"));
        assertEquals("60元宝", pay.getStringExtra("goods_name"));
    }

    @Test
    public void logoutInTheMemberCenterReachesTheGame() {
        signIn("mayaAndroidLoginUIAc");
        TSYMainActivity center = Robolectric.buildActivity(TSYMainActivity.class).setup().get();
        click(center, "switch_account");
        // The game gets gameLogoutAc with an empty message, and the request token is cleared.
        assertEquals("", launcher.lastGameCall("gameLogoutAc"));
        assertNull(TRequest.getParamsValueByKey("token"));
    }
}
