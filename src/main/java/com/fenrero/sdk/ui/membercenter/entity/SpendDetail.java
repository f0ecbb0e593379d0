/*
 * A plain record of one spend entry with public fields named like the server's keys; amounts and
 * times stay strings rather than numbers.
 */
package com.fenrero.sdk.ui.membercenter.entity;

import com.fenrero.sdk.base.BaseEntity;

/**
 * 消费明细，tradelogs/list 的 data.list
 */
public class SpendDetail extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String total_fee;
    public String addtime;
    public String stage_name;
    public String game_name;
    public String servicearea_name;
    public String goods_name;
    public String paytype_name;
    public boolean is_open;
}
