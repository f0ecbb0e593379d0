/*
 * Simple prompt dialog built from the layout maya_common_dialog, found by name, with a title, a
 * message and one button. Its views are looked up once in the constructor; the setters only change
 * their text and the button's handler.
 */
package com.zalrinex.sdk.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalrinex.sdk.framework.utils.CommonUtil;

/**
 * 提示弹窗：标题、内容和一个按钮，点击按钮后关闭
 */
public class CommonDialog extends Dialog {

    private final TextView titleText;
    private final TextView messageText;
    private final Button positiveButton;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(CommonUtil.getResourcesID("maya_common_dialog", "layout", context));
        titleText = (TextView) findViewById(CommonUtil.getResourcesID("maya_common_dialog_title", "id", context));
        messageText = (TextView) findViewById(CommonUtil.getResourcesID("maya_common_dialog_message", "id", context));
        positiveButton = (Button) findViewById(CommonUtil.getResourcesID("maya_common_dialog_positive", "id", context));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, which must be non-null.
                dismiss();
                listener.onClick(v);
            }
        });
    }
}
