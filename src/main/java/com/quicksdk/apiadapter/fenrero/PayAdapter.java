/*
 * Starts a TSY payment for a QuickSDK order and turns the TSY outcome into calls on QuickSDK's pay
 * notifier. pay stores the order and binds payListener as TSYSDK's pay listener. It then launches
 * the pay screen with the unit price, count and total. When TSY answers, the listener calls
 * paySuccessed or payCanceled, which read the stored order's CP order id; an exception while
 * launching goes to payFailed instead. The order sits in one field of the shared instance, so a
 * second pay call replaces the order that later callbacks report.
 */
package com.quicksdk.apiadapter.fenrero;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.fenrero.sdk.intf.TSYInterface;
import com.fenrero.sdk.ui.pay.PayActivity;
import com.fenrero.sdk.util.TSYSDK;

import java.util.Locale;

/**
 * Pay opens the TSY pay screen with the order and the role's server, and reports its result to
 * QuickSDK's pay notifier.
 */
public class PayAdapter {
    /**
     * Reuses ActivityAdapter's tag, so this adapter's log lines share one tag with it.
     */
    private static String TAG = ActivityAdapter.TAG;
    /**
     * Order from the latest pay call; every notifier call below reads its CP order id, so pay must
     * have run before any result arrives.
     */
    private OrderInfo orderInfo;

    public static PayAdapter getInstance() {
        return AdapterHolder.INSTANCE;
    }

    /**
     * Bound into TSYSDK by pay; the success JSON is only logged and never parsed for order data.
     */
    TSYInterface.OnPayListener payListener = new TSYInterface.OnPayListener() {

        @Override
        public void onPaySuccess(String json) {
            Log.d(TAG, "TSYInterface.OnPayListener pay success :" + json);
            paySuccessed();
        }

        @Override
        public void onPayCancel() {
            payCanceled();
        }
    };

    public void paySuccessed() {
        Log.d(TAG, "pay successed");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onSuccess("", orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        }
    }

    public void payCanceled() {
        Log.d(TAG, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
        }
    }

    public void payFailed(String message) {
        Log.e(TAG, "pay failed:" + message);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // A null message is passed on as the empty string, so the notifier never receives null
            // here.
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), ((message == null) ? "" : message), "");
        }
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.d(TAG, "pay");
        try {
            this.orderInfo = orderInfo;
            // Bound before the screen opens so its result reaches this adapter; it replaces any
            // pay listener bound earlier.
            TSYSDK.getInstance().onPayListener = payListener;
            // Arguments in order: server id (empty without a role), unit price as amount divided
            // by count, goods name, count, CP order id and total. For example, amount 30 and count
            // 3 give unit "10.00", count "3" and total "30.00".
            PayActivity.launch(activity, roleInfo == null ? "" : roleInfo.getServerID(),
                    money(orderInfo.getAmount() / orderInfo.getCount()), orderInfo.getGoodsName(),
                    String.valueOf(orderInfo.getCount()), orderInfo.getCpOrderID(), money(orderInfo.getAmount()));
        } catch (Exception e) {
            // The error is recorded first, then QuickSDK is told the pay failed with the
            // exception's message.
            ExCollector.reportError(e, ExNode.PAY);
            payFailed(e.getMessage());
        }
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale, so 6 becomes
     * "6.00".
     */
    private static String money(double yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, and JVM class
     * initialisation makes that happen once.
     */
    private static class AdapterHolder {

        private static final PayAdapter INSTANCE = new PayAdapter();

    }
}
