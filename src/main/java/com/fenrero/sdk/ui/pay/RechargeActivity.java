/*
 * Top-up screen: the user types an amount and taps a payment button, and rechargeCreate posts a
 * signed order request. When the reply succeeds, its tradelogno and bizno are stored and the
 * handler branches on paytype: it either hands pay_params to the Alipay SDK or starts an HTML
 * payment activity for result, whose answer onActivityResult turns into a toast. paytype is
 * written by the click just before the request and read again when the reply arrives, so a tap on
 * the other button before then changes which branch runs.
 */
package com.fenrero.sdk.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.pay.alipay.Alipay;
import com.fenrero.sdk.ui.pay.alipay.AlipayListener;
import com.fenrero.sdk.ui.pay.alipay.PayResult;
import com.fenrero.sdk.util.PubFun;
import com.fenrero.sdk.util.TSYResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {
	
	private EditText price_edit;
	private ImageView ali_img_button, union_img_button;
	/**
	 * Numeric code sent as "paytype" and checked again in requestDidSuccess to pick the payment
	 * route.
	 */
	private int paytype;// 12支付宝充值
	/**
	 * Codes written into paytype; the two buttons set 12 and 14.
	 */
	private final int ALI_RECHARGE = 12, TCENT_RECHARGE = 11,UNION_PAY = 14;
	/**
	 * Taken from the order reply; bizno is passed to the HTML payment activities.
	 */
	private String tradelogno, bizno;
	/**
	 * Set to the current date and time whenever a payment flow starts.
	 */
	private String pay_start_time;
	
	public static void launch(@NonNull Context context) {
		Intent intent = new Intent(context, RechargeActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait and landscape use different layouts, and both must hold the view ids initView
		// looks up.
		if(isScreenOriatationPortrait(this)){
			setContentView(TSYResourceUtil.getLayoutId(this,
					"tsy_sdk_activity_recharge_layout_v"));
		}else{
			setContentView(TSYResourceUtil.getLayoutId(this,
					"tsy_sdk_activity_recharge_layout_h"));
		}
		setTitle(true, "充值");
		initView();
	}

	private void initView() {
		price_edit = (EditText) findViewById(TSYResourceUtil.getId(this,
				"price_edit"));
		ali_img_button = (ImageView) findViewById(TSYResourceUtil.getId(this,
				"ali_img_button"));
		ali_img_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paytype = ALI_RECHARGE;
				rechargeCreate();
			}
		});
		union_img_button = (ImageView) findViewById(TSYResourceUtil.getId(this,
				"union_img_button"));
		union_img_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				paytype = UNION_PAY;
				rechargeCreate();
			}
		});
	}

	private void rechargeCreate() {
		// Only empty input is rejected; any other text is sent unchanged as total_fee.
		if (TextUtils.isEmpty(price_edit.getText().toString())) {
			toast("请输入充值金额！");
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("total_fee", price_edit.getText().toString());
		params.put("paytype", String.valueOf(paytype));
		// The signature is computed from total_fee and paytype before it is put into the map, so
		// it is not part of its own input.
		params.put("signature",
				TRequest.getSignature(params));
		TRequest.post(this, this, "rechargeCreate",
				URLConstants.URL_RECHARGE, params,
				this);
	}

	@Override
	public void requestDidSuccess(String requestTag, JSONObject response) {
		super.requestDidSuccess(requestTag, response);
		String errcode = response.optString("errcode");
		// Any errcode other than "0", including a missing one, shows the server's errmsg and
		// starts no payment.
		if(!"0".equals(errcode)){
			toast(response.optString("errmsg"));
		}else{
			if("rechargeCreate".equals(requestTag)){
				JSONObject data = response.optJSONObject("data");
				if(data != null){
					tradelogno = data.optString("tradelogno");
					bizno = data.optString("bizno");
					if(paytype == ALI_RECHARGE){
						// The pay_params string from data.pay_info is handed over as it is to the
						// Alipay SDK.
						String pay_params = data.optJSONObject("pay_info").optString("pay_params");
						alipay(pay_params);
					}else if(paytype == TCENT_RECHARGE){
						gotoTencentPayH5();
					}else if(paytype == UNION_PAY){
						gotoUnionPayH5();
					}
				}
			}else if("ali_recharge".equals(requestTag)){
				toast("充值成功！");
			}
		}
	}

	@Override
	public void requestDidFailed(String requestTag, Throwable t, int errorNo,
			String strMsg) {
		super.requestDidFailed(requestTag, t, errorNo, strMsg);
		// Every failed request shows the same failure toast, whatever its tag.
		rechargeFailOperate(requestTag);
	}
	
	private void rechargeFailOperate(String requestTag){
		toast("充值失败！");
	}

	private void alipay(String pay_params){
		pay_start_time = PubFun.getCurrentDateAndTime();
		new Alipay(this).goToAlipay(pay_params, listener);
	}
	
	/**
	 * Only result status "9000" counts as a successful payment; every other status shows the
	 * failure toast.
	 */
	AlipayListener listener = new AlipayListener() {
		
		@Override
		public void payResult(PayResult payResult) {
			if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
				toast("支付成功");
			} else {
				toast("支付失败");
			}
		}
	};
	
	private void gotoTencentPayH5(){
		pay_start_time = PubFun.getCurrentDateAndTime();
		Intent intent = new Intent(this, TencentPayHtmlActivity.class);
		intent.putExtra("bizno", bizno);
		startActivityForResult(intent, TencentPayHtmlActivity.TECENT_PAY_REQUEST_CODE);
	}
	
	private void gotoUnionPayH5(){
		pay_start_time = PubFun.getCurrentDateAndTime();
		Intent intent = new Intent(this, UnionPayHtmlActivity.class);
		intent.putExtra("bizno", bizno);
		startActivityForResult(intent, UnionPayHtmlActivity.UNION_PAY_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and that activity's own result code must match, so any other
		// result code shows no toast. A missing isSuccess extra defaults to true and shows
		// success.
		if(requestCode == TencentPayHtmlActivity.TECENT_PAY_REQUEST_CODE && resultCode == TencentPayHtmlActivity.TECENT_PAY_RESULT_CODE){
			if(data != null){
				boolean isSuccess = data.getBooleanExtra("isSuccess", true);
				if(isSuccess){
					toast("充值成功");
				}else{
					toast("充值失败");
				}
			}
		}else if(requestCode == UnionPayHtmlActivity.UNION_PAY_REQUEST_CODE && resultCode == UnionPayHtmlActivity.UNION_PAY_RESULT_CODE){
			boolean isSuccess = data.getBooleanExtra("isSuccess", true);
			if(isSuccess){
				toast("充值成功");
			}else{
				toast("充值失败");
			}
		}
	}

	@Override
	protected void handleTitleBarEvent(int position) {
		super.handleTitleBarEvent(position);
		// The left title button closes the screen.
		if(position==BaseActivity.LEFT_BUTTON){
			finish();
		}
	}
}
