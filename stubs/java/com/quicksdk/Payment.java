/*
 * Stand-in for QuickSDK's pay API (outside code, not on a registry): the order goes to the
 * channel's PayAdapter.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.apiadapter.fenrero.PayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {

    private static final Payment INSTANCE = new Payment();

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        PayAdapter.getInstance().pay(activity, orderInfo, roleInfo);
    }
}
