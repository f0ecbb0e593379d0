/*
 * Keeps one floating image, hidden at first, attached to an Activity's decor view at the left edge
 * and centred vertically. A tap hides it and calls releaseFloat on the shell SdkManager.
 * getInstance rebuilds the holder when a different Activity is passed in, and show and hide only
 * toggle visibility.
 */
package com.zalrinex.sdk.s.app.floatwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrinex.sdk.framework.utils.CommonUtil;

/**
 * 游戏界面上的浮标，加在当前 Activity 的窗口上。点击打开切换账号弹窗。
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;

    private final Activity activity;
    private final ImageView floatView;

    private FloatWindowManager(Activity activity) {
        this.activity = activity;
        floatView = new ImageView(activity);
        floatView.setId(CommonUtil.getResourcesID("maya_float_ball", "id", activity));
        floatView.setImageResource(CommonUtil.getResourcesID("maya_float_ball", "drawable", activity));
        floatView.setVisibility(View.GONE);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                com.zalrinex.sdk.shell.app.SdkManager.getInstance().releaseFloat();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    /**
     * 每个 Activity 一个浮标，换了 Activity 时重新创建
     */
    public static synchronized FloatWindowManager getInstance(Activity activity) {
        // Compares Activity identity: the same Activity gets the cached ball, and any other
        // Activity gets a new ball attached to its own window.
        if (instance == null || instance.activity != activity) {
            instance = new FloatWindowManager(activity);
        }
        return instance;
    }

    public void show() {
        floatView.setVisibility(View.VISIBLE);
        // Moves the ball above views added to the decor view later so it stays on top.
        floatView.bringToFront();
    }

    public void hide() {
        floatView.setVisibility(View.GONE);
    }
}
