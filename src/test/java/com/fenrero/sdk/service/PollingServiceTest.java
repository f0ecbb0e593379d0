/*
 * Tests polling end to end: PollingUtils schedules PollingService through AlarmManager, and each
 * started command polls the StubServer for the signed-in account. While the account has not quit
 * the game, the service stops itself and the session stays. Once quitGame is set, the next command
 * logs out through the bound listener, clears the token, cancels the alarm and opens LoginActivity
 * marked isLogout.
 */
package com.fenrero.sdk.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenrero.sdk.network.TRequest;
import com.fenrero.sdk.network.TRequestTest;
import com.fenrero.sdk.ui.login.LoginActivity;
import com.fenrero.sdk.util.PollingUtils;
import com.fenrero.sdk.util.TSYSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;
import stub.server.TsyState;

@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {

    @Test
    public void quitGameOnTheWebLogsOutAndStopsPolling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        TsyState.Account a = server.tsy.create("polluser", "pw123456", "");
        server.tsy.signIn(a);
        TRequest.putParam("token", a.token);
        List<String> logouts = new ArrayList<>();
        // Collects each logout message, so the test can tell whether a logout happened and with
        // what JSON.
        TSYSDK.getInstance().bindLogoutListener(logouts::add);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PollingUtils.startPollingService(app, 300, PollingService.class, PollingService.class.getName());
        assertNotNull(shadowOf(am).getNextScheduledAlarm());

        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class).create();
        service.startCommand(0, 1);
        // stopSelf marks the end of a poll that left the session untouched.
        TRequestTest.await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(a.token, TRequest.getParamsValueByKey("token"));
        assertTrue(logouts.isEmpty());

        a.quitGame = true;
        // A new start id makes the service poll again with the changed account state.
        service.startCommand(0, 2);
        TRequestTest.await(() -> !logouts.isEmpty());
        assertEquals("[{\"state\":\"0\",\"msg\":\"退出成功\"}]", logouts.toString());
        assertNull(TRequest.getParamsValueByKey("token"));
        // No next alarm means the logout cancelled the polling schedule.
        assertNull(shadowOf(am).getNextScheduledAlarm());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLogout", false));
    }
}
