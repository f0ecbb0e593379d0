/*
 * Runs a checkout screen that reads order details from the launching Intent and shows them. It
 * checks real-name certification once, and reloads the user profile on every resume. The profile
 * reply fills in both balances and asks the server to price the order with the chosen coupon; that
 * reply sets current_total_fee, the amount actually charged, and enables or disables the two
 * balance buttons. Tapping a pay button sets paytype and posts a create-order request; the reply
 * either hands off to the Alipay SDK or one of three HTML pay activities, or reports success
 * straight back for the balance buttons. External results come back through the Alipay listener or
 * onActivityResult and lead to paying() to confirm or payingCancel() to cancel, and every network
 * reply is routed by its request tag.
 */
package com.fenrero.sdk.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.base.HtmlActivity;
import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.BindMobileActivity;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.entity.User;
import com.fenrero.sdk.ui.pay.alipay.Alipay;
import com.fenrero.sdk.ui.pay.alipay.AlipayListener;
import com.fenrero.sdk.ui.pay.alipay.PayResult;
import com.fenrero.sdk.ui.pay.coupon.CouponListActivity;
import com.fenrero.sdk.ui.pay.coupon.entity.Coupon;
import com.fenrero.sdk.util.PubFun;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the ripple listener for all six pay buttons and as the callback object for every
 * TRequest call, so clicks are dispatched by view id and replies by request tag.
 */
public class PayActivity extends BaseActivity implements MaterialRippleView.OnRippleCompleteListener {

    /**
     * paytype codes sent to the server as strings by create() and paying(); in the create reply,
     * only ALI_PAY, TECENT_PAY, WECHAT_PAY and UNION_PAY start an external step, and any other
     * value ends in backGame().
     */
    private final int ALI_PAY = 12, TSY_PAY = 0, TECENT_PAY = 11, WECHAT_PAY = 13, UNION_PAY = 14, PYW_PAY = 99;

    private User user;

    private TextView account_name, goods_type, count, tsy_gold, pyw_gold, money_pay_text, tsy_pay_text, amount_buzu, coupon_amount, daizhifu_amount, least_price_text, formula, pyw_amount_buzu, pyw_pay_text;

    private TextView discount_amount;

    private MaterialRippleView pywpay_btn, tsypay_btn, alipay_btn, wechatpay_btn, tencent_btn, union_btn;

    /**
     * total_fee is the Intent amount and is not reassigned after initView; current_total_fee is
     * the priced amount sent to create and compared with balances, and it falls back to total_fee
     * when pricing fails or the coupon is cleared. bizno comes from the create reply and
     * pay_start_time is stamped when a payment is launched; paying() sends both.
     */
    private String bizno, pay_start_time, goods_count, goods_data, servicearea_id, goods_price, goods_name, total_fee, current_total_fee;

    /**
     * Set just before create() and read again when the create reply arrives, so the reply is
     * handled for whichever button was tapped last.
     */
    private int paytype;

    private RelativeLayout coupon_layout;

    /**
     * Null means no coupon; create() and couponPriceIndex() then send coupon_id "0".
     */
    private Coupon coupon;

    private RelativeLayout discount_layout;

    private View discount_line;

    /**
     * Starts the screen without order extras, so every order field read in initView comes back
     * null.
     */
    public static void launch(@NonNull Context context) {
        Intent intent = new Intent(context, PayActivity.class);
        context.startActivity(intent);
    }

    /**
     * Extra keys must match the getStringExtra keys in initView; amounts travel as strings exactly
     * as given.
     */
    public static void launch(@NonNull Context context, String servicearea_id, String goods_price, String goods_name, String goods_count, String goods_data, String total_fee) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("servicearea_id", servicearea_id);
        intent.putExtra("goods_price", goods_price);
        intent.putExtra("goods_name", goods_name);
        intent.putExtra("goods_count", goods_count);
        intent.putExtra("goods_data", goods_data);
        intent.putExtra("total_fee", total_fee);
        context.startActivity(intent);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenrero.sdk.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layout variants must define every id that initView looks up, because the views are
        // used directly after findViewById.
        if (isScreenOriatationPortrait(this)) {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_pay_layout_v"));
        } else {
            setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_pay_layout_h"));
        }
        setTitle(false, "下单");
        // Must run after setContentView so that findViewById can resolve the views.
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        servicearea_id = intent.getStringExtra("servicearea_id");
        goods_price = intent.getStringExtra("goods_price");
        goods_name = intent.getStringExtra("goods_name");
        goods_count = intent.getStringExtra("goods_count");
        goods_data = intent.getStringExtra("goods_data");
        total_fee = intent.getStringExtra("total_fee");

