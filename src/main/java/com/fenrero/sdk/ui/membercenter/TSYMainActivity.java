/*
 * Shows the member center screen, which fills its header with the user's profile and its grid with
 * service entries. Each time the screen resumes it sends two TRequest calls, tagged
 * "requestProfile" and "check". Their replies come back through requestDidSuccess and
 * requestDidFailed, which refill the header, choose the grid's row table and set the adapter's
 * new-item flag. Grid clicks are matched on each row's key and open a small action dialog or
 * another screen. Many actions first call isBindMobile, which opens a bind-mobile prompt when no
 * phone number is set. Switching account clears the login state and returns to the login screen.
 */
package com.fenrero.sdk.ui.membercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.service.PollingService;
import com.fenrero.sdk.ui.login.BindMobileActivity;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.adapter.MemberCenterGridAdapter;
import com.fenrero.sdk.ui.membercenter.entity.User;
import com.fenrero.sdk.ui.pay.RechargeActivity;
import com.fenrero.sdk.ui.pay.RechargeHisActivity;
import com.fenrero.sdk.ui.pay.SpendHisActivity;
import com.fenrero.sdk.ui.pay.coupon.CouponListActivity;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;

import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TSYMainActivity extends BaseActivity {
	 /**用户图像*/
    private ImageView user_img;
    /**用户昵称*/
    private TextView user_name;
    /**用户手机号*/
    private TextView user_mobile;
    /**退出金额*/
    private TextView user_exit_game_amount;
    /**余额*/
    private TextView user_tsy_amount;
    /**图片配置*/
    private ImageOptions imageOptions;
    /**服务GridView*/
    private GridView gridView;
    /**
     * Created in initView, which runs in onCreate before onResume sends any request, so the
     * response handlers can call setData and setHasNew on it.
     */
    private MemberCenterGridAdapter adapter;
    private TextView switch_account_txt;
    private LinearLayout switch_account;
    /**
     * Each row is {key, label, drawable resource name}, and the grid shows the rows in this order.
     * The click listener acts only on the key in column 0. This seven-row table is used whenever
     * the profile's show_coupon is not 1.
     */
    private String[][] data = {
            {"1", "充值", "tsy_sdk_icon_member_center_recharge"},
            {"8", "实名认证", "tsy_sdk_icon_member_center_realname"},
            {"2", "提现", "tsy_sdk_icon_member_center_take"},
            {"3", "我的游戏", "tsy_sdk_icon_member_center_game"},
            {"4", "我的礼包", "tsy_sdk_icon_member_center_lb"},
            {"5", "常见问题", "tsy_sdk_icon_member_center_proplerm"},
            {"6", "更多", "tsy_sdk_icon_member_center_more"} };
    /**
     * Same rows as data, plus a "7" coupon entry between keys 4 and 5, giving eight rows. It is
     * used when show_coupon equals 1.
     */
    private String[][] data_contains_coupon = {
            {"1", "充值", "tsy_sdk_icon_member_center_recharge"},
            {"8", "实名认证", "tsy_sdk_icon_member_center_realname"},
            {"2", "提现", "tsy_sdk_icon_member_center_take"},
            {"3", "我的游戏", "tsy_sdk_icon_member_center_game"},
            {"4", "我的礼包", "tsy_sdk_icon_member_center_lb"},
            {"7", "优惠券", "tsy_sdk_icon_member_center_coupon"},
            {"5", "常见问题", "tsy_sdk_icon_member_center_proplerm"},
            {"6", "更多", "tsy_sdk_icon_member_center_more"} };
    /**
     * Starts as an empty User, so updateView can draw defaults if the first profile request fails.
     * Each successful profile response replaces it, and updateView skips all work if it is null.
     */
    public User user = new User();
    public static void launch(@NonNull Context context) {
        Intent intent = new Intent(context, TSYMainActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed by the orientation at creation. updateView checks the orientation
        // again to decide where the rename icon goes.
        if (isScreenOriatationPortrait(this)) {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_tsy_main_v"));
        } else {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_tsy_main_h"));
        }
        // The left title button shows the settings icon and is handled in handleTitleBarEvent; the
        // right one shows the close icon.
        setTitle(TSYResourceUtil.getDrawableId(this, "tsy_sdk_icon_setting"), "淘手游",
                TSYResourceUtil.getDrawableId(this, "tsy_sdk_icon_close"));
        // 图片选项
        imageOptions = new ImageOptions.Builder().setCrop(false)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(TSYResourceUtil.getDrawableId(this, "tsy_sdk_icon_user_default"))
                .setFailureDrawableId(TSYResourceUtil.getDrawableId(this, "tsy_sdk_icon_user_default"))
                .setIgnoreGif(true).build();
        // Must come after setContentView, because initView looks up views in the layout inflated
        // there.
        initView();
    }
    private void initView() {
        user_img = (ImageView) findViewById(TSYResourceUtil.getId(this, "user_img"));
        user_name = (TextView) findViewById(TSYResourceUtil.getId(this, "user_name"));
        user_mobile = (TextView) findViewById(TSYResourceUtil.getId(this, "user_mobile"));
        user_exit_game_amount = (TextView) findViewById(TSYResourceUtil.getId(this, "user_exit_game_amount"));
        user_tsy_amount = (TextView) findViewById(TSYResourceUtil.getId(this, "user_tsy_amount"));
        switch_account_txt = (TextView) findViewById(TSYResourceUtil.getId(this, "switch_account_txt"));
        // The label is underlined through HTML markup rather than a text style.
        switch_account_txt.setText(Html.fromHtml("<u>切换账号</u>"));
        switch_account = (LinearLayout) findViewById(TSYResourceUtil.getId(this, "switch_account"));
        switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout steps, in this order: drop the token from TRequest's parameters,
                // initialise xUtils so its cookie store can be used, then delete all stored
                // cookies and stop the polling service. Next, a registered logout listener gets a
                // JSON string with state "0". Finally the login screen opens and this activity
                // finishes, so pressing back will not return to the old account's data.
                TRequest.removeParam("token");
                x.Ext.init(getApplication());
                DbCookieStore.INSTANCE.removeAll();
                PollingUtils.stopPollingService(TSYMainActivity.this, PollingService.class, "com.fenrero.sdk.service.PollingService");
                if (TSYSDK.getInstance().getOnLogoutListener() != null) {
                    TSYSDK.getInstance().getOnLogoutListener().onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
                }
                LoginActivity.launch(TSYMainActivity.this, true);
                finish();
            }
        });
        gridView = (GridView) findViewById(TSYResourceUtil.getId(this, "service_gridView"));
        gridView.setOnItemClickListener(itemClickListener);
        // The grid gets no rows here; rows arrive only when updateView passes one of the two
        // tables to setData.
        adapter = new MemberCenterGridAdapter(this);
        gridView.setAdapter(adapter);
    }
    /**
     * Copies the current user into the header and then picks the grid table. Examples: an empty
     * mobile shows "未绑定手机号", an empty backMoney shows "0.00元", and a backMoney of "12.5" shows
     * "12.5元". Balance is appended to "元" without any check.
     */
    private void updateView() {
        if (null != user) {
            Drawable drawable = this.getResources().getDrawable(
                    TSYResourceUtil.getDrawableId(this, "tsy_sdk_icon_modify_name"));
            // The avatar URL is the image host joined directly with user.pic, so pic is expected
            // to be a path relative to that host.
            x.image().bind(user_img, URLConstants.URL_IMG_HOST + user.pic, imageOptions);
            this.user_name.setText(user.username);
            this.user_mobile.setText(TextUtils.isEmpty(user.mobile) ? "未绑定手机号" : user.mobile);
            this.user_exit_game_amount.setText(TextUtils.isEmpty(user.backMoney) ? "0.00元" : user.backMoney + "元");
            this.user_tsy_amount.setText(user.balance + "元");
            // isnamechanged 0 means the name may still be changed. A pencil icon is added to the
            // right of the name in portrait and below it in landscape, and clicking the name opens
            // the rename screen only when a mobile is bound.
            if (user.isnamechanged == 0) {
                user_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        isScreenOriatationPortrait(this) ? drawable : null, isScreenOriatationPortrait(this) ? null :
                                drawable);
                user_name.setClickable(true);
                user_name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (isBindMobile()) {
                            ModifyUserNameActivity.launch(TSYMainActivity.this, user.username, user.mobile);
                        }
                    }
                });
            } else {
                // Comes after any earlier setOnClickListener, so the name stays unclickable once
                // the server reports that it has been changed.
                user_name.setClickable(false);
                user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Only the exact value 1 shows the coupon entry; any other value uses the seven-row
            // table.
            if (1 == user.show_coupon) {
                adapter.setData(data_contains_coupon);
            } else {
                adapter.setData(data);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, not just the first one. The header and the new-item
        // flag are therefore refreshed after returning from the rename, bind, recharge or other
        // screens. Only the profile request shows a loading message.
        requestProfile();
        check();
    }
    private void check() {
        TRequest.get(this, this, "check", URLConstants.URL_MORE_CHECK, this, false);
    }
    private void requestProfile() {
        TRequest.get(this, this, "requestProfile", URLConstants.URL_PROFILE, null, this, "正在获取用户信息");
    }
    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // A present, non-zero errcode shows errmsg as a toast for either tag and changes no views.
        // A missing errcode, or 0, is treated as success, and the reply's "data" object is read.
        if (response.has("errcode") && response.optInt("errcode") != 0) {
            toast(response.optString("errmsg"));
        } else {
            JSONObject jsonObject = response.optJSONObject("data");
            if ("requestProfile".equals(requestTag)) {
                // The user_info object inside data becomes the new user, and updateView redraws
                // the header and grid from it.
                user = BaseEntity.createEntityFromJson(jsonObject.optJSONObject("user_info"), User.class);
                updateView();
            } else if ("check".equals(requestTag)) {
                // Only the string "1" sets the flag. optString returns an empty string when hasnew
                // is missing, so a missing value counts as false.
                if ("1".equals(jsonObject.optString("hasnew"))) {
                    adapter.setHasNew(true);
                } else {
                    adapter.setHasNew(false);
                }
            }
        }
    }
    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        // On a failed profile request the view is still redrawn from the current user, which is
        // the initial empty User or the last good profile. This still gives the grid a table. A
        // failed "check" changes nothing.
        if ("requestProfile".equals(requestTag)) {
            updateView();
        }
    }
    @Override
    protected void handleTitleBarEvent(int position) {
        super.handleTitleBarEvent(position);
        // The left title button opens the settings dialog; other events are left to BaseActivity.
        if (position == BaseActivity.LEFT_BUTTON) {
            showSettingDialog();
        }
    }
    /**
     * Returns true only when mobile is non-empty and is not the literal text "null"; for example,
     * a mobile of "null" returns false. A false result also opens the bind prompt, so callers need
     * only skip their action.
     */
    private boolean isBindMobile() {
        boolean flag;
        if (user != null && !TextUtils.isEmpty(user.mobile) && !"null".equals(user.mobile)) {
            flag = true;
        } else {
            flag = false;
            showNoticeDialog();
        }
        return flag;
    }
    private void showNoticeDialog() {
        // Confirming closes the shared NoticeDialog instance and then opens the bind-mobile
        // screen; the last argument is null.
        NoticeDialog.getInstance().confirm(this, "请先绑定手机号！", new MaterialRippleView
                .OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                NoticeDialog.getInstance().dismiss();
                BindMobileActivity.launch(TSYMainActivity.this);
            }
        }, null);
    }
    /**
     * 设置Dialog
     */
    private void showSettingDialog() {
        // Each of the three action dialogs follows the same pattern: a styled dialog that closes
        // on an outside touch, centred, with content inflated from its own layout. Each option
        // first dismisses the dialog and then, where needed, checks for a bound mobile. In this
        // dialog, all three edit options require a bound mobile.
        final Dialog dlg = new Dialog(this, TSYResourceUtil.getStyleId(this, "TSYSDKDialogStyle"));
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        // The window attributes are read and written back unchanged; only the gravity is changed.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        View view = LayoutInflater.from(TSYMainActivity.this)
                .inflate(TSYResourceUtil.getLayoutId(TSYMainActivity.this, "tsy_sdk_dialog_setting_alert"), null);
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "close")).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "modify_info_layout")).setOnClickListener(new
                                                                                                                        View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                if (isBindMobile()) {
                    ModifyPersonalInfoActviity.launch(TSYMainActivity.this, user);
                }

            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "modify_mobile_layout")).setOnClickListener(new
                                                                                                                         View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                if (isBindMobile()) {
                    ModifyMobileActivity.launch(TSYMainActivity.this, user, false);
                }
            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "modify_password_layout")).setOnClickListener(new
                                                                                                                           View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                if (isBindMobile()) {
                    ModifyPasswordActivity.launch(TSYMainActivity.this, user);
                }
            }
        });
        // The inflated view becomes the window content only after all its click listeners are
        // attached. The dialog is already showing by this point.
        window.setContentView(view);
    }
    /**
     * 充值Dialog
     */
    private void showRechargeDialog() {
        // Same dialog pattern as the settings dialog. Only the recharge option needs a bound
        // mobile; recharge history and spending history open without that check.
        final Dialog dlg = new Dialog(this, TSYResourceUtil.getStyleId(this, "TSYSDKDialogStyle"));
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        View view = LayoutInflater.from(TSYMainActivity.this)
                .inflate(TSYResourceUtil.getLayoutId(TSYMainActivity.this, "tsy_sdk_dialog_recharge_alert"), null);
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "close")).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "recharge_layout")).setOnClickListener(new
                                                                                                                     View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                if (isBindMobile()) {
                    RechargeActivity.launch(TSYMainActivity.this);
                }
            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "recharge_his_layout")).setOnClickListener(new
                                                                                                                        View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                RechargeHisActivity.launch(TSYMainActivity.this);
            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "pay_his_layout")).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                SpendHisActivity.launch(TSYMainActivity.this);
            }
        });
        window.setContentView(view);
    }
    /**
     * 提现Dialog
     */
    private void showTakeDialog() {
        // Same dialog pattern. Withdrawal and account management open web pages only with a bound
        // mobile, while withdrawal history opens without the check.
        final Dialog dlg = new Dialog(this, TSYResourceUtil.getStyleId(this, "TSYSDKDialogStyle"));
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        View view = LayoutInflater.from(TSYMainActivity.this)
                .inflate(TSYResourceUtil.getLayoutId(TSYMainActivity.this, "tsy_sdk_dialog_take_alert"), null);
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "close")).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "take_layout")).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                if (isBindMobile()) {
                    HtmlActivity.launch(TSYMainActivity.this, URLConstants.URL_H5_EXTRACTION, "提现");
                }
            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "take_his_layout")).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                HtmlActivity.launch(TSYMainActivity.this, URLConstants.URL_H5_EXTRACTION_LIST, "提现记录");
            }
        });
        view.findViewById(TSYResourceUtil.getId(TSYMainActivity.this, "take_account_layout")).setOnClickListener(new
                                                                                                                        View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }
                if (isBindMobile()) {
                    HtmlActivity.launch(TSYMainActivity.this, URLConstants.URL_H5_BANK, "提现账户管理");
                }
            }
        });
        window.setContentView(view);
    }
    /**
     * Dispatches on the row's key, not its position. The coupon table shifts every row after it,
     * so the keys keep each entry tied to its action. Keys 1 and 2 open action dialogs, the others
     * open screens, and an unknown key does nothing.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String key = adapter.getItem(position)[0];
            if ("1".equals(key)) {
                showRechargeDialog();
            } else if ("2".equals(key)) {
                showTakeDialog();
            } else if ("3".equals(key)) {
                HtmlActivity.launch(TSYMainActivity.this, URLConstants.URL_H5_MY_GAME, "我的游戏");
            } else if ("4".equals(key)) {
                HtmlActivity.launch(TSYMainActivity.this, URLConstants.URL_H5_MY_GIFT, "我的礼包");
            } else if ("5".equals(key)) {
                CommonProblemActivity.launch(TSYMainActivity.this);
            } else if ("6".equals(key)) {
                MoreActivity.launch(TSYMainActivity.this);
            } else if ("7".equals(key)) {
                // Opens the coupon list with true and an empty string as its extra arguments.
                CouponListActivity.launch(TSYMainActivity.this, true, "");
            } else if ("8".equals(key)) {
                HtmlActivity.launch(TSYMainActivity.this, URLConstants.URL_H5_MY_CRET, "实名认证");
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A web page that sends the user to log in again closes the member center as well; any
        // other request or result code leaves it open.
        if (requestCode == HtmlActivity.REQUEST_CODE && resultCode == HtmlActivity.RESULT_CODE) {
            finish();
        }
    }
}
