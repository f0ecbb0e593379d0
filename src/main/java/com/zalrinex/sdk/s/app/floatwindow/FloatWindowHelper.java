/*
 * Creates the floating ball for the given Activity early and leaves it either shown or hidden.
 */
package com.zalrinex.sdk.s.app.floatwindow;

import android.app.Activity;
import android.content.Context;

/**
 * 特殊配置下提前创建浮标
 */
public class FloatWindowHelper {

    private final Context context;

    public FloatWindowHelper(Context context) {
        this.context = context;
    }

    /**
     * @param show 创建后是否立即显示
     */
    public void setup(boolean show) {
        // The context must be an Activity; anything else fails this cast.
        FloatWindowManager manager = FloatWindowManager.getInstance((Activity) context);
        if (show) {
            manager.show();
        } else {
            manager.hide();
        }
    }
}
