/*
 * Covers what initialisation leads to: the Play services availability broadcast, the repeating
 * StatisticsIS alarm plus one immediate start, and the registration posted to /devicedata with its
 * finished or fail broadcast. It also covers the alarm that BootReceiver rebuilds from the kept
 * interval, and the refusal of an empty sender and of a registration error. Most tests configure
 * the SDK against the local server first; one builds Indigitall itself to point elsewhere.
 */
package com.lanrelor.indigitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.lanrelor.indigitall.broadcast.IndigitallConfigService;
import com.lanrelor.indigitall.exception.IndigitallException;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.PushEventsTransmitter;
import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.PushManager;
import com.lanrelor.indigitall.receiver.BootReceiver;
import com.lanrelor.indigitall.service.StatisticsIS;
import com.lanrelor.indigitall.utils.Utils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Initialise, the registration that it leads to, and the statistics' start on boot. */
public class InitializationTest extends SdkTestCase {

    @Test
    public void withPlayServicesItBroadcastsAvailableAndSetsTheStatisticsAlarm() throws Exception {
        // Without this step the unavailable broadcast is sent instead, as the third test shows.
        installPlayServices();
        // Taken before initialising, so a 60000 ms interval puts the first trigger at before +
        // 60000 or later, e.g. 1000 gives 61000 or later.
        long before = System.currentTimeMillis();
        configure(APP_TOKEN).inicialize(60000);

        Intent available = lastBroadcast(IndigitallConfigService.S2M_GOOGLE_PLAY_SERVICES_AVAILABLE);
        // Availability carries 0 in S2M_MESSAGE and the unavailable case below carries 1; -1 would
        // mean the extra is missing.
        assertEquals(0, available.getIntExtra(IndigitallConfigService.S2M_MESSAGE, -1));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 60000);
        assertEquals(StatisticsIS.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Besides setting the alarm, initialisation starts StatisticsIS once right away.
        assertEquals(StatisticsIS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onBootTheStatisticsStartWithTheKeptInterval() throws Exception {
        configure(APP_TOKEN);
        // The interval is kept as a string under "s2m_statistics"; the alarm that BootReceiver
        // sets uses it as its window length, 120000 ms here.
        SharedPreferencesHelper.getInstance(app).add("s2m_statistics", "120000");
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(StatisticsIS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(120000, alarm.getWindowLengthMs());
    }

    @Test
    public void withoutPlayServicesItBroadcastsUnavailableWithTheCode() throws Exception {
        configure(APP_TOKEN).initializeWithPermissions(60000);
        Intent unavailable = lastBroadcast(IndigitallConfigService.S2M_GOOGLE_PLAY_SERVICES_UNAVAILABLE);
        assertEquals(1, unavailable.getIntExtra(IndigitallConfigService.S2M_MESSAGE, -1));
        // The available broadcast must not also be sent.
        assertNull(lastBroadcast(IndigitallConfigService.S2M_GOOGLE_PLAY_SERVICES_AVAILABLE));
    }

    @Test
    public void theGcmRegistrationReachesTheServer() throws Exception {
        configure(APP_TOKEN).inicialize(60000);
        runStartedServices(StatisticsIS.class);

        List<JSONObject> devices = server.received("/devicedata");
        assertEquals(1, devices.size());
        // The posted "imei" is the same id that Utils.getIMEI reports, and the finished broadcast
        // carries the posted registration id.
        assertEquals(Utils.getIMEI(app), devices.get(0).getString("imei"));
        String registrationId = devices.get(0).getString("registration_id");
        assertTrue(registrationId.startsWith("GCM-"));
        Intent finished = lastBroadcast(IndigitallConfigService.S2M_REGISTER_IN_SERVER_FINISHED);
        assertEquals(registrationId, finished.getStringExtra(IndigitallConfigService.S2M_MESSAGE));
    }

    @Test
    public void aRefusedRegistrationBroadcastsFail() throws Exception {
        // The server does not accept this token. It answers 403, and the fail broadcast's message
        // quotes that code.
        configure("other-token");
        Indigitall.register(app, "GCM-1");
        runStartedServices();

        Intent fail = lastBroadcast(IndigitallConfigService.S2M_REGISTER_IN_SERVER_FAIL);
        assertEquals("Status Code: 403", fail.getStringExtra(IndigitallConfigService.S2M_MESSAGE));
        assertNull(lastBroadcast(IndigitallConfigService.S2M_REGISTER_IN_SERVER_FINISHED));
    }

    @Test
    public void anUnreachableServerBroadcastsFail() throws Exception {
        // The domain names loopback port 1, which the test treats as having no listener; the fail
        // broadcast is still expected.
        new Indigitall(app, "http://127.0.0.1:1", "sender-id", APP_TOKEN, "pw-id");
        Indigitall.register(app, "GCM-1");
        runStartedServices();
        assertNotNull(lastBroadcast(IndigitallConfigService.S2M_REGISTER_IN_SERVER_FAIL));
    }

    @Test
    public void anEmptySenderIsRefusedAndAGcmErrorRegistersNothing() throws Exception {
        try {
            // An empty sender id must throw before the push client starts; reaching fail() means
            // it did not.
            new Indigitall(app, server.url(), "", APP_TOKEN, "pw-id").inicialize(60000);
            fail("an empty sender id started the push client");
        } catch (IndigitallException expected) {
        }
        // A REGISTRATION intent that carries an error, delivered straight to GCMIntentService.
        app.startService(new Intent(PushManager.REGISTRATION).setClass(app, GCMIntentService.class)
                .putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals(1, runStartedServices(StatisticsIS.class).size());
        // Nothing reaches /devicedata, and the error is logged under PushEventsTransmitter's tag
        // as "Register error: " followed by the code.
        assertTrue(server.received("/devicedata").isEmpty());
        assertEquals("Register error: SERVICE_NOT_AVAILABLE",
                ShadowLog.getLogsForTag(PushEventsTransmitter.class.getName()).get(0).msg);
    }
}
