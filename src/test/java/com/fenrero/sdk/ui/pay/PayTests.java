package com.fenrero.sdk.ui.pay;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mrtg.yunyu.tsy.R;

import org.robolectric.Robolectric;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared by the pay tests: the H5 pay pages that a screen opens for its order. */
final class PayTests {

    /** The pay page that the screen has opened, once the order is in. */
    @SuppressWarnings("unchecked")
    static Activity page(Activity from) throws Exception {
        // The page opens only after the order request returns, so this waits for the started
        // intent.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        // The intent names the page class, so each pay channel's page is built as it comes.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Taps the page's "完成" link, or leaves the page, and hands the page's result to the screen that opened it. */
    static void leave(Activity from, Activity page, boolean done) throws Exception {
        if (done) {
            WebView web = page.findViewById(R.id.webView);
            String url = shadowOf(web).getLastLoadedUrl();
            // Reads the loaded page's HTML over HTTP from the stub; the "\A" delimiter yields the
            // whole stream as one token.
            String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
            Matcher link = Pattern.compile("href=\"([^\"]*)\">完成").matcher(html);
            assertTrue(html, link.find());
            // The href may be relative, so it is resolved against the page URL and passed to the
            // WebViewClient as a tap would.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(new URL(url), link.group(1)).toString());
        } else {
            page.onBackPressed();
        }
        assertTrue(page.isFinishing());
        // The page's own intent serves as the request, so the screen's result handler matches it.
        shadowOf(from).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }
}
