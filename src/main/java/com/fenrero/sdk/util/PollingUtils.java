/*
 * Starts and stops a repeating alarm that launches a given Service with a given action. Both calls
 * build their PendingIntent the same way, so stop must get the same class and action as start to
 * match and cancel it.
 */
package com.fenrero.sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用 AlarmManager 定时启动轮询 Service。
 */
public class PollingUtils {

    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires at once, then every seconds * 1000 ms on the elapsed clock, which
        // does not wake the device; the long literal keeps large counts from overflowing int.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                seconds * 1000L, pendingIntent(context, cls, action));
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = pendingIntent(context, cls, action);
        manager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well keeps a later lookup from reusing it.
        pendingIntent.cancel();
    }

    private static PendingIntent pendingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context.getApplicationContext(), cls);
        intent.setAction(action);
        return PendingIntent.getService(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
