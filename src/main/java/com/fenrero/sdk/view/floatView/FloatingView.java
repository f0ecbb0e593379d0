/*
 * Runs a background service that draws a draggable icon in a system overlay window above other
 * apps, and opens either the login screen or the member center when the icon is tapped. onCreate
 * builds the view, restores the last saved position and adds the view to the window manager. The
 * touch listener moves the icon, snaps it to the left or right edge on release, saves the spot and
 * restarts a five-second timer that swaps the icon for an edge arrow. The touch listener, the
 * timer and the window manager all use the same params object, so a position change made in one is
 * seen by the others. When a token is present, a check request can switch the icon to a red-circle
 * variant.
 */
package com.fenrero.sdk.view.floatView;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrero.sdk.common.Constants;
import com.fenrero.sdk.common.URLConstants;
import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.ui.membercenter.TSYMainActivity;
import com.fenrero.sdk.util.DeviceParams;
import com.fenrero.sdk.util.TSYResourceUtil;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;

import org.json.JSONObject;

/**
 * 说明：悬浮窗口
 *
 */
public class FloatingView extends Service implements NetRequestListener, RequestController {

    /**
     * The overlay view. Its tag always holds the resource id of the image this class last set, and
     * the click listener reads the tag to tell the collapsed arrow state from the normal icon.
     */
    public ImageView chatHead;

    private WindowManager windowManager;
    /**
     * Icon for the normal state. requestDidSuccess may replace it with the red-circle variant, and
     * every later restore after a drag or click then shows the replacement.
     */
    Drawable drawable;
    /**
     * A single layout object. The touch listener shares it by reference and the timer reads it, so
     * a position written by one is seen by the other.
     */
    WindowManager.LayoutParams params;
    /**
     * Time of the previous ACTION_DOWN in milliseconds, compared with the next press to set
     * mHasDoubleClicked.
     */
    long lastPressTime;
    boolean mHasDoubleClicked = false;
    /**
     * Set during a drag and cleared on the next ACTION_UP, where it makes the listener consume the
     * event so a drag does not also fire the click.
     */
    boolean isMove = false;
    /**
     * Display width, read once in onCreate. It is the snap threshold and also the x value for the
     * right edge.
     */
    private int screenWidth;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        drawable = getResources().getDrawable(TSYResourceUtil.getDrawableId(this, "tsy_sdk_floating"));

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        chatHead = new ImageView(this);
        chatHead.setImageDrawable(drawable);
        // The tag starts as the normal icon id, so the first click opens a screen instead of only
        // restoring the icon.
        chatHead.setTag(TSYResourceUtil.getDrawableId(this, "tsy_sdk_floating"));
        // TYPE_TOAST is kept for API levels KITKAT through N inclusive; newer or older levels use
        // TYPE_PHONE.
        int type = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NOT_FOCUSABLE lets key input keep going to the window underneath, and WRAP_CONTENT sizes
        // the window to the icon.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // and the snap and restore code depend on that.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        int[] location = getFloatingLocation();
        // getFloatingLocation always returns two values, so this guard always passes.
        if (location != null && location.length > 1) {
            params.x = location[0];
            params.y = location[1];
        }

