/*
 * Starts a StubServer with a pre-made TSY account, launches MainActivity and then plays the game
 * script by calling launcher.callFromGame. Login, pay and member-center logout are driven by
 * reading views and clicking them on the TSY screens. After each step, print shows only the lines
 * that are new in two growing logs: the app's game log and the launcher's list of calls made to
 * the game.
 */
package org.egret.launcher.bmxkqWebView;

import android.widget.TextView;

import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.ui.pay.PayActivity;
import com.fenrero.sdk.util.TSYResourceUtil;

import org.egret.launcher.egret_android_launcher.NativeLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;
import stub.server.TsyState;

/**
 * The start: the stand-in server runs, Android launches MainActivity, and the game script's calls go
 * through the Egret stand-in: login on the TSY screen, enter the game, pay from the TSY balance,
 * log out in the member center. It prints what the app reports and what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

    private NativeLauncher launcher;
    /**
     * Read cursors into the split game log and into launcher.gameCalls. Each print starts where
     * the last one stopped, so both logs must only ever grow.
     */
    private int reported, received;

    private void print(String step) {
        System.out.println("== " + step);
        String[] log = MainActivityTest.gameLog().split("\n");
        for (; reported < log.length; reported++) {
            // Blank lines, such as one left by a trailing newline, are skipped.
            if (!log[reported].isEmpty()) {
                System.out.println("   app reports:   " + log[reported].replace('\n', ' '));
            }
        }
        for (; received < launcher.gameCalls.size(); received++) {
            String[] call = launcher.gameCalls.get(received);
            // Each recorded call is a pair of a name and a string argument.
            System.out.println("   game receives: " + call[0] + "(\"" + call[1] + "\")");
        }
    }

    @Test
    public void play() {
        StubServer server = StubServer.start();
        // The account exists before the app starts, so typing player1 / secret1 on the login
        // screen can succeed.
        TsyState.Account player = server.tsy.create("player1", "secret1", "");
        System.out.println("Stand-in server at " + server.base() + ", TSY account player1 / secret1");

        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher = game.launcher;
        System.out.println("== start: runtime " + (launcher.runtimeStarted ? "started" : "not started"));
        print("init");

        launcher.callFromGame("mayaAndroidLoginUIAc", "");
        LoginActivity login = MainActivityTest.open(game, LoginActivity.class);
        ((TextView) login.findViewById(TSYResourceUtil.getId(login, "userName_edit"))).setText("player1");
        ((TextView) login.findViewById(TSYResourceUtil.getId(login, "passWord_edit"))).setText("secret1");
        MainActivityTest.click(login, "login_btn");
        // Login is done only when the app has sent loginSdkInfoAc back to the game.
        MainActivityTest.await(() -> launcher.lastGameCall("loginSdkInfoAc") != null);
        print("login on the TSY screen");

        launcher.callFromGame("mayaAndroidGoGameAc", String.format(MainActivityTest.ROLE, "s1", "1"));
        print("enter game");

        // The balance is set before pay opens, and the await below holds the tap until tsy_gold
        // shows "10.00", so the tap does not land before the balance has loaded.
        player.balance = "10.00";
        launcher.callFromGame("mayaAndroidPayAc", MainActivityTest.PAY);
        PayActivity pay = MainActivityTest.open(game, PayActivity.class);
        MainActivityTest.await(() -> "10.00".equals(((TextView) pay.findViewById(
                TSYResourceUtil.getId(pay, "tsy_gold"))).getText().toString()));
        MainActivityTest.click(pay, "tsypay_btn");
        // Paying from the balance asks for confirmation in a notice dialog first.
        ShadowDialog.getLatestDialog().findViewById(TSYResourceUtil.getId(pay, "notice_confirm_btn")).performClick();
        MainActivityTest.await(() -> MainActivityTest.gameLog().contains("支付成功"));
        // player.balance is read after payment, so it shows what the server left.
        print("pay 6.00 from the TSY balance (left: " + player.balance + ")");

        // The member center is built directly instead of being reached by navigation.
        TSYMainActivity center = Robolectric.buildActivity(TSYMainActivity.class).setup().get();
        MainActivityTest.click(center, "switch_account");
        print("log out in the TSY member center");
    }
}
