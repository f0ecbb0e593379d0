/*
 * Provides the base activity for the SDK's screens: it wraps each layout under a shared title bar,
 * hides the keyboard on touch, offers unit and screen helpers, and serves as its own network
 * request listener and controller. setContentView(int) inflates the layout and passes it to
 * setContentView(View), which stacks the title bar above it and then calls initTitle to bind the
 * bar's views. The setTitle overloads may only be called after that point, since they read fields
 * that initTitle fills. Requests that use this activity as their controller are cancelled on every
 * pause, and certain error codes in a successful response log the user out.
 */
package com.fenrero.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.TSYResourceUtil;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;

import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * Implements both request interfaces so the activity can pass itself to TRequest as listener and
 * controller; onContextPause depends on that identity when it cancels requests.
 */
public class BaseActivity extends FragmentActivity implements NetRequestListener,
        RequestController {
    /**
     * Codes passed to handleTitleBarEvent to say which title bar view was clicked.
     */
    public static final int LEFT_BUTTON = 1;
    public static final int RIGHT_BUTTON = 2;
    public static final int LEFT_TEXT = 3;
    public DisplayMetrics displayMetrics;
    protected Activity mContext;
    /**
     * Holds 1 until onCreate reads the real density, so the conversion helpers must not be called
     * before onCreate.
     */
    protected float density = 1;
    /**
     * The title fields stay null until setContentView(int) or setContentView(View) runs initTitle;
     * after setContentViewNoTitle they stay null, so no setTitle overload may be used then.
     */
    protected TextView title_left_text;
    protected TextView titleView;
    protected ImageView leftButton;
    protected ImageView rightButton;

    protected RelativeLayout title_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        displayMetrics = mContext.getResources().getDisplayMetrics();
        density = mContext.getResources().getDisplayMetrics().density;
        // Initialises TSYSDK with this activity when no APPID request parameter is set.
        if (TextUtils.isEmpty(TRequest.getParamsValueByKey(Constants.APPID)))
            TSYSDK.init(this);
        // A non-null bundle means the activity is being recreated, and in that case x.Ext.init is
        // called again with the application.
        if (savedInstanceState != null) {
            x.Ext.init(this.getApplication());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout params of the layout's root, which is
        // harmless because setContentView(View) assigns new params.
        View contentView = LayoutInflater.from(this).inflate(layoutResID,
                null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {

        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // The title bar layout is looked up by name at runtime, so the host app must ship a layout
        // called tsy_sdk_title_layout.
        final View titleView = LayoutInflater.from(this)
                .inflate(
                        TSYResourceUtil.getLayoutId(this, "tsy_sdk_title_layout"),
                        null);
        contentView.addView(titleView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // A weight of 1 on a MATCH_PARENT child of the vertical LinearLayout makes the content
        // fill whatever height the wrap_content title bar leaves free.
        params.weight = 1;
        view.setLayoutParams(params);
        contentView.addView(view);
        super.setContentView(contentView);
        // Must come after super.setContentView, because findViewById can only find the title views
        // once they are attached to the window.
        initTitle();
    }

    protected void setContentViewNoTitle(int layoutResID) {
        // requestWindowFeature has to be called before any content is set, or the platform throws;
        // this path adds no title bar, so initTitle never runs.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        super.setContentView(layoutResID);
    }

    protected void setContentViewNoTitle(View view){
        super.setContentView(view);
    }

    private void initTitle() {
        title_layout=(RelativeLayout)findViewById(TSYResourceUtil.getId(this, "title_layout"));
        leftButton = (ImageView) findViewById(TSYResourceUtil.getId(this, "title_icon_left"));
        rightButton = (ImageView) findViewById(TSYResourceUtil.getId(this, "title_icon_right"));
        titleView = (TextView) findViewById(TSYResourceUtil.getId(this, "title_text"));
        title_left_text=(TextView) findViewById(TSYResourceUtil.getId(this, "title_left_text"));
        // INVISIBLE keeps each icon's space in the bar, and the setTitle overloads make them
        // visible again; title_left_text keeps whatever visibility the layout gives it.
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
        title_left_text.setOnClickListener(listener);
    }

    /**
     * Supplies the close icon as the right image, so this overload shows the right button whenever
     * that drawable resolves to a non-zero id.
     */
    protected void setTitle(boolean leftShow, String string) {
        setTitle(leftShow, string,
                TSYResourceUtil.getDrawableId(this,
                        "tsy_sdk_icon_close"));
    }

    protected void setTitle(boolean leftShow, String string, int rightresId) {
        if (leftShow) {
            leftButton.setVisibility(View.VISIBLE);
        }
        // A resource id of 0 means no right icon; none of these methods ever hides a button again
        // once it has been shown.
        if (rightresId != 0) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(rightresId);
        }
        if (string != null) {
            titleView.setText(string);
        }
    }
    protected void setTitle(boolean leftShow, String string,String left_string) {
        setTitle(leftShow, string,left_string,
                TSYResourceUtil.getDrawableId(this,
                        "tsy_sdk_icon_close"));
    }

    protected void setTitle(boolean leftShow, String string,String left_string, int rightresId) {
        if (leftShow) {
            leftButton.setVisibility(View.VISIBLE);
        }
        if (rightresId != 0) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(rightresId);
        }
        // The left text is shown only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(left_string)) {
            title_left_text.setVisibility(View.VISIBLE);
           title_left_text.setText(left_string);
        }
        if (string != null) {
            titleView.setText(string);
        }
    }
    /**
     * Zero for either id leaves that button as it is, and a non-zero id replaces the button's
     * background image.
     */
    protected void setTitle(int resId_left, String string, int resId_right) {
        if (resId_left != 0) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setBackgroundResource(resId_left);
        }
        if (resId_right != 0) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackgroundResource(resId_right);
        }
        if (string != null) {
            titleView.setText(string);
        }
    }

    /**
     * The right button and the left text call the hook and then always finish the activity; the
     * left button only calls the hook, so subclasses decide what it does.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == leftButton) {
                handleTitleBarEvent(BaseActivity.LEFT_BUTTON);
            } else if (v == rightButton) {
                handleTitleBarEvent(BaseActivity.RIGHT_BUTTON);
                finish();
            } else if (v == title_left_text){
                handleTitleBarEvent(BaseActivity.LEFT_TEXT);
                finish();
            }
        }

    };

    /**
     * Empty hook for subclasses, called before any finish() that the listener performs.
     */
    protected void handleTitleBarEvent(int position) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Initialises TSYSDK again whenever saved state is restored.
        if (savedInstanceState != null) {
            TSYSDK.init(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels every request tied to this controller, so a screen that still needs data after
        // onResume has to request it again.
        onContextPause();
    }

    @Override
    public void onContextPause() {
        TRequest.cancelRequestsByController(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // hide the soft keyboard and drop focus on every touch
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view holds focus, and then nothing is hidden; the touch
        // is still dispatched as usual.
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The empty callbacks let subclasses override only what they need; subclasses that override
     * requestDidSuccess should call super to keep the forced-logout handling.
     */
    @Override
    public void requestDidStart(String requestTag) {

    }

    @Override
    public void requestLoading(long total, long current) {
    }

    @Override
    public void requestDidCancel(String requestTag) {

    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject jsonObject) {

        // these error codes log the user out and return to the login screen
        if ("100003".equals(jsonObject.optString("errcode")) || "107002".equals(jsonObject.optString("errcode"))) {
            // The dialog offers only a confirm action, and the logout runs only when the user
            // confirms, after the errmsg text has been shown.
            NoticeDialog.getInstance().onlyConfirm(this, jsonObject.optString("errmsg"),
                    new MaterialRippleView.OnRippleCompleteListener() {

                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            // Clears the token parameter, the user sign and all cookies before
                            // notifying the host, so the listener sees a session that is already
                            // cleared.
                            TRequest.removeParam("token");
                            TSYSDK.USER_SIGN = "";
                            x.Ext.init(getApplication());
                            DbCookieStore.INSTANCE.removeAll();
                            if (TSYSDK.getInstance().onLogoutListener != null) {
                                TSYSDK.getInstance().onLogoutListener
                                        .onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
                            }

                            // Opens the login screen and then finishes this activity.
                            LoginActivity.launch(BaseActivity.this, true);
                            BaseActivity.this.finish();
                        }
                    }, false);
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable error, int errorNo, String msg) {

    }

    @Override
    public void requestDidOther(String requestTag, JSONObject jsonObject) {

    }

    public int dp2Px(int dp) {
        // Truncates instead of rounding, so 3dp at density 1.5 gives 4.5, which becomes 4px.
        return (int) (density * dp);
    }

    public int sp2px(float spValue) {
        final float fontScale = displayMetrics.scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7.3sp with a
        // scaledDensity of 2 gives 15.1, which becomes 15.
        return (int) (spValue * fontScale + 0.5f);
    }

    public int px2dp(int px) {
        // Rounds to the nearest dp for positive input: 5px at density 1.5 gives 3.83, which
        // becomes 3.
        return (int) (px / density + 0.5f);
    }

    public void toast(String content) {
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }

    public void toast(String content, int length) {
        Toast.makeText(mContext, content, length).show();
    }

    public boolean isEmpty(String text) {
        // Only null or zero length counts as empty; a string of spaces does not.
        return (text == null || text.length() == 0);
    }

    public int getScreenWidth() {
        // Reads the default display's current metrics on each call, unlike the displayMetrics
        // field, which is fetched once in onCreate.
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public int getScreenHeight() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public boolean isScreenOriatationPortrait(Context context) {
        // Checks the given context's configuration, not this activity's.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
