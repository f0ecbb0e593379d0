/*
 * A plain record of the user's profile with public fields; money values such as balance and coin
 * are strings, while isnamechanged, show_coupon and sex are ints.
 */
package com.fenrero.sdk.ui.membercenter.entity;

import com.fenrero.sdk.base.BaseEntity;

/**
 * 用户信息，user/profile/get 的 data.user_info
 */
public class User extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String username;
    public String mobile;
    public String pic;
    public String backMoney;
    public String balance;
    public String coin;
    public int isnamechanged;
    public int show_coupon;
    public int sex;
    public String nickname;
    public String qq;
}
