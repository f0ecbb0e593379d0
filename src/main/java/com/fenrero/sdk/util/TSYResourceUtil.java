/*
 * Looks up resource ids by name in the host app's package, so SDK layouts, views, drawables,
 * styles and colors are found without a generated R class; every getter calls one shared lookup
 * with a different resource type.
 */
package com.fenrero.sdk.util;

import android.content.Context;

/**
 * 按名字查资源 id，找不到返回 0。
 */
public class TSYResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Uses the context's package name, so the SDK resources must be merged into the app that
        // owns the context.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
