/*
 * One recharge record; is_open is the only boolean, read with optBoolean, so a missing key leaves
 * false and the string "true" also counts as true.
 */
package com.fenrero.sdk.ui.membercenter.entity;

import com.fenrero.sdk.base.BaseEntity;

/**
 * 充值明细，recharge/list 的 data.list
 */
public class RechargeDetail extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String total_fee;
    public String addtime;
    public String status_name;
    public String pay_from;
    public String paytype_name;
    public String bizno;
    public boolean is_open;
}
