package com.quicksdk.apiadapter.fenrero;

/**
 * The channel's activity adapter: the adapters of this channel log under its TAG.
 */
public class ActivityAdapter {
    /**
     * Public and non-final: any code may reassign it at runtime.
     */
    public static String TAG = "channel.fenrero";
}
