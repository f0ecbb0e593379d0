/*
 * Base for the pages of the login dialog. getContentView builds the view on its first call via
 * createContentView, then runs onInit once, so subclasses bind their widgets in onInit with
 * findView; later calls return the same view. Helpers cover resource lookup by name, toasts,
 * filtering of repeated taps and loading images in the background.
 */
package com.zalrinex.sdk.shell.core.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrinex.sdk.framework.utils.CommonUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 登录弹窗中的一页。内容视图在第一次取用时创建，随后调用 onInit；每次显示时调用 onShow。
 */
public abstract class BaseLoginView {

    private final Activity activity;
    private final String pageName;
    private View contentView;
    /**
     * Boot-clock time of the last tap, 0 until the first tap.
     */
    private long lastClickTime;

    public BaseLoginView(Activity activity, String pageName) {
        this.activity = activity;
        this.pageName = pageName;
    }

    protected abstract View createContentView();

    protected void onInit() {
    }

    public void onShow() {
    }

    public View getContentView() {
        if (contentView == null) {
            contentView = createContentView();
            // Runs after contentView is assigned, because findView reads it.
            onInit();
        }
        return contentView;
    }

    public Activity getActivity() {
        return activity;
    }

    protected int getResId(String name, String type) {
        return CommonUtil.getResourcesID(name, type, activity);
    }

    /**
     * 加载布局，保留布局根节点的宽高设置
     */
    protected View inflateView(int layoutId) {
        // The throwaway FrameLayout parent lets the root's layout width and height apply without
        // attaching the view to anything.
        return LayoutInflater.from(activity).inflate(layoutId, new FrameLayout(activity), false);
    }

    protected View findView(int id) {
        // Valid only after getContentView has built the view, since contentView is null until
        // then.
        return contentView.findViewById(id);
    }

    protected void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 500毫秒内的重复点击返回真
     */
    protected boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first tap is never counted as fast. For taps at 1000 ms and 1300 ms, 300 < 500, so
        // the second is dropped. The time is updated even for dropped taps, so a tap every 400 ms
        // stays blocked.
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * 在后台加载网络图片并显示
     */
    protected void loadImage(final ImageView imageView, final String url) {
        // A null or empty url leaves the current image as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // Decoding happens off the main thread, and only setImageBitmap is posted back
                    // to it.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // 加载失败时保留默认图片
                }
            }
        }).start();
    }
}
