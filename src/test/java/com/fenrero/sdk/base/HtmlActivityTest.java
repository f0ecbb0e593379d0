/*
 * Tests HtmlActivity's WebView screen, opened with a url extra and a title extra. It checks that
 * the user sign is appended to the first URL and to each followed link, and that the left title
 * icon goes back through history before it finishes. It also checks that clickOnSDK with this
 * game's app id logs out and returns to LoginActivity, while any other id is ignored.
 */
package com.fenrero.sdk.base;

import android.content.Intent;
import android.webkit.WebView;

import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.TSYSDK;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import static com.fenrero.sdk.ui.login.TsyScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {

    /**
     * Sets USER_SIGN before launch, so the very first load already carries it.
     */
    private HtmlActivity open() {
        start();
        TSYSDK.USER_SIGN = "sign1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class)
                .putExtra("url", URLConstants.URL_H5_MY_GAME).putExtra("title", "我的游戏");
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    @Test
    public void keepsTheUserSignOnFollowedLinksAndGoesBack() {
        HtmlActivity h = open();
        WebView web = (WebView) h.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(URLConstants.URL_H5_MY_GAME + "?userSign=sign1", shadow.getLastLoadedUrl());
        assertEquals("我的游戏", text(h, R.id.title_text));

        String link = URLConstants.URL_H5_MY_GAME + "?quit=1";
        // Returning true shows that the activity loads the link itself; because the link already
        // has a query, the sign is joined with & instead of ?.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link + "&userSign=sign1", shadow.getLastLoadedUrl());

        // With two history entries, the first press goes back once and leaves the activity open,
        // and the second press finishes it.
        shadow.pushEntryToHistory(URLConstants.URL_H5_MY_GAME + "?userSign=sign1");
        shadow.pushEntryToHistory(link + "&userSign=sign1");
        click(h, R.id.title_icon_left);
        assertFalse(h.isFinishing());
        assertEquals(1, shadow.getGoBackInvocations());
        click(h, R.id.title_icon_left);
        assertTrue(h.isFinishing());
    }

    @Test
    public void thePagesClickOnSdkLogsOutToLogin() {
        HtmlActivity h = open();
        TRequest.putParam("token", "t1");
        // An app id other than TSYSDK.getAppId leaves the activity open.
        h.clickOnSDK("another-game");
        idle();
        assertFalse(h.isFinishing());

        h.clickOnSDK(TSYSDK.getAppId(h));
        idle();
        assertTrue(h.isFinishing());
        // Logging out finishes with RESULT_CODE, shows the toast, clears the token common
        // parameter and records exactly one logout callback.
        assertEquals(HtmlActivity.RESULT_CODE, shadowOf(h).getResultCode());
        assertEquals("已成功退游，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertNull(TRequest.getParamsValueByKey("token"));
        assertEquals(Arrays.asList("logout {\"state\":\"0\",\"msg\":\"退出成功\"}"), calls);
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLogout", false));
    }
}
