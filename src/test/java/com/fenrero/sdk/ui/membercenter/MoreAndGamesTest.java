/*
 * Covers the member-center screens that list things: the More grid of columns with its web view,
 * the help page, and the paged list of the account's games with its quit action. Two screens that
 * only show a title are checked as well. Most tests start from a signed-in stub account whose
 * common params the requests carry. They wait for a grid or list to fill before reading cells
 * through its adapter.
 */
package com.fenrero.sdk.ui.membercenter;

import static com.fenrero.sdk.ui.membercenter.MemberTests.await;
import static com.fenrero.sdk.ui.membercenter.MemberTests.clickDialog;
import static com.fenrero.sdk.ui.membercenter.MemberTests.login;
import static com.fenrero.sdk.ui.membercenter.MemberTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.ui.membercenter.adapter.MyGameAdapter;
import com.fenrero.sdk.ui.membercenter.entity.MyGame;
import com.mrtg.yunyu.tsy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stub.server.StubServer;
import stub.server.TsyMemberRoutes;
import stub.server.TsyState;

@RunWith(RobolectricTestRunner.class)
public class MoreAndGamesTest {

    @Test
    public void moreShowsColumnsAndOpensOneWithCommonParams() {
        TsyState.Account a = login(true);
        MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
        final GridView grid = (GridView) m.findViewById(R.id.more_gv);
        // The grid fills only after the server replies; here it holds three columns, and the first
        // one carries a red dot.
        await(() -> grid.getCount() == 3);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("游戏攻略", text(cell, R.id.title_txt));
        assertEquals(View.VISIBLE, cell.findViewById(R.id.circle_red_img).getVisibility());
        assertEquals("期待更多", text(grid.getAdapter().getView(2, null, grid), R.id.title_txt));

        // Opening a column loads its page in the screen's own web view with the common params
        // appended, and clears that column's red dot.
        cell.performClick();
        WebView web = (WebView) m.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StubServer.start().base() + "/sdk/user/columns/guide?"));
        assertTrue(url, url.contains("appid=1001") && url.contains("token=" + a.token));
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.circle_red_img).getVisibility());

        // The first back press only hides the web view; the second one finishes the screen.
        m.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void commonProblemShowsTheHelpPageOfTheApp() {
        login(true);
        CommonProblemActivity m = Robolectric.buildActivity(CommonProblemActivity.class).setup().get();
        WebView web = m.findViewById(R.id.webView);
        // The help page URL is the feedback base followed by the app id.
        assertEquals(URLConstants.URL_FEEDBACK + "1001", shadowOf(web).getLastLoadedUrl());
        assertEquals("常见问题", text(m, R.id.title_text));

        // QQ is installed but nothing takes the page's QQ link: the tap is dropped, no crash
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // With checkActivities on, starting an activity that nothing resolves throws. The client
        // still returns true, so the failed start is absorbed inside it instead of crashing.
        shadowOf(m.getPackageManager()).installPackage(qq);
        shadowOf(m.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=800000000"));
    }

    @Test
    public void myGamesPageAndQuitAfterConfirm() {
        TsyState.Account a = login(true);
        for (int i = 0; i < 10; i++) {
            TsyMemberRoutes.addGame(a, "游戏" + i, "100.00");
        }
        MyGameActivity m = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        ListView list = (ListView) m.findViewById(R.id.pull_to_refresh_list_view);
        // The ListView wraps its adapter for the header and footer views, so counts and rows come
        // from the wrapped adapter.
        final ListAdapter games = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> games.getCount() == 10);
        assertTrue(text(m, R.id.exit_rule).contains("10%"));
        View more = m.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Tapping the footer loads the next page, which brings the list to eleven rows and hides
        // the footer.
        more.performClick();
        await(() -> games.getCount() == 11);
        assertEquals(View.GONE, more.getVisibility());

        View row = games.getView(1, null, list);
        // A game with 100.00 recharged shows 10.00, which is 10% of 100.00 and matches the rule in
        // the header.
        assertEquals("10.00元", text(row, R.id.money));
        MyGame none = new MyGame();
        none.isshow_cashback_ratio = "1";
        // A second adapter binds a game with only the ratio flag set into the same row view,
        // passed as convertView. All three amount texts come out empty, so the earlier values are
        // cleared.
        MyGameAdapter other = new MyGameAdapter(m, null);
        other.setData(Collections.singletonList(none));
        other.getView(0, row, list);
        assertEquals("", text(row, R.id.recharge_count) + text(row, R.id.rate) + text(row, R.id.money));
        games.getView(0, null, list).findViewById(R.id.exit_game).performClick();
        // Quitting goes through the confirm dialog. The first game is then marked quit on the list
        // and on the server, while the second stays "0".
        clickDialog(R.id.notice_confirm_btn);
        await(() -> "1".equals(((MyGame) games.getItem(0)).is_quit_game));
        assertTrue(a.quitGame);
        assertEquals("已 退 游", text(games.getView(0, null, list), R.id.exit_game));
        assertEquals("0", ((MyGame) games.getItem(1)).is_quit_game);
    }

    @Test
    public void plainScreensOpenWithTheirTitles() {
        assertEquals("我的礼包", text(Robolectric.buildActivity(MyPackageActivity.class).setup().get(), R.id.title_text));
        assertEquals("绑定手机", text(Robolectric.buildActivity(MobileAuthActivity.class).setup().get(), R.id.title_text));
    }
}
