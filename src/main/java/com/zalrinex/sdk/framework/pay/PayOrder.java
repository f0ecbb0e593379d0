/*
 * Mutable holder for one pay order. All five fields are strings that start empty rather than null.
 * PayUrlBuilder puts them into the pay page's query. PayWebDialog copies the order number, CP
 * order number and amount into its success Bundle.
 */
package com.zalrinex.sdk.framework.pay;

/**
 * 游戏下的订单。orderNo 和 ext 由SDK在服务端创建订单后填入。
 */
public class PayOrder {

    /**
     * 游戏方订单号
     */
    private String cpOrderNo = "";
    /**
     * 金额（元）
     */
    private String amount = "";
    private String productName = "";
    /**
     * 透传参数
     */
    private String ext = "";
    /**
     * SDK订单号
     */
    private String orderNo = "";

    /**
     * 把 source 的内容复制到 target
     */
    public static void copy(PayOrder target, PayOrder source) {
        // Overwrites all five fields of target, so target keeps its identity while holding
        // source's order; source is not changed.
        target.cpOrderNo = source.cpOrderNo;
        target.amount = source.amount;
        target.productName = source.productName;
        target.ext = source.ext;
        target.orderNo = source.orderNo;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Kept as text and never parsed here; the page receives it as given, e.g. "6.00".
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
