/*
 * Shows an untitled exit prompt with one tappable text row per ExitItem; tapping a row opens its
 * URL through an ACTION_VIEW intent. Confirm dismisses the dialog and calls exit. The close button
 * and the back key cancel it and call close.
 */
package com.zalrinex.sdk.s.app.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrinex.sdk.framework.utils.CommonUtil;
import com.zalrinex.sdk.s.core.data.model.ExitItem;

import java.util.List;

/**
 * 带推荐项的退出弹窗，点击推荐项在浏览器中打开。关闭弹窗等同继续游戏。
 */
public class ExitDialogForSecond extends Dialog {

    public interface ExitDialogCallBack {
        void exit();

        void close();
    }

    public ExitDialogForSecond(final Context context, List<ExitItem> items, final ExitDialogCallBack callBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Rows are added to the maya_exit_items LinearLayout, so that id must exist in the layout.
        // An empty list adds no rows.
        setContentView(CommonUtil.getResourcesID("maya_exit_second", "layout", context));
        LinearLayout itemLayout = (LinearLayout) findViewById(CommonUtil.getResourcesID("maya_exit_items", "id", context));
        for (final ExitItem item : items) {
            TextView itemText = new TextView(context);
            itemText.setText(item.getTitle());
            // Padding values are in pixels, not dp, so row height varies with screen density.
            itemText.setPadding(0, 16, 0, 16);
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open while the viewer starts. Each listener holds its own
                    // item through the final loop variable.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
                }
            });
            itemLayout.addView(itemText);
        }
        findViewById(CommonUtil.getResourcesID("maya_exit_confirm", "id", context)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing rather than cancelling keeps the cancel listener, and so
                        // close, from running on the exit path.
                        dismiss();
                        callBack.exit();
                    }
                });
        findViewById(CommonUtil.getResourcesID("maya_exit_close", "id", context)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
