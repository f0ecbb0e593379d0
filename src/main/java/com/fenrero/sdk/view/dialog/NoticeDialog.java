/*
 * The lazily made singleton keeps only the current Dialog: each show dismisses it and builds a
 * fresh one from the notice layout, so a second notice replaces the first instead of stacking.
 * Because the wrapper closes the dialog before calling the listener, a listener may open another
 * notice at once without it being dismissed again. The kept Dialog holds its context until the
 * next dismiss.
 */
package com.fenrero.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrero.sdk.ui.login.BindMobileActivity;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.view.material.MaterialRippleView;
import com.fenrero.sdk.view.material.MaterialRippleView.OnRippleCompleteListener;

/**
 * 提示框（单例，同一时间只显示一个）：点任一按钮先关闭提示框，再回调该按钮的监听。
 */
public class NoticeDialog {

    private static NoticeDialog instance;
    private Dialog dialog;

    private NoticeDialog() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized NoticeDialog getInstance() {
        if (instance == null) {
            instance = new NoticeDialog();
        }
        return instance;
    }

    /** 只有"确定"按钮 */
    public void onlyConfirm(Context context, String message, OnRippleCompleteListener onConfirm, boolean cancelable) {
        // The cancel button is hidden; cancelable decides whether back and outside taps close the
        // dialog.
        show(context, message, "确定", onConfirm, null, false, cancelable);
    }

    /** "确定"、"取消"两个按钮，onCancel 可为 null */
    public void confirm(Context context, String message, OnRippleCompleteListener onConfirm,
                        OnRippleCompleteListener onCancel) {
        // Always cancelable; a null onCancel makes the cancel button just close the dialog.
        show(context, message, "确定", onConfirm, onCancel, true, true);
    }

    /** 提示绑定手机，"去绑定"打开绑定手机页面 */
    public void show(final Context context) {
        // Its cancel button only closes the dialog; the bind page is launched with the context
        // given here.
        show(context, "您还没有绑定手机号，为了您的账号安全，请先绑定手机！", "去绑定", new OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                BindMobileActivity.launch(context);
            }
        }, null, true, true);
    }

    public void dismiss() {
        // The catch covers a window already detached from its destroyed page; the field is cleared
        // either way so the next show starts clean.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // 所在页面已销毁
            }
        }
        dialog = null;
    }

    private void show(Context context, String message, String confirmText, final OnRippleCompleteListener onConfirm,
                      final OnRippleCompleteListener onCancel, boolean showCancel, boolean cancelable) {
        dismiss();
        // A finishing Activity cannot host a new window, so the request is dropped after the old
        // dialog is gone.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(TSYResourceUtil.getLayoutId(context, "tsy_sdk_dialog_notice"), null);
        ((TextView) view.findViewById(TSYResourceUtil.getId(context, "notice_msg"))).setText(message);
        ((TextView) view.findViewById(TSYResourceUtil.getId(context, "notice_confirm_txt"))).setText(confirmText);
        MaterialRippleView confirmBtn = (MaterialRippleView) view.findViewById(TSYResourceUtil.getId(context, "notice_confirm_btn"));
        MaterialRippleView cancelBtn = (MaterialRippleView) view.findViewById(TSYResourceUtil.getId(context, "notice_cancel_btn"));
        // Both buttons get the wrapper, even with a null listener, so every button closes the
        // dialog.
        confirmBtn.setOnRippleCompleteListener(dismissThen(onConfirm));
        cancelBtn.setOnRippleCompleteListener(dismissThen(onCancel));
        cancelBtn.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        // A style that is not found gives id 0, which Dialog takes as its default theme.
        dialog = new Dialog(context, TSYResourceUtil.getStyleId(context, "TSYSDKNoticeDialogStyle"));
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    private OnRippleCompleteListener dismissThen(final OnRippleCompleteListener listener) {
        return new OnRippleCompleteListener() {
            @Override
            public void onComplete(MaterialRippleView rippleView) {
                dismiss();
                if (listener != null) {
                    listener.onComplete(rippleView);
                }
            }
        };
    }
}
