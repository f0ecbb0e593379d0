/*
 * Three tests. Pressing back in MainActivity brings a confirmation whose positive button finishes
 * the game and asks for a JVM exit, which a temporary SecurityManager intercepts. A logout through
 * the platform removes the request token and must reach the game as a logout call. A config
 * archive without gid is read anyway and a toast reports the missing value.
 */
package com.zalrinex.sdk.m;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.fenrero.sdk.network.TRequest;
import com.zalrinex.sdk.m.model.bean.MAppBean;
import com.zalrinex.sdk.mobile.model.ConfigReader;

import org.egret.launcher.bmxkqWebView.MainActivity;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.StubServer;

/** The platform MayaMsdk makes, driven from MainActivity and through its public hooks, and the config it starts from. */
@RunWith(RobolectricTestRunner.class)
public class MayaMsdkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backAsksFirstThenTheGameHearsTheExit() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The back key is consumed, and the activity stays open until the dialog is answered.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        int[] status = {0};
        SecurityManager before = System.getSecurityManager();
        // The replacement manager allows every permission check. It turns an exit request into a
        // SecurityException after recording its status, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restoring the previous manager in finally keeps other tests from running under the
            // exit trap.
            System.setSecurityManager(before);
        }
        assertTrue(game.isFinishing());
        // The exit must be requested with status 1.
        assertEquals(1, status[0]);
    }

    @Test
    public void logoutEndsTheTsySessionAndTellsTheGame() {
        StubServer.start();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token is placed straight into TRequest's parameters, so the logout has one to
        // remove.
        TRequest.putParam("token", "t1");
        MayaMsdk.getInstance().platform.mUserLogout(game);
        assertNull(TRequest.getParamsValueByKey("token"));
        // The game must have received gameLogoutAc with an empty payload.
        assertEquals("", game.launcher.lastGameCall("gameLogoutAc"));
    }

    @Test
    public void anIniWithoutGidIsToldOfAndStillRead() throws Exception {
        File apk = tmp.newFile("ini.zip");
        // The archive holds only the ini entry, with pid, mid and sdkversion but no gid.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/mayaGame.ini"));
            zip.write("pid=1\nmid=1\nsdkversion=2.0.1\n".getBytes("UTF-8"));
        }
        final AssetManager assets = new AssetManager();
        // addAssetPath returns a nonzero cookie when the archive is accepted as an asset source.
        assertTrue(assets.addAssetPath(apk.getPath()) != 0);
        // The wrapper's getAssets returns the custom manager, so ConfigReader reads this archive
        // instead of the application's assets.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        MAppBean bean = ConfigReader.readAppBean(context);
        assertEquals("please cheak assets/mayaGame.ini，gid is null!", ShadowToast.getTextOfLatestToast());
        assertNull(bean.getGid());
        // A missing gid comes back from getGid as an empty string, not null.
        assertEquals("", MayaMsdk.getInstance().getGid(context));
    }
}
