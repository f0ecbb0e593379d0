package com.fenrero.sdk.ui.pay;

import com.fenrero.sdk.common.URLConstants;

/**
 * 银联H5支付页: the Tencent pay page's flow on the UnionPay page, returning UNION_PAY_RESULT_CODE.
 */
public class UnionPayHtmlActivity extends TencentPayHtmlActivity {

    /**
     * Distinct from the Tencent and WeChat codes, so the caller can tell which page answered.
     */
    public static final int UNION_PAY_REQUEST_CODE = 3005, UNION_PAY_RESULT_CODE = 3006;

    @Override
    protected String getPayUrl() {
        return URLConstants.URL_UNION_PAY;
    }

    @Override
    protected String getPayTitle() {
        return "银联支付";
    }

    @Override
    protected int getResultCode() {
        return UNION_PAY_RESULT_CODE;
    }
}
