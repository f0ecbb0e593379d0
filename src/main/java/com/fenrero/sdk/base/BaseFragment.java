/*
 * A Fragment base that acts as both RequestController and NetRequestListener. Pausing cancels
 * every request it started through TRequest. A success response whose errcode is 100003 or 107002
 * shows a confirm-only notice; after the tap, the login state is cleared, the logout listener is
 * told and the login screen opens. The other callbacks are empty for subclasses to override.
 */
package com.fenrero.sdk.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.TSYSDK;
import com.fenrero.sdk.view.dialog.NoticeDialog;
import com.fenrero.sdk.view.material.MaterialRippleView;

import core.network.intf.NetRequestListener;
import core.network.intf.RequestController;

import org.json.JSONObject;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * 与 BaseActivity 相同：暂停时取消自己的请求，100003/107002 时退出登录。
 */
public class BaseFragment extends Fragment implements NetRequestListener, RequestController {

    @Override
    public void onPause() {
        super.onPause();
        // Because cancelling is tied to onPause, requests still running when the fragment leaves
        // the screen end with requestDidCancel rather than a later success.
        onContextPause();
    }

    @Override
    public void onContextPause() {
        TRequest.cancelRequestsByController(this);
    }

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
        // getActivity is null once the fragment is detached; then the notice and the logout are
        // skipped.
        final Activity activity = getActivity();
        // these error codes log the user out and return to the login screen
        if (activity != null && ("100003".equals(jsonObject.optString("errcode"))
                || "107002".equals(jsonObject.optString("errcode")))) {
            NoticeDialog.getInstance().onlyConfirm(activity, jsonObject.optString("errmsg"),
                    new MaterialRippleView.OnRippleCompleteListener() {

                        @Override
                        public void onComplete(MaterialRippleView rippleView) {
                            // Removing token from the common params means later requests go out
                            // without it. The logout listener, if set, gets the fixed success JSON
                            // before the login screen is launched.
                            TRequest.removeParam("token");
                            TSYSDK.USER_SIGN = "";
                            x.Ext.init(activity.getApplication());
                            DbCookieStore.INSTANCE.removeAll();
                            if (TSYSDK.getInstance().onLogoutListener != null) {
                                TSYSDK.getInstance().onLogoutListener
                                        .onLogoutSuccess("{\"state\":\"0\",\"msg\":\"退出成功\"}");
                            }

                            LoginActivity.launch(activity, true);
                            // Finishing the current activity after launching login keeps Back from
                            // returning to it.
                            activity.finish();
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
}
