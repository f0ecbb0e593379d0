/*
 * A plain record of one coupon; CouponListActivity reads it from and puts it into an Intent as a
 * serializable extra, so its fields must stay serializable.
 */
package com.fenrero.sdk.ui.pay.coupon.entity;

import com.fenrero.sdk.base.BaseEntity;

/**
 * 优惠券，user/profile/get-coupon-list 的列表项
 */
public class Coupon extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String id;
    public boolean isCheck;
    public String status;
    public String condition_status;
    public String type;
    public String value;
    public String name;
    public String expire_time;
    public String platform_name;
    public String condition;
}
