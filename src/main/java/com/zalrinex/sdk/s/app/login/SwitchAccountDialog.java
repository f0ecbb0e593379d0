/*
 * Shows the stored account name with switch and close buttons. Switch dismisses this dialog and,
 * when SdkManager.switchCallback is set, opens a LoginDialog whose results go to that callback.
 * Close only dismisses.
 */
package com.zalrinex.sdk.s.app.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.s.core.SdkManager;
import com.zalrinex.sdk.shell.core.storage.SdkStorage;

/**
 * 用户从浮标打开的切换账号弹窗：显示当前账号；切换账号时打开登录弹窗，结果交给游戏设置的切换账号回调
 */
public class SwitchAccountDialog extends Dialog {

    public SwitchAccountDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(CommonUtil.getResourcesID("maya_switch_account", "layout", context));
        ((TextView) findViewById(CommonUtil.getResourcesID("maya_switch_account_name", "id", context)))
                .setText(SdkStorage.getUserVname(context));
        findViewById(CommonUtil.getResourcesID("maya_switch_account_switch", "id", context)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed first so the login dialog replaces this one instead of
                        // stacking on top of it.
                        dismiss();
                        // If switchCallback is null, the dialog still closes but nothing opens.
                        if (SdkManager.switchCallback != null) {
                            new LoginDialog(context, SdkManager.switchCallback).show();
                        }
                    }
                });
        findViewById(CommonUtil.getResourcesID("maya_switch_account_close", "id", context)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }
}
