/*
 * Builds an untitled exit prompt whose text comes from ApiConfig.EXIT_CONFIG. Confirm dismisses
 * the dialog and calls exit. The close button and the back key cancel it, which calls close.
 */
package com.zalrinex.sdk.s.app.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.s.core.api.ApiConfig;

/**
 * 普通退出弹窗，提示语来自初始化数据。关闭弹窗等同继续游戏。
 */
public class ExitDialog extends Dialog {

    public interface ExitCallBack {
        void exit();

        void close();
    }

    public ExitDialog(Context context, final ExitCallBack callBack) {
        super(context);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(CommonUtil.getResourcesID("maya_exit_dialog", "layout", context));
        ((TextView) findViewById(CommonUtil.getResourcesID("maya_exit_tips", "id", context))).setText(ApiConfig.EXIT_CONFIG);
        findViewById(CommonUtil.getResourcesID("maya_exit_confirm", "id", context)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss does not fire the cancel listener, so the exit path does not
                        // also trigger close.
                        dismiss();
                        callBack.exit();
                    }
                });
        findViewById(CommonUtil.getResourcesID("maya_exit_close", "id", context)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses cancel rather than dismiss so the cancel listener runs and the game
                        // is told through close.
                        cancel();
                    }
                });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callBack.close();
            }
        });
    }
}
