/*
 * One game-list item; every field is a String, so amounts, ratios and flags are kept as their JSON
 * text and are not parsed.
 */
package com.fenrero.sdk.ui.membercenter.entity;

import com.fenrero.sdk.base.BaseEntity;

/**
 * 我的游戏，user/mygames/index 的 data.list
 */
public class MyGame extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public String gameuserid;
    public String is_quit_game;
    public String gamepic;
    public String name;
    public String addtime;
    public String isshow_cashback_ratio;
    public String totalRecharge;
    public String quit_game_cashback_ratio;
    public String cashback;
}
