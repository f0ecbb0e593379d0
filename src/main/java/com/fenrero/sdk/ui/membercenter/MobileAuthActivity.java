/*
 * Shows the bind-phone screen: it picks a portrait or landscape layout from the screen orientation
 * and sets the title, and it wires no views and sends no requests.
 */
package com.fenrero.sdk.ui.membercenter;

import android.os.Bundle;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.util.TSYResourceUtil;

/**
 * 绑定手机
 */
public class MobileAuthActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isScreenOriatationPortrait(this)){
        	setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_mobile_auth_layout_v"));
        }else{
        	setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_activity_mobile_auth_layout_h"));
        }
        setTitle(false, "绑定手机");
    }

}
