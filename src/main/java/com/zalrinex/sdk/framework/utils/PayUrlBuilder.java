package com.zalrinex.sdk.framework.utils;

import android.content.Context;
import android.net.Uri;

import com.zalrinex.sdk.framework.pay.PayOrder;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;

/**
 * 拼接支付页面地址：订单参数、游戏key，withUser 为真时再加上当前用户
 */
public class PayUrlBuilder {

    public static String build(Context context, String url, PayOrder order, boolean withUser) {
        // Each value is URL-encoded, and any query already in url is kept. Empty order fields are
        // still sent, as empty parameters.
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("order_no", order.getOrderNo())
                .appendQueryParameter("cp_order_no", order.getCpOrderNo())
                .appendQueryParameter("amount", order.getAmount())
                .appendQueryParameter("product_name", order.getProductName())
                .appendQueryParameter("ext", order.getExt())
                .appendQueryParameter("game_key", SdkStorage.getGameKey(context));
        // The user id and token are added only when withUser is true.
        if (withUser) {
            builder.appendQueryParameter("user_id", SdkStorage.getUserId(context))
                    .appendQueryParameter("token", SdkStorage.getUserToken(context));
        }
        return builder.build().toString();
    }
}
