/*
 * Runs one whole game session against the SDK under Robolectric, with a local StubServer answering
 * its requests and a bare Activity as the game. The steps are init, registering the logout
 * callback, registering on the login dialog, saving the role, paying through the pay web page, and
 * exiting. Each step waits until a callback for that step has fired before the next one starts.
 * The waits work through the shared heard buffer: every callback appends its job name there, and
 * the test polls it with await.
 */
package com.zalrinex.sdk.example;

import static com.zalrinex.sdk.SdkTestSupport.await;
import static com.zalrinex.sdk.SdkTestSupport.click;
import static com.zalrinex.sdk.SdkTestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalrinex.sdk.framework.interfaces.ResultCallback;
import com.zalrinex.sdk.framework.interfaces.SdkResultCallback;
import com.zalrinex.sdk.framework.pay.PayOrder;
import com.zalrinex.sdk.shell.app.SdkManager;
import com.zalrinex.sdk.shell.core.storage.model.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

/**
 * Plays a game that uses the S SDK as a library: initialises it through shell.app.SdkManager, opens the login
 * dialog where a new player registers, saves the role, pays on the pay page (the stand-in billing answers
 * unpaid) and exits, printing what the game's callbacks receive.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLibraryExample {

    /**
     * Each callback appends "job;", so heard.indexOf("pay;") >= 0 means at least one pay callback,
     * of any outcome, has arrived.
     */
    private final StringBuilder heard = new StringBuilder();

    /**
     * Every outcome (success, fail or cancel) goes through print with the same job tag, so the
     * awaits below only wait for the step to end and do not require success.
     */
    private SdkResultCallback printer(final String job) {
        return new SdkResultCallback() {
            @Override public void onSuccess(Bundle data) { print(job, "onSuccess " + data); }
            @Override public void onFail(String errMsg) { print(job, "onFail " + errMsg); }
            @Override public void onCancel(String msg) { print(job, "onCancel " + msg); }
        };
    }

    private void print(String job, String what) {
        System.out.println("[game] " + job + ": " + what);
        heard.append(job).append(';');
    }

    private static Dialog latest() {
        // Blocks until ShadowDialog's most recent dialog exists and is showing, so call this only
        // after the action that opens the dialog you want.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** What a browser would do with a tap on the link that carries this label. */
    private static String linkOf(String page, String label) throws Exception {
        try (InputStream in = new URL(page).openStream()) {
            // The "\\A" delimiter matches only at input start, so next() returns the whole page as
            // one token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Captures the href of the first anchor whose text begins with label, for example
            // href="/s/pay/confirm">确认支付 gives "/s/pay/confirm"; label is placed into the regex
            // unescaped.
            Matcher m = Pattern.compile("href=\"([^\"]*)\">" + label).matcher(html);
            // If nothing matches, group(1) throws IllegalStateException and the test fails here.
            m.find();
            return m.group(1);
        }
    }

    @Test
    public void play() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("[stub] S server at " + server.base() + "/s");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager sdk = SdkManager.getInstance();

        sdk.init(game, "maya_demo", new ResultCallback() {
            @Override public void onSuccess() { print("init", "onSuccess"); }
            @Override public void onFail(String errMsg) { print("init", "onFail " + errMsg); }
        });
        sdk.setUserLogoutCallback(printer("logout"));

        sdk.userLogin(game, printer("login"));
        Dialog login = latest();
        System.out.println("[player] opens the account page and registers");
        click(login, "login_home_account");
        click(login, "login_account_regist");
        // Takes the last five digits of the clock so repeated runs register different names, e.g.
        // millis ending 012345 gives "player12345".
        type(login, "login_register_account", "player" + System.currentTimeMillis() % 100000);
        type(login, "login_register_password", "secret1");
        click(login, "login_register_submit");
        await(() -> heard.indexOf("login;") >= 0);

        RoleInfo role = new RoleInfo();
        role.setRoleId("1001");
        role.setRoleName("勇者");
        role.setServerId("1");
        role.setServerName("一区");
        sdk.saveRoleInfo(role);

        PayOrder order = new PayOrder();
        order.setCpOrderNo("cp" + System.currentTimeMillis());
        order.setAmount("6");
        order.setProductName("60元宝");
        sdk.userPay(game, order, printer("pay"));
        // Pay opens its own dialog; waiting on the class name keeps latest() from returning the
        // earlier login dialog.
        await(() -> ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("PayWebDialog"));
        // Assumes the WebView is the first child of the dialog's content frame.
        WebView page = (WebView) ((ViewGroup) latest().findViewById(android.R.id.content)).getChildAt(0);
        String payUrl = shadowOf(page).getLastLoadedUrl();
        System.out.println("[player] pay page " + payUrl + ": taps 确认支付");
        // Follows two links by hand: the confirm link on the pay page (a relative href, hence the
        // server base prefix), then the "返回游戏" link on the result page, whose href is the URL the
        // SDK watches for.
        String result = linkOf(server.base() + linkOf(payUrl, "确认支付"), "返回游戏");
        // Calling the client directly acts as if the page navigated to the result URL, which is
        // what lets the SDK report the pay outcome.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result);
        await(() -> heard.indexOf("pay;") >= 0);

        sdk.userExit(game, printer("exit"));
        // The exit dialog needs this confirm tap before the exit callback fires.
        click(latest(), "maya_exit_confirm");
        await(() -> heard.indexOf("exit;") >= 0);
    }
}
