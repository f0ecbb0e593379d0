/*
 * Opens a screen with a web-view layout and a title. launch puts the session string into the
 * intent, but onCreate only sets the layout and title and reads no extras.
 */
package com.fenrero.sdk.ui.membercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrero.sdk.base.BaseActivity;
import com.fenrero.sdk.util.TSYResourceUtil;

public class MyPackageActivity extends BaseActivity {

    public static void launch(Context context, String session) {
        Intent intent = new Intent(context, MyPackageActivity.class);
        intent.putExtra("session", session);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TSYResourceUtil.getLayoutId(this, "tsy_sdk_layout_webview"));
        setTitle(false, "我的礼包");
    }

}
