/*
 * Hosts an HTML5 game in a native launcher and connects it to a login and payment SDK. onCreate
 * initialises the SDK singleton with a callback, registers six named interfaces the game can call,
 * configures the launcher and asks it to load the runtime. The callback forwards login,
 * account-switch and logout results into the game through callExternalInterface. Each call from
 * the game goes through JsToJavaAc, which turns the name and JSON message into an SDK request.
 * Lifecycle events, activity results, new intents and configuration changes are passed on to the
 * SDK, and the back key starts the SDK's exit flow, whose success callback ends the process.
 */
package org.egret.launcher.bmxkqWebView;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.zalrinex.sdk.m.MayaMsdk;
import com.zalrinex.sdk.m.MyMsdkCallback;
import com.mrtg.yunyu.tsy.R;
import com.quicksdk.Sdk;

import java.util.HashMap;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MSDK新横屏模板
 */

public class MainActivity extends NativeActivity {
    /**
     * Passed to loadRuntime on the first request and again on every retry.
     */
    private final String token = "YOUR_EGRET_RUNTIME_TOKEN";
    private final String TAG = "MainActivity";
    /**
     * Key handed to doInit when the SDK is initialised.
     */
    private String appkey = "YOUR_MAYA_APP_KEY";

    private final boolean showFPS = false;

    private FrameLayout rootLayout = null;