        account_name = (TextView) findViewById(TSYResourceUtil.getId(this, "account_name"));
        goods_type = (TextView) findViewById(TSYResourceUtil.getId(this, "goods_type"));
        count = (TextView) findViewById(TSYResourceUtil.getId(this, "count"));
        tsy_gold = (TextView) findViewById(TSYResourceUtil.getId(this, "tsy_gold"));
        pyw_gold = (TextView) findViewById(TSYResourceUtil.getId(this, "pyw_gold"));
        money_pay_text = (TextView) findViewById(TSYResourceUtil.getId(this, "money_pay_text"));
        tsy_pay_text = (TextView) findViewById(TSYResourceUtil.getId(this, "tsy_pay_text"));
        amount_buzu = (TextView) findViewById(TSYResourceUtil.getId(this, "amount_buzu"));
        coupon_amount = (TextView) findViewById(TSYResourceUtil.getId(this, "coupon_amount"));
        daizhifu_amount = (TextView) findViewById(TSYResourceUtil.getId(this, "daizhifu_amount"));
        least_price_text = (TextView) findViewById(TSYResourceUtil.getId(this, "least_price_text"));
        formula = (TextView) findViewById(TSYResourceUtil.getId(this, "formula"));

        pywpay_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "pywpay_btn"));
        tsypay_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "tsypay_btn"));
        alipay_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "alipay_btn"));
        wechatpay_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "wechatpay_btn"));
        tencent_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "tencent_btn"));
        union_btn = (MaterialRippleView) findViewById(TSYResourceUtil.getId(this, "union_btn"));

        pyw_amount_buzu = (TextView) findViewById(TSYResourceUtil.getId(this, "pyw_amount_buzu"));
        pyw_pay_text = (TextView) findViewById(TSYResourceUtil.getId(this, "pyw_pay_text"));
        coupon_layout = (RelativeLayout) findViewById(TSYResourceUtil.getId(this, "coupon_layout"));
        // Opens the coupon list with the current coupon and the original total_fee; the chosen
        // coupon returns through the COUPON_REQUEST_CODE branch of onActivityResult.
        coupon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayActivity.this, CouponListActivity.class);
                intent.putExtra("coupon", coupon);
                intent.putExtra("total_fee", total_fee);
                startActivityForResult(intent, CouponListActivity.COUPON_REQUEST_CODE);
            }
        });
        discount_amount = (TextView) findViewById(TSYResourceUtil.getId(this, "discount_amount"));
        discount_layout = (RelativeLayout) findViewById(TSYResourceUtil.getId(this, "discount_layout"));
        discount_line = findViewById(TSYResourceUtil.getId(this, "discount_line"));

        // Every pay button reports to onComplete, which checks the token and then dispatches on
        // the view id.
        tsypay_btn.setOnRippleCompleteListener(this);
        pywpay_btn.setOnRippleCompleteListener(this);
        alipay_btn.setOnRippleCompleteListener(this);
        wechatpay_btn.setOnRippleCompleteListener(this);
        tencent_btn.setOnRippleCompleteListener(this);
        union_btn.setOnRippleCompleteListener(this);

        // 代币游戏名称
        goods_type.setText(goods_name + "：");

        // 数量
        count.setText(goods_count);

        // 消耗游戏币金额
        money_pay_text.setText(total_fee);

        // 待支付
        daizhifu_amount.setText("￥" + total_fee);

        // Starts equal to total_fee until the couponPriceIndex reply replaces it.
        current_total_fee = total_fee;

        // 实名认证
        realName();
    }

    // 判断实名
    private void realName() {
        // GET with tag "realName"; the reply is handled in the realName branch of
        // requestDidSuccess.
        TRequest.get(this, this, "realName", URLConstants.USER_PROFILE_GET_CERT, this, true);
    }

    @Override
    public void onComplete(MaterialRippleView rippleView) {
        // Reads the token from TRequest's shared params; when it is empty, no order is created and
        // the login screen opens instead.
        if (TextUtils.isEmpty(TRequest.getParamsValueByKey(Constants.TOKEN))) {
            toast("登录态失效，请重新登录");
            LoginActivity.launch(this);
            return;
        }
        switchCreateOrder(rippleView);
    }

    /**
     * Matches the tapped view by comparing its id with ids resolved by name at runtime. The two
     * balance buttons ask for confirmation first; the other four create the order at once. An
     * unmatched id does nothing.
     */
    private void switchCreateOrder(MaterialRippleView rippleView) {
        if (rippleView.getId() == TSYResourceUtil.getId(this, "tsypay_btn")) {
            final NoticeDialog noticeDialog = NoticeDialog.getInstance();
            noticeDialog.confirm(this, "确定使用淘手游余额支付吗？", new MaterialRippleView.OnRippleCompleteListener() {

                @Override
                public void onComplete(MaterialRippleView rippleView) {
                    noticeDialog.dismiss();
                    // paytype is set only inside the confirm callback, and the dialog's second
                    // listener is null, so dismissing it leaves paytype unchanged and sends no
                    // request.
                    paytype = TSY_PAY;
                    create();
                }
            }, null);
        } else if (rippleView.getId() == TSYResourceUtil.getId(this, "pywpay_btn")) {
            final NoticeDialog noticeDialog = NoticeDialog.getInstance();
            noticeDialog.confirm(this, "确定使用便宜玩余额支付吗？", new MaterialRippleView.OnRippleCompleteListener() {

                @Override
                public void onComplete(MaterialRippleView rippleView) {
                    noticeDialog.dismiss();
                    paytype = PYW_PAY;
                    create();
                }
            }, null);
        } else if (rippleView.getId() == TSYResourceUtil.getId(this, "alipay_btn")) {
            paytype = ALI_PAY;
            create();
        } else if (rippleView.getId() == TSYResourceUtil.getId(this, "wechatpay_btn")) {
            paytype = WECHAT_PAY;
            create();
        } else if (rippleView.getId() == TSYResourceUtil.getId(this, "tencent_btn")) {
            paytype = TECENT_PAY;
            create();
        } else if (rippleView.getId() == TSYResourceUtil.getId(this, "union_btn")) {
            paytype = UNION_PAY;
            create();
        }
    }

    /**
     * 判断是否绑定了手机号
     */
    private boolean isBindMobile() {
        // True only after a profile has loaded and its mobile field is non-empty.
        return user != null && !TextUtils.isEmpty(user.mobile);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also re-runs couponPriceIndex through the profile reply, so
        // balances and price refresh after returning from the coupon list or the certification
        // page. onActivityResult runs before onResume, so after a coupon pick the price is
        // requested twice.
        requestProfile();
    }

    // 获取游戏折扣信息
    private void requestDiscount() {
        TRequest.get(this, this, "requestDiscount", URLConstants.USER_PROFILE_GET_GAME_INFO, null, this, "获取游戏折扣信息");
    }

    // 获取用户信息
    private void requestProfile() {
        TRequest.get(this, this, "requestProfile", URLConstants.URL_PROFILE, null, this, "正在获取用户信息");
    }

    // 创建订单
    private void create() {
        // The signature is computed over the map after every other field is in place, so a field
        // added after that line would not be covered by it. total_fee carries the priced amount,
        // not the Intent amount.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("servicearea_id", servicearea_id);
        params.put("goods_price", goods_price);
        params.put("goods_name", goods_name);
        params.put("goods_count", goods_count);
        params.put("goods_data", goods_data);
        params.put("total_fee", current_total_fee);
        params.put("paytype", String.valueOf(paytype));
        params.put("coupon_id", (coupon == null ? "0" : coupon.id));
        params.put("signature", TRequest.getSignature(params));
        TRequest.post(this, this, "create", URLConstants.URL_TRADE_CREATE, params, this);
    }

    // 支付中接口
    private void paying(String requestTag, String prepay_response) {
        // requestTag is one of ali_pay, tencent_pay, wechat_pay or union_pay. On success the tag
        // falls through to backGame in requestDidSuccess, and on failure payingFailOperate cancels
        // back to the caller.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizno", bizno);
        params.put("pay_start_time", pay_start_time);
        params.put("prepay_response", prepay_response);
        params.put("paytype", String.valueOf(paytype));
        params.put("signature", TRequest.getSignature(params));
        TRequest.post(this, this, requestTag, URLConstants.URL_TRADE_PAY, params, this);
    }

    // 订单取消
    private void payingCancel() {
        // Cancels the order by the tradelogno from the last create reply; on success
        // requestDidSuccess notifies onPayCancel and closes the screen.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tradelogno", tradelogno);
        params.put("signature", TRequest.getSignature(params));
        TRequest.post(this, this, "payingCancel", URLConstants.URL_TRADE_CANCEL, params, this);
    }

    // 展示页时请求获取优惠信息
    private void couponPriceIndex() {
        // Always prices against the original total_fee rather than current_total_fee, so repeated
        // calls never stack a discount on an already reduced amount. The two branches differ only
        // in coupon_id.
        if (coupon != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("coupon_id", coupon.id);
            params.put("total_money", total_fee);
            params.put("signature", TRequest.getSignature(params));
            TRequest.post(this, this, "couponPriceIndex", URLConstants.URL_COUPON_PRICE_INDEX, params, this);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("coupon_id", "0");
            params.put("total_money", total_fee);
            params.put("signature", TRequest.getSignature(params));
            TRequest.post(this, this, "couponPriceIndex", URLConstants.URL_COUPON_PRICE_INDEX, params, this);
        }

    }

    // 订单号
    private String tradelogno;

    /**
     * Reports the Intent total_fee with state "0", not the charged amount: with total_fee "6.00"
     * priced down to "5.00", the amount is still "6.00". It returns an empty string if building
     * the JSON throws.
     */
    private String creatResultJson() {
        String jsonStr = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("amount", total_fee);
            jsonObj.put("state", "0");
            jsonStr = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // Checked in this order: the special errcode opens jumpurl in HtmlActivity and stops; any
        // other non-"0" errcode shows errmsg and goes through the same failure handling as a
        // transport error; only errcode "0" reaches the tag branches below.
        if ("102010".equals(response.optString("errcode"))) {
            String url = response.optString("jumpurl");
            HtmlActivity.launch(this, url, " ");
        } else if (!"0".equals(response.optString("errcode"))) {
            toast(response.optString("errmsg"));
            payingFailOperate(requestTag);
        } else if ("realName".equals(requestTag)) {

            // A prompt appears only when has_cert is "0". With is_force "1" there is a single
            // button, which leads to the certification page; otherwise a second button just closes
            // the dialog and checkout goes on.
            final JSONObject obj = response.optJSONObject("data");
            if (obj.optString("has_cert").equals("0")) {
                if (obj.optString("is_force").equals("1")) {
                    final NoticeDialog noticeDialog = NoticeDialog.getInstance();
                    noticeDialog.onlyConfirm(this, "根据文化部《网络游戏管理暂行办法》请先登记本人实名信息", new MaterialRippleView.OnRippleCompleteListener() {

                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            noticeDialog.dismiss();
                            HtmlActivity.launch(PayActivity.this, URLConstants.URL_H5_MY_CRET, "实名认证");
                        }
                    }, false);

                } else {
                    final NoticeDialog noticeDialog = NoticeDialog.getInstance();
                    noticeDialog.confirm(this, "根据文化部《网络游戏管理暂行办法》请先登记本人实名信息", new MaterialRippleView.OnRippleCompleteListener() {

                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            noticeDialog.dismiss();
                            HtmlActivity.launch(PayActivity.this, URLConstants.URL_H5_MY_CRET, "实名认证");
                        }
                    }, new MaterialRippleView.OnRippleCompleteListener() {

                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            noticeDialog.dismiss();

                        }
                    });
                }
            }

        } else if ("requestProfile".equals(requestTag)) {
            // 用户信息
            user = BaseEntity.createEntityFromJson(response.optJSONObject("data").optJSONObject("user_info"), User.class);
            // user must be assigned before refreshTsyPayButton runs, because that method reads
            // user.balance and user.coin.
            account_name.setText(user.username);
            tsy_gold.setText(user.balance);
            pyw_gold.setText(user.coin);
            // 刷新淘手游支付按钮状态
            refreshTsyPayButton();

            // 请求 优惠 信息
            couponPriceIndex();

            // The coupon row is shown only when show_coupon is exactly 1.
            coupon_layout.setVisibility(1 == user.show_coupon ? View.VISIBLE : View.GONE);
        } else if ("create".equals(requestTag)) {
            // A reply without data does nothing, and the screen stays open for another try.
            JSONObject data = response.optJSONObject("data");

            if (data != null) {
                tradelogno = data.optString("tradelogno");
                bizno = data.optString("bizno");

                if (paytype == ALI_PAY) {
                    // Alipay receives the pay_params string from data.pay_info.
                    String pay_params = data.optJSONObject("pay_info").optString("pay_params");
                    alipay(pay_params);
                } else if (paytype == TECENT_PAY) {
                    gotoTencentPayH5();
                } else if (paytype == WECHAT_PAY) {
                    gotoWechatPayH5();
                } else if (paytype == UNION_PAY) {
                    gotoUnionPayH5();
                } else {
                    // The balance buttons (TSY_PAY, PYW_PAY) have no external step after create,
                    // so success is reported to the caller at once.
                    backGame();
                }
            }
        } else if ("payingCancel".equals(requestTag)) {
            if (TSYSDK.getInstance().getOnPayListener() != null) {
                TSYSDK.getInstance().getOnPayListener().onPayCancel();
            }
            finish();
        } else if ("couponPriceIndex".equals(requestTag)) {
            // refreshCouponView replaces current_total_fee first, so the button check that follows
            // compares the balances with the new amount.
            refreshCouponView(response.optJSONObject("data"));
            refreshTsyPayButton();
        } else {
            // Successful paying() replies (ali_pay, tencent_pay, wechat_pay, union_pay) land here
            // and report success through backGame.
            backGame();
        }

    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        // Transport failures share the per-tag handling used for non-zero errcodes.
        payingFailOperate(requestTag);
    }

    /**
     * Only the pay-confirmation tags close the screen and notify onPayCancel. Profile, create and
     * cancel failures just show a toast and leave the screen open. A pricing failure resets
     * current_total_fee to the full total_fee. The realName tag has no branch here.
     */
    private void payingFailOperate(String requestTag) {
        if ("requestProfile".equals(requestTag)) {
            toast("用户信息获取失败");
        } else if ("create".equals(requestTag)) {
            toast("下单失败！");
        } else if ("payingCancel".equals(requestTag)) {
            toast("订单取消失败!");
        } else if ("couponPriceIndex".equals(requestTag)) {
            current_total_fee = total_fee;
            toast("获取价格失败！");
        } else if ("ali_pay".equals(requestTag) || "tencent_pay".equals(requestTag) || "wechat_pay".equals(requestTag) || "union_pay".equals(requestTag)) {
            toast("支付失败！");
            if (TSYSDK.getInstance().getOnPayListener() != null) {
                TSYSDK.getInstance().getOnPayListener().onPayCancel();
            }
            finish();
        }
    }

    /**
     * Notifies the SDK pay listener, when one is registered, with creatResultJson and then closes
     * the screen either way.
     */
    private void backGame() {
        if (TSYSDK.getInstance().getOnPayListener() != null) {
            TSYSDK.getInstance().getOnPayListener().onPaySuccess(creatResultJson());
        }
        finish();
    }

    /**
     * Receives the Alipay SDK result. Only the status string "9000" goes on to paying(); every
     * other status cancels the order on the server.
     */
    AlipayListener listener = new AlipayListener() {

        /*
         * (non-Javadoc)
         *
         * @see com.fenrero.sdk.ui.pay.alipay.AlipayListener#payResult(com.fenrero.sdk.ui.pay.alipay.PayResult)
         */
        @Override
        public void payResult(PayResult payResult) {
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {

                // Wraps the raw result as {"result": ...} before sending it. If the put throws,
                // resultInfo keeps the raw string.
                resultInfo = payResult.getResult();
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("result", resultInfo);
                    resultInfo = jsonObj.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                paying("ali_pay", resultInfo);
            } else {
                payingCancel();
            }
        }
    };
    /**
     * Holds the last Alipay result; it is written only by the listener above.
     */
    String resultInfo ;

    private void alipay(String pay_params) {
        // Stamped before the SDK launches and sent later as pay_start_time by paying().
        pay_start_time = PubFun.getCurrentDateAndTime();
        Alipay ali = new Alipay(PayActivity.this);
        ali.goToAlipay(pay_params, listener);
    }

    private void gotoTencentPayH5() {
        pay_start_time = PubFun.getCurrentDateAndTime();
        // Each HTML pay activity receives only bizno; its outcome comes back through
        // onActivityResult with that activity's request and result codes.
        Intent intent = new Intent(PayActivity.this, TencentPayHtmlActivity.class);
        intent.putExtra("bizno", bizno);
        startActivityForResult(intent, TencentPayHtmlActivity.TECENT_PAY_REQUEST_CODE);
    }

    private void gotoWechatPayH5() {
        pay_start_time = PubFun.getCurrentDateAndTime();
        Intent intent = new Intent(PayActivity.this, WechatPayHtmlActivity.class);
        intent.putExtra("bizno", bizno);
        startActivityForResult(intent, WechatPayHtmlActivity.WECHAT_PAY_REQUEST_CODE);
    }

    private void gotoUnionPayH5() {
        pay_start_time = PubFun.getCurrentDateAndTime();
        Intent intent = new Intent(PayActivity.this, UnionPayHtmlActivity.class);
        intent.putExtra("bizno", bizno);
        startActivityForResult(intent, UnionPayHtmlActivity.UNION_PAY_REQUEST_CODE);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A branch runs only when both the request code and the matching result code agree; any
        // other result code leaves the order open with nothing sent. A missing isSuccess extra
        // counts as success because the default is true.
        if (requestCode == TencentPayHtmlActivity.TECENT_PAY_REQUEST_CODE && resultCode == TencentPayHtmlActivity.TECENT_PAY_RESULT_CODE) {
            if (data != null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", true);
                if (isSuccess) {
                    paying("tencent_pay", "");
                } else {
                    payingCancel();
                }
            }
        } else if (requestCode == WechatPayHtmlActivity.WECHAT_PAY_REQUEST_CODE && resultCode == WechatPayHtmlActivity.WECHAT_PAY_RESULT_CODE) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", true);
            if (isSuccess) {
                paying("wechat_pay", "");
            } else {
                payingCancel();
            }
        } else if (requestCode == UnionPayHtmlActivity.UNION_PAY_REQUEST_CODE && resultCode == UnionPayHtmlActivity.UNION_PAY_RESULT_CODE) {
            boolean isSuccess = data.getBooleanExtra("isSuccess", true);
            if (isSuccess) {
                paying("union_pay", "");
            } else {
                payingCancel();
            }
        } else if (requestCode == CouponListActivity.COUPON_REQUEST_CODE && resultCode == CouponListActivity.COUPON_RESULT_CODE) {
            if (data != null) {
                // A returned coupon is priced by the server. A null Intent clears the coupon and
                // restores the full total locally: with total_fee "6.00", the screen shows "￥6.00"
                // to pay and current_total_fee becomes "6.00".
                coupon = (Coupon) data.getSerializableExtra("coupon");
                couponPriceIndex();
            } else {
                coupon = null;
                coupon_amount.setText("未选择");
                formula.setText("");
                formula.setVisibility(View.GONE);
                daizhifu_amount.setText("￥" + total_fee);
                least_price_text.setVisibility(View.GONE);
                current_total_fee = total_fee;
                refreshTsyPayButton();
            }
        }
    }

    /**
     * 刷新淘手游支付按钮的状态
     */
    private void refreshTsyPayButton() {

        // 淘手游余额相关
        String balance = user.balance;
        // isEnough is true when the balance is below the fee. With balance "5.00" and fee "6.00",
        // the shortfall text shows, the label turns grey and the button is disabled; with balance
        // "10" the button is enabled. Empty values skip the check and keep the previous state, and
        // non-numeric text makes Double.parseDouble throw NumberFormatException.
        if (!TextUtils.isEmpty(balance) && !TextUtils.isEmpty(current_total_fee)) {

            boolean isEnough = Double.parseDouble(balance) < Double.parseDouble(current_total_fee);
            // 金额不足补足部分
            amount_buzu.setVisibility(isEnough ? View.VISIBLE : View.GONE);
            // 金额不足文本颜色变灰
            tsy_pay_text.setTextColor(isEnough ? getResources().getColor(TSYResourceUtil.getColorId(this, "cpb_grey")) : Color.parseColor("#4a4a4a"));
            // 淘手游支付按钮状态
            tsypay_btn.setEnabled(!isEnough);
        }

        // 便宜玩余额相关
        String coin = user.coin;
        // Applies the same rule to user.coin and the pywpay_btn controls.
        if (!TextUtils.isEmpty(coin) && !TextUtils.isEmpty(current_total_fee)) {

            boolean isEnough = Double.parseDouble(coin) < Double.parseDouble(current_total_fee);
            // 金额不足补足部分
            pyw_amount_buzu.setVisibility(isEnough ? View.VISIBLE : View.GONE);
            // 金额不足文本颜色变灰
            pyw_pay_text.setTextColor(isEnough ? getResources().getColor(TSYResourceUtil.getColorId(this, "cpb_grey")) : Color.parseColor("#4a4a4a"));
            // 便宜玩支付按钮状态
            pywpay_btn.setEnabled(!isEnough);
        }
    }

    /**
     * 刷新优惠信息
     */
    private void refreshCouponView(JSONObject jsonObject) {
        // The server's total_fee becomes the amount charged from here on. reduce_fee is shown
        // behind a minus sign.
        current_total_fee = jsonObject.optString("total_fee");
        String reduce_fee = jsonObject.optString("reduce_fee");
        int isshow_discount_ratio = jsonObject.optInt("isshow_discount_ratio");
        double discountratio = jsonObject.optDouble("discountratio");

        // 默认不显示折扣信息
        if (isshow_discount_ratio != 0) {
            discount_layout.setVisibility(View.VISIBLE);
            // The ratio is divided by ten for the label, so 85 shows "8.5折". The discount row is
            // only ever made visible here, never hidden again.
            discount_amount.setText((discountratio / 10) + "折");
            discount_line.setVisibility(View.VISIBLE);
        }

        coupon_amount.setText("-￥" + reduce_fee);
        // Only the exact string "0.01" shows the minimum-price note; "0.010" would show as an
        // ordinary amount.
        if ("0.01".equals(current_total_fee)) {
            least_price_text.setVisibility(View.VISIBLE);
            daizhifu_amount.setText("￥0.01");
        } else {
            least_price_text.setVisibility(View.GONE);
            daizhifu_amount.setText("￥" + current_total_fee);
        }
    }

    private void showNoticeDialog() {
        // The dialog is shown before its content view is set on the window, and a tap outside
        // closes it. The bind button dismisses it and opens BindMobileActivity.
        final Dialog dlg = new Dialog(this, TSYResourceUtil.getStyleId(this, "TSYSDKNoticeDialogStyle"));
        dlg.setCanceledOnTouchOutside(true);

        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        // 实例化dialog的显示界面
        View view = LayoutInflater.from(this).inflate(TSYResourceUtil.getLayoutId(this, "tsy_sdk_dialog_notice_big"), null);

        // 去绑定手机按钮
        MaterialRippleView bindBtn = (MaterialRippleView) view.findViewById(TSYResourceUtil.getId(this, "bind_mobile_btn"));
        bindBtn.setOnRippleCompleteListener(new MaterialRippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(MaterialRippleView rippleView) {
                dlg.dismiss();
                BindMobileActivity.launch(PayActivity.this);
            }
        });

        window.setContentView(view);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; the portrait or landscape layout is chosen once, in
        // onCreate.
        super.onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenrero.sdk.base.BaseActivity#handleTitleBarEvent(int)
     */
    @Override
    protected void handleTitleBarEvent(int type) {
        // 2: 标题栏返回
        if (type == BaseActivity.RIGHT_BUTTON) {
            // The caller is told of cancellation before the base class handles the button; no
            // payingCancel request is sent on this path.
            if (TSYSDK.getInstance().getOnPayListener() != null) {
                TSYSDK.getInstance().getOnPayListener().onPayCancel();
            }
        }
        super.handleTitleBarEvent(type);
    }
}