        // The view must be added here before the touch listener calls updateViewLayout and before
        // onDestroy calls removeView.
        windowManager.addView(chatHead, params);
        try {
            chatHead.setOnTouchListener(new View.OnTouchListener() {
                private WindowManager.LayoutParams paramsF = params;
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            long pressTime = System.currentTimeMillis();
                            // Two presses at most 300 ms apart, for example at 1000 and 1250, set
                            // the flag; a third press at 1600 clears it.
                            if (pressTime - lastPressTime <= 300) {
                                mHasDoubleClicked = true;
                            } else {
                                mHasDoubleClicked = false;
                            }
                            lastPressTime = pressTime;

                            // Records the drag origin (window position and finger position at
                            // press time) so that moves are applied as deltas from it.
                            initialX = paramsF.x;
                            initialY = paramsF.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();

                            // Stops the pending collapse so the icon does not turn into an arrow
                            // while it is held.
                            timer.cancel();
                            // Returning false leaves the event to the view's default handling,
                            // which later delivers the click.
                            return false;

                        case MotionEvent.ACTION_UP:

                            // With screenWidth 1080, a release at raw x 600 passes the 540
                            // midpoint and snaps to x 1080, while a release at 300 snaps to 0. The
                            // timer's 20 px test later reads which edge was chosen.
                            if (event.getRawX() > screenWidth / 2) {
                                paramsF.x = screenWidth;
                            } else {
                                paramsF.x = 0;
                            }

                            // y keeps the dragged offset and does not snap.
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(chatHead, paramsF);
                            // Saved on every release, including a plain tap, so the next onCreate
                            // restores this position.
                            saveFloatingLocation(paramsF.x, paramsF.y);
                            // Gives a fresh five seconds before the icon collapses to an arrow.
                            timer.start();

                            // After a drag, returning true consumes the up event so no click
                            // fires, and the flag is reset for the next gesture.
                            if (isMove == true) {
                                isMove = false;
                                return true;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Position before this move event, compared below to decide whether
                            // this counts as a real drag.
                            int currentx = paramsF.x;
                            int currenty = paramsF.y;

                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(chatHead, paramsF);

                            // The 5 px threshold is measured from the previous move event, not
                            // from the press point, so a slow drag of 3 px per event never sets
                            // isMove. When the threshold trips, a collapsed arrow is swapped back
                            // to the normal icon.
                            if (Math.abs(currentx - paramsF.x) > 5 || Math.abs(currenty - paramsF.y) > 5) {
                                isMove = true;

                                chatHead.setImageDrawable(drawable);
                                chatHead.setTag(TSYResourceUtil.getDrawableId(FloatingView.this, "tsy_sdk_floating"));
                            }

                            break;
                        default:
                            break;
                    }
                    // DOWN, MOVE and a non-drag UP all return false, which keeps the click path
                    // working.
                    return false;
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }

        chatHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tag other than the normal icon id means the timer collapsed the icon, so this
                // tap only expands it. parseInt works because every tag set in this class is an
                // integer resource id.
                if (Integer.parseInt(chatHead.getTag().toString()) != TSYResourceUtil.getDrawableId(FloatingView.this, "tsy_sdk_floating")) {
                    chatHead.setImageDrawable(drawable);
                    chatHead.setTag(TSYResourceUtil.getDrawableId(FloatingView.this, "tsy_sdk_floating"));

                } else {
                    // An empty token means no one is signed in, so the login screen opens;
                    // otherwise the member center opens.
                    if (TextUtils.isEmpty(TRequest.getParamsValueByKey(Constants.TOKEN))) {
                        Intent intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        // NEW_TASK is needed to start an activity from a service context.
                        // SINGLE_TOP and REORDER_TO_FRONT bring back an existing instance instead
                        // of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getApplicationContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(),
                                TSYMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getApplicationContext().startActivity(intent);
                    }

                }
            }
        });
        // Starts the first collapse countdown as soon as the icon appears.
        timer.start();

        // The update check runs only when a token is present.
        if (!TextUtils.isEmpty(TRequest.getParamsValueByKey(Constants.TOKEN))) {
            check();
        }
    }


    /**
     * 存储拖动悬浮窗坐标
     */
    private void saveFloatingLocation(int x, int y) {

        // Stores x and y under the same keys that getFloatingLocation reads, so both methods must
        // keep the key spellings identical. commit writes synchronously on the calling thread.
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("FLOATING_LOCATION_X", x);
        editor.putInt("FLOATING_LOCATION_y", y);
        editor.commit();
    }

    /**
     * 获取拖动悬浮窗坐标
     */
    private int[] getFloatingLocation() {
        // Missing values default to the left edge and to two thirds of the screen height, for
        // example 1280 on a 1920 px screen.
        int[] location = new int[2];
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        location[0] = preferences.getInt("FLOATING_LOCATION_X", 0);
        location[1] = preferences.getInt("FLOATING_LOCATION_y",
                DeviceParams.screenHeight(this) * 2 / 3);

        return location;

    }

    private void check() {

        // The request is tagged "check", and its result comes back to this service through the
        // listener callbacks below.
        TRequest.get(this, this, "check", URLConstants.URL_MORE_CHECK,
                this, false);

    }


    @Override
    public void requestDidStart(String requestTag) {

    }

    @Override
    public void requestLoading(long amount, long current) {

    }

    @Override
    public void requestDidSuccess(String requestTag, JSONObject object) {
        // Only an errcode of "0" together with data.hasnew equal to "1" switches the icon; any
        // other reply leaves it unchanged.
        if ("0".equals(object.optString("errcode"))) {
            if ("1".equals(object.optJSONObject("data").optString("hasnew"))) {
                // Replacing the field makes later restores keep the red circle. The tag is not
                // changed, so clicks still open screens.
                drawable = getResources().getDrawable(TSYResourceUtil.getDrawableId(this, "tsy_sdk_floating_red_circle"));
                if (chatHead != null) {
                    chatHead.setImageDrawable(drawable);
                }
            }
        }
    }

    @Override
    public void requestDidFailed(String requestTag, Throwable error, int errorNo,
                                 String strMsg) {

    }

    @Override
    public void requestDidCancel(String requestTag) {

    }

    @Override
    public void requestDidOther(String requestTag, JSONObject object) {

    }

    @Override
    public void onContextPause() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the view is removed, so onFinish cannot touch a view that
        // is being removed.
        timer.cancel();
        if (chatHead != null)
            windowManager.removeView(chatHead);
    }

    /**
     * A five-second countdown whose ticks do nothing; only onFinish acts. It starts in onCreate
     * and on each release, and it is cancelled on each press and in onDestroy.
     */
    CountDownTimer timer = new CountDownTimer(5000, 1000) {

        public void onTick(long millisUntilFinished) {


        }

        public void onFinish() {
            if (chatHead != null) {
                // An x below 20 counts as docked at the left edge, and anything else as the right
                // edge. The arrow id is also written to the tag, so the next click only restores
                // the icon.
                if (params.x < 20) {
                    chatHead.setImageResource(TSYResourceUtil.getDrawableId(FloatingView.this, "tsy_sdk_floating_arrow_left"));
                    chatHead.setTag(TSYResourceUtil.getDrawableId(FloatingView.this, "tsy_sdk_floating_arrow_left"));
                } else {
                    chatHead.setImageResource(TSYResourceUtil.getDrawableId(FloatingView.this, "tsy_sdk_floating_arrow_right"));
                    chatHead.setTag(TSYResourceUtil.getDrawableId(FloatingView.this, "tsy_sdk_floating_arrow_right"));
                }
            }

        }
    };

}
