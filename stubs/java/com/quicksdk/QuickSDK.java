/*
 * Stand-in for QuickSDK's notifier hub (outside code, not on a registry): the game sets its
 * notifiers here and the channel adapters report to them.
 */
package com.quicksdk;

import com.quicksdk.apiadapter.fenrero.SdkAdapter;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickSDK {

    private static final QuickSDK INSTANCE = new QuickSDK();

    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private SwitchAccountNotifier switchAccountNotifier;
    private PayNotifier payNotifier;
    private ExitNotifier exitNotifier;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public void setInitNotifier(InitNotifier n) {
        initNotifier = n;
    }

    public void setLoginNotifier(LoginNotifier n) {
        loginNotifier = n;
    }

    public void setLogoutNotifier(LogoutNotifier n) {
        logoutNotifier = n;
    }

    public void setSwitchAccountNotifier(SwitchAccountNotifier n) {
        switchAccountNotifier = n;
    }

    public void setPayNotifier(PayNotifier n) {
        payNotifier = n;
    }

    public void setExitNotifier(ExitNotifier n) {
        exitNotifier = n;
    }

    public InitNotifier getInitNotifier() {
        return initNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public boolean isShowExitDialog() {
        return SdkAdapter.getInstance().isShowExitDialog();
    }

    /** The channel reports a logout. */
    public void onLogoutSuccess() {
        if (logoutNotifier != null) {
            logoutNotifier.onSuccess();
        }
    }
}
