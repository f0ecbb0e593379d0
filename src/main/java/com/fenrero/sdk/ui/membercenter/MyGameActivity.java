/*
 * Shows a paged list of the user's games, with a footer rule text and the option to quit a game.
 * onCreate loads page 0. Pull-to-refresh resets the page and clears the list, and load-more
 * advances the page. Each successful page is appended to myGameList, and complete enables
 * load-more only when a full page came back. Tapping a row not yet quit asks for confirmation.
 * Confirming stores the row in myGame and posts the quit, and a successful reply marks that row as
 * quit in place.
 */
package com.fenrero.sdk.ui.membercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.membercenter.adapter.MyGameAdapter;
import com.fenrero.sdk.ui.membercenter.entity.MyGame;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;
import com.fenrero.sdk.view.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGameActivity extends BaseActivity implements XListView.IXListViewListener {

    private MyGameAdapter adapter;
    private XListView listView;
    private TextView rule_text;
    private List<MyGame> myGameList = new ArrayList<>();
    /**
     * Starts at 0 as the int default, so the first request asks for page 0.
     */
    private int currentPage;
    private int pageSize = 10;
    private MyGame myGame;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyGameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_fragment_mygame"));
        setTitle(false, "我的游戏");
        initView();
        getMyGameList();
    }

    private void initView() {
        // The click listener expects each clicked view's tag to hold a MyGame.
        adapter = new MyGameAdapter(this, onClickListener);
        listView = (XListView) findViewById(TSYResourceUtil.getId(this, "pull_to_refresh_list_view"));
        listView.setXListViewListener(this);
        View footerView = LayoutInflater.from(this).inflate(
            TSYResourceUtil.getLayoutId(this, "tsy_sdk_item_list_my_game_footer"),
            null);
        rule_text = (TextView) footerView.findViewById(TSYResourceUtil.getId(this, "exit_rule"));
        // The footer is added before setAdapter, and the rule text inside it is filled from each
        // list reply.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
    }

    private void getMyGameList() {
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(pageSize));
        // Both parameters are sent as strings, for example currentPage "0" and pageSize "10".
        TRequest.get(this, this, "getMyGameList", URLConstants.URL_MY_GAME, params, this);
    }

    /**
     * Acts on the entry last confirmed; does nothing if none has been chosen.
     */
    public void quitGame() {
        if (myGame != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("gameuserid", myGame.gameuserid);
            params.put("signature", TRequest.getSignature(params));
            TRequest.post(this, this, "quitGame", URLConstants.URL_QUIT_GAME, params, this);
        }
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        if (!"0".equals(response.optString("errcode"))) {
            if ("getMyGameList".equals(requestTag)) {
                listView.stopRefresh();
                listView.stopLoadMore();
                // Undoes the increment from onLoadMore so the next load-more retries the same
                // page. A failure on page 2 sets currentPage back to 1, and the next load-more
                // asks for 2 again.
                if (currentPage > 0) {
                    currentPage--;
                }
            }
            Toast.makeText(this, response.optString("errmsg"), Toast.LENGTH_SHORT).show();
        } else {
            try {
                if ("getMyGameList".equals(requestTag)) {
                    JSONObject jsonObject = response.optJSONObject("data");
                    // Every successful page overwrites the rule text with the server's latest
                    // value.
                    rule_text.setText(jsonObject.optString("rule"));
                    List<MyGame> games = BaseEntity.getListByReflect(jsonObject, "list", MyGame.class);
                    if (games != null) {
                        // Pages accumulate. Only onRefresh empties the list, and it does so before
                        // its request.
                        myGameList.addAll(games);
                    }
                    adapter.setData(myGameList);
                    complete(games != null ? games.size() : 0);
                } else if ("quitGame".equals(requestTag)) {
                    // Marks the last confirmed entry as quit without reloading, so it can no longer
                    // be tapped to quit again.
                    myGame.is_quit_game = "1";
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error still stops both indicators and disables load-more, because 0
                // never equals pageSize.
                complete(0);
            }
        }
    }

    private void complete(int count) {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Load-more stays enabled only for a full page. 10 items enables it, and 7 disables it as
        // the last page.
        listView.setPullLoadEnable(count == pageSize);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final MyGame tapped = (MyGame) v.getTag();
            // Rows whose is_quit_game is "1" ignore taps, so no dialog appears.
            if (!"1".equals(tapped.is_quit_game)) {
                final NoticeDialog noticeDialog = NoticeDialog.getInstance();
                noticeDialog.confirm(MyGameActivity.this, "亲，确认退游后，您的游戏角色将无法继续登录，该游戏下退游返现金额将退回到您的淘手游余额",
                    new MaterialRippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            noticeDialog.dismiss();
                            // Set only on confirm, so a later tap that is not confirmed does not
                            // change the game the quit reply marks.
                            myGame = tapped;
                            quitGame();
                        }
                    }, null);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Resets to page 0 and clears the list before fetching, so the refreshed page replaces the
        // old rows rather than adding to them.
        currentPage = 0;
        myGameList.clear();
        getMyGameList();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and a failed reply rolls it back.
        currentPage++;
        getMyGameList();
    }

}
