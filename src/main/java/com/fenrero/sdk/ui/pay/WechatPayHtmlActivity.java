package com.fenrero.sdk.ui.pay;

import com.fenrero.sdk.common.URLConstants;

/**
 * 微信H5支付页: the Tencent pay page's flow on the WeChat page, returning WECHAT_PAY_RESULT_CODE.
 */
public class WechatPayHtmlActivity extends TencentPayHtmlActivity {

    /**
     * Its own request and result pair, distinct from the other pay pages and the coupon list.
     */
    public static final int WECHAT_PAY_REQUEST_CODE = 3003, WECHAT_PAY_RESULT_CODE = 3004;

    @Override
    protected String getPayUrl() {
        return URLConstants.URL_WECHAT_PAY;
    }

    @Override
    protected String getPayTitle() {
        return "微信支付";
    }

    @Override
    protected int getResultCode() {
        return WECHAT_PAY_RESULT_CODE;
    }
}
