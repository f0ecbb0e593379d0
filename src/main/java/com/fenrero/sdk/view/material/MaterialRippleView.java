/*
 * A RelativeLayout used as a button: all three constructors chain to the last one, which makes the
 * view clickable and installs its own click listener that forwards to the OnRippleCompleteListener
 * while enabled.
 */
package com.fenrero.sdk.view.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 按钮容器：点击（可用时）回调 OnRippleCompleteListener。
 */
public class MaterialRippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(MaterialRippleView rippleView);
    }

    private OnRippleCompleteListener onCompletionListener;

    public MaterialRippleView(Context context) {
        this(context, null);
    }

    public MaterialRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        // super is called directly, so a later setOnClickListener from a caller would replace this
        // listener and stop the callback.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && onCompletionListener != null) {
                    onCompletionListener.onComplete(MaterialRippleView.this);
                }
            }
        });
    }

    /**
     * Null turns the callback off; clicks then do nothing.
     */
    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onCompletionListener = listener;
    }
}