    /**
     * Created while the activity is constructed on the main thread, so the delayed retry runs on
     * that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before rootLayout is looked up below.
        setContentView(R.layout.activity_main);
        // This callback receives the SDK's results for this activity. Login, account-switch and
        // logout successes are forwarded to the game, exit success ends the process, and the other
        // results are only logged or ignored.
        MayaMsdk.getInstance().doInit(this, appkey, new MyMsdkCallback() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "初始化成功，游戏中不需要此提示");
            }

            @Override
            public void onInitFail(String msg) {
                Log.d(TAG, "初始化失败，提示玩家退出重新进入");
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                Log.d(TAG, "登录成功");
                // Builds a query-style string: pid p1, gid g2 and token abc give
                // "pid=p1&gid=g2&access_token=abc", which is passed to the game's loginSdkInfoAc
                // handler. The getMid result is not used in the string.
                String gid = MayaMsdk.getInstance().getGid(MainActivity.this);
                String pid = MayaMsdk.getInstance().getPid(MainActivity.this);
                MayaMsdk.getInstance().getMid(MainActivity.this);
                String data = "pid=" + pid + "&gid=" + gid + "&access_token=" + bundle.getString("token");
                launcher.callExternalInterface("loginSdkInfoAc", data);
            }

            @Override
            public void onLoginFail(String msg) {
                // The SDK reports a cancelled login as the message "login_cancel"; both branches
                // only log.
                if ("login_cancel".equals(msg)) {
                    Log.d(TAG, "取消登录:\n" + msg);
                } else {
                    Log.d(TAG, "登录失败:\n" + msg);
                }
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                Log.d(TAG, "切换帐号成功");
                // An account switch sends the same loginSdkInfoAc message as a login, so the game
                // receives the new account like a fresh sign-in.
                String gid = MayaMsdk.getInstance().getGid(MainActivity.this);
                String pid = MayaMsdk.getInstance().getPid(MainActivity.this);
                MayaMsdk.getInstance().getMid(MainActivity.this);
                String data = "pid=" + pid + "&gid=" + gid + "&access_token=" + bundle.getString("token");
                launcher.callExternalInterface("loginSdkInfoAc", data);
            }

            @Override
            public void onUserSwitchFail(String msg) {
                if ("switch_cancel".equals(msg)) {
                    Log.d(TAG, "取消切换:\n" + msg);
                } else {
                    Log.d(TAG, "切换失败:\n" + msg);
                }
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                // Only logs; delivering the purchase is left to the game.
                Log.d(TAG, "支付成功，请在游戏内发货");
            }

            @Override
            public void onPayFail(String msg) {
                if ("pay_cancel".equals(msg)) {
                    Log.d(TAG, "取消支付:\n" + msg);
                } else {
                    Log.d(TAG, "支付失败:\n" + msg);
                }
            }

            @Override
            public void onExitGameSuccess() {
                Log.d(TAG, "请CP进行游戏内退出操作");
                // finish closes the activity, and System.exit(1) then ends the whole process.
                finish();
                System.exit(1);
            }

            @Override
            public void onExitGameFail() {
                Log.d(TAG, "用户取消退出");
            }

            @Override
            public void onLogoutSuccess() {
                Log.d(TAG, "注销成功");
                // Tells the game to log out, with an empty payload.
                launcher.callExternalInterface("gameLogoutAc", "");
            }

            @Override
            public void onLogoutFail(String msg) {

            }
        });
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        // The launcher draws into rootLayout, so the view setup comes before the interfaces are
        // registered and the runtime is loaded.
        launcher.initViews(rootLayout);
        // The handlers are registered before loadRuntime is called at the end of onCreate.
        setExternalInterfaces();

        // These launcher options are set before loadRuntime is called.
        launcher.closeLoadingViewAutomatically = 1;
        launcher.clearGameCache = 0;
        launcher.logLevel = 2;
        // 设置加载画面和游戏过程的回调
        this.progressCallback = new NativeCallback() {
            @Override
            public void onCallback(String tag, int progress) {
                // Tags other than the two handled here are ignored.
                switch (tag) {
                    case "retryRequestingRuntime":
                        //在指定时间之后再次尝试开启游戏
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each retry event schedules one reload with the same token, 1000
                                // ms later.
                                launcher.loadRuntime(token);
                            }
                        }, 1000);
                        break;
                    case "loadingGame":
                        // Starts the runtime once the game reports loading.
                        launcher.startRuntime(false);
                        break;
                }
            }
        };

        // 请求开始游戏
        launcher.loadRuntime(token);
    }


    /**
     * Dispatches a call from the game by its name; an unknown name does nothing. The cases that
     * carry data parse msg as JSON. getString throws when a key is missing, so a single absent
     * field skips the whole SDK call and only prints a stack trace.
     */
    public void JsToJavaAc(String function_name, String msg) {
        switch (function_name) {
            case "mayaAndroidLoginUIAc":
                MayaMsdk.getInstance().userLogin(this);
                break;
            case "mayaAndroidLogoutAc":
                // The game's logout name opens the SDK's account switch, and the result returns
                // through onUserSwitchSuccess or onUserSwitchFail.
                MayaMsdk.getInstance().userSwitch(this);
                break;
            case "mayaAndroidPayAc":
                JSONObject payJson = null;
                try {
                    payJson = new JSONObject(msg);
                    HashMap<String, String> payinfos = new HashMap<String, String>();

                    // Renames the game's keys to the SDK's keys, for example amount to money,
                    // order to order_no and subject to order_name. All nine must be present.
                    payinfos.put("money", payJson.getString("amount"));
                    payinfos.put("order_no", payJson.getString("order"));
                    payinfos.put("order_name", payJson.getString("subject"));
                    payinfos.put("order_ext", payJson.getString("ext"));
                    payinfos.put("role_id", payJson.getString("roleId"));
                    payinfos.put("role_name", payJson.getString("roleName"));
                    payinfos.put("role_level", payJson.getString("roleLevel"));
                    payinfos.put("server_id", payJson.getString("serverID"));
                    payinfos.put("server_name", payJson.getString("serverName"));
                    Log.d(TAG, "请求支付---");
                    // The outcome arrives later through onPaySuccess or onPayFail.
                    MayaMsdk.getInstance().userPay(this, payinfos);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            // Create-role, enter-game and level-up build the same fourteen-key map from the same
            // JSON keys and differ only in the SDK method they call. A key change must therefore
            // be made in all three cases.
            case "mayaAndroidCreateRoleAc":
                JSONObject createRoleJson = null;
                try {
                    createRoleJson = new JSONObject(msg);
                    HashMap<String, String> infos = new HashMap<String, String>();
                    infos.put("server_id", createRoleJson.getString("serverID"));
                    infos.put("server_name", createRoleJson.getString("serverName"));
                    infos.put("role_id", createRoleJson.getString("roleId"));
                    infos.put("role_level", createRoleJson.getString("roleLevel"));
                    infos.put("role_name", createRoleJson.getString("roleName"));
                    infos.put("role_oldname", createRoleJson.getString("roleOldName"));
                    infos.put("role_createtime", createRoleJson.getString("creTime"));
                    infos.put("role_gender", createRoleJson.getString("roleGender"));
                    infos.put("role_vip", createRoleJson.getString("roleVip"));
                    infos.put("role_balance", createRoleJson.getString("roleBalance"));
                    infos.put("role_fightvalue", createRoleJson.getString("roleFightValue"));
                    infos.put("role_profession", createRoleJson.getString("roleProfession"));
                    infos.put("role_partyname", createRoleJson.getString("rolePartyName"));
                    infos.put("role_extra", createRoleJson.getString("roleExtra"));
                    MayaMsdk.getInstance().roleCreate(infos);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            case "mayaAndroidGoGameAc":
                JSONObject enterGameJson = null;
                try {
                    enterGameJson = new JSONObject(msg);
                    HashMap<String, String> infos = new HashMap<String, String>();
                    infos.put("server_id", enterGameJson.getString("serverID"));
                    infos.put("server_name", enterGameJson.getString("serverName"));
                    infos.put("role_id", enterGameJson.getString("roleId"));
                    infos.put("role_level", enterGameJson.getString("roleLevel"));
                    infos.put("role_name", enterGameJson.getString("roleName"));
                    infos.put("role_oldname", enterGameJson.getString("roleOldName"));
                    infos.put("role_createtime", enterGameJson.getString("creTime"));
                    infos.put("role_gender", enterGameJson.getString("roleGender"));
                    infos.put("role_vip", enterGameJson.getString("roleVip"));
                    infos.put("role_balance", enterGameJson.getString("roleBalance"));
                    infos.put("role_fightvalue", enterGameJson.getString("roleFightValue"));
                    infos.put("role_profession", enterGameJson.getString("roleProfession"));
                    infos.put("role_partyname", enterGameJson.getString("rolePartyName"));
                    infos.put("role_extra", enterGameJson.getString("roleExtra"));
                    MayaMsdk.getInstance().roleEnterGame(infos);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            case "mayaAndroidRoleLvUpAc":
                JSONObject levelUpJson = null;
                try {
                    levelUpJson = new JSONObject(msg);
                    HashMap<String, String> infos = new HashMap<String, String>();
                    infos.put("server_id", levelUpJson.getString("serverID"));
                    infos.put("server_name", levelUpJson.getString("serverName"));
                    infos.put("role_id", levelUpJson.getString("roleId"));
                    infos.put("role_level", levelUpJson.getString("roleLevel"));
                    infos.put("role_name", levelUpJson.getString("roleName"));
                    infos.put("role_oldname", levelUpJson.getString("roleOldName"));
                    infos.put("role_createtime", levelUpJson.getString("creTime"));
                    infos.put("role_gender", levelUpJson.getString("roleGender"));
                    infos.put("role_vip", levelUpJson.getString("roleVip"));
                    infos.put("role_balance", levelUpJson.getString("roleBalance"));
                    infos.put("role_fightvalue", levelUpJson.getString("roleFightValue"));
                    infos.put("role_profession", levelUpJson.getString("roleProfession"));
                    infos.put("role_partyname", levelUpJson.getString("rolePartyName"));
                    infos.put("role_extra", levelUpJson.getString("roleExtra"));
                    MayaMsdk.getInstance().roleLevelUp(infos);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Each registered name forwards to JsToJavaAc under that same name, so the registered string,
     * the name the game calls and the switch case must all match exactly.
     */
    private void setExternalInterfaces() {
        launcher.setExternalInterface("mayaAndroidLoginUIAc", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JsToJavaAc("mayaAndroidLoginUIAc", message);
                // Only the login interface also logs the raw message.
                Log.d("Egret Launcher", message);
            }
        });
        launcher.setExternalInterface("mayaAndroidLogoutAc", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JsToJavaAc("mayaAndroidLogoutAc", message);
            }
        });
        launcher.setExternalInterface("mayaAndroidPayAc", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JsToJavaAc("mayaAndroidPayAc", message);
            }
        });
        launcher.setExternalInterface("mayaAndroidCreateRoleAc", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JsToJavaAc("mayaAndroidCreateRoleAc", message);
            }
        });
        launcher.setExternalInterface("mayaAndroidGoGameAc", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JsToJavaAc("mayaAndroidGoGameAc", message);
            }
        });
        launcher.setExternalInterface("mayaAndroidRoleLvUpAc", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                JsToJavaAc("mayaAndroidRoleLvUpAc", message);
            }
        });
    }

    /*
     * MSDK中压入生命周期
     * */
    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle hook calls the superclass first and then the SDK. onStart is the only
        // hook that also notifies the second Sdk singleton.
        MayaMsdk.getInstance().onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        MayaMsdk.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MayaMsdk.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MayaMsdk.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        MayaMsdk.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MayaMsdk.getInstance().onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MayaMsdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MayaMsdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MayaMsdk.getInstance().onConfigurationChanged(newConfig);
    }

    /*
     * 返回键由MSDK处理退出
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and handed to the SDK's exit flow, where
        // onExitGameSuccess ends the process and onExitGameFail leaves the game running. Other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MayaMsdk.getInstance().exitGame(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
