package com.fenrero.sdk.ui.pay.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.base.BaseEntity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.pay.coupon.adapter.CouponListAdapter;
import com.fenrero.sdk.ui.pay.coupon.entity.Coupon;
import com.fenrero.sdk.util.TSYResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 优惠券列表. From the member center ("isFromCenter") it only lists the coupons. From the pay page it
 * also picks one: a tap returns COUPON_RESULT_CODE with the Coupon under "coupon", "不使用优惠券"
 * returns COUPON_RESULT_CODE with no data, and closing returns nothing.
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Distinct from the pay pages' codes (3001 to 3006), so a caller can tell the results apart.
     */
    public static final int COUPON_REQUEST_CODE = 3007, COUPON_RESULT_CODE = 3008;

    private CouponListAdapter adapter;

    /**
     * The coupon already chosen on the pay page, shown checked; null when none.
     */
    private Coupon coupon;

    /**
     * This uses startActivity, so no result reaches the caller and no "coupon" is shown checked.
     * The pay page must start this for a result and with its own extras.
     */
    public static void launch(Context context, boolean isFromCenter, String total_fee) {
        Intent intent = new Intent(context, CouponListActivity.class);
        intent.putExtra("isFromCenter", isFromCenter);
        intent.putExtra("total_fee", total_fee);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_coupon_list"));
        setTitle(false, "优惠券");
        Intent intent = getIntent();
        boolean isFromCenter = intent.getBooleanExtra("isFromCenter", false);
        // A missing extra gives null, and nothing is shown checked.
        coupon = (Coupon) intent.getSerializableExtra("coupon");

        ListView listView = (ListView) findViewById(TSYResourceUtil.getId(this, "coupon_list"));
        // Only the pay page picks: from the member center the cells take no clicks.
        adapter = new CouponListAdapter(this, isFromCenter ? null : this, isFromCenter);
        // One column in portrait, two in landscape.
        adapter.setColumns(isScreenOriatationPortrait(this) ? 1 : 2);
        listView.setAdapter(adapter);

        View clear_btn = findViewById(TSYResourceUtil.getId(this, "clear_btn"));
        clear_btn.setVisibility(isFromCenter ? View.GONE : View.VISIBLE);
        clear_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A result with no Intent means no coupon is used. Closing instead leaves the
                // result as RESULT_CANCELED.
                setResult(COUPON_RESULT_CODE);
                finish();
            }
        });

        // The server marks the coupons whose condition the order total meets.
        Map<String, String> params = new HashMap<String, String>();
        params.put("total_fee", intent.getStringExtra("total_fee"));
        // This activity handles the reply in requestDidSuccess or requestDidFailed, under the tag
        // "getCouponList".
        TRequest.get(this, this, "getCouponList", URLConstants.URL_COUPON_LIST, params, this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("coupon", (Coupon) v.getTag());
        setResult(COUPON_RESULT_CODE, intent);
        finish();
    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject response) {
        super.requestDidSuccess(requestTag, response);
        // optString turns a numeric 0 into "0", so both forms pass. A missing or other errcode
        // shows errmsg.
        if (!"0".equals(response.optString("errcode"))) {
            toast(response.optString("errmsg"));
        } else if ("getCouponList".equals(requestTag)) {
            try {
                // The chosen coupon is passed so the adapter can mark it. A parse failure is only
                // logged and leaves the list as it was.
                adapter.setData(BaseEntity.getListByReflect(response.optJSONObject("data"), "list", Coupon.class), coupon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable t, int errorNo, String strMsg) {
        super.requestDidFailed(requestTag, t, errorNo, strMsg);
        // Every failure shows the same toast, and the list stays as it was.
        toast("获取优惠券失败！");
    }
}
