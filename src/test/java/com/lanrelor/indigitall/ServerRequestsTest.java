/*
 * Drives the SDK's tag, device-status and statistics calls against the test push server and checks
 * both what the server receives and what the SDK broadcasts back. Each test configures the SDK and
 * makes static Indigitall calls that only queue services. It runs them with runStartedServices,
 * then reads the status or content of the last broadcast with the matching action. Tests
 * configured with a token other than APP_TOKEN expect 400 from every request.
 */
package com.lanrelor.indigitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.lanrelor.indigitall.helper.IndigitallResponse;
import com.lanrelor.indigitall.helper.ServiceHelper;
import com.lanrelor.indigitall.modelo.Tag;
import com.lanrelor.indigitall.service.StatisticsIS;
import com.lanrelor.indigitall.service.SubscribeTagIdIS;
import com.lanrelor.indigitall.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Tags, device status and statistics: the SDK's requests to the push server. */
public class ServerRequestsTest extends SdkTestCase {

    /**
     * Copies the ids into a new ArrayList, the list type that getStringArrayListExtra returns and
     * that the expected values are compared with.
     */
    private static ArrayList<String> tags(String... ids) {
        return new ArrayList<String>(Arrays.asList(ids));
    }

    private int status(String action) {
        // The default 0 matches no expected status, so a broadcast without a status fails the
        // assertion; no broadcast at all throws NullPointerException instead.
        return lastBroadcast(action).getIntExtra(IndigitallResponse.STATUS, 0);
    }

    @Test
    public void subscriptionsAreKeptAtTheServerAndAllTagsComeFromIt() throws Exception {
        configure(APP_TOKEN);
        // Subscribing to 1 and 3 and then removing 1 must leave only 3 in the list the
        // subscriptions broadcast carries.
        Indigitall.subscribe(app, tags("1", "3"));
        runStartedServices();
        assertEquals(200, status(IndigitallResponse.SUBSCRIBE_TAG_RESPONSE));
        // The unsubscribe and the query are queued together and run in start order, so the query
        // sees the removal.
        Indigitall.unsubscribe(app, tags("1"));
        Indigitall.getMySubscriptions(app);
        runStartedServices();
        assertEquals(200, status(IndigitallResponse.UNSUBSCRIBE_TAG_RESPONSE));
        assertEquals(tags("3"), lastBroadcast(IndigitallResponse.GET_SUBSCRIPTIONS_RESPONSE)
                .getStringArrayListExtra(IndigitallResponse.CONTENT));

        Indigitall.getAllSubscriptions(app);
        runStartedServices();
        ArrayList<Tag> all = lastBroadcast(IndigitallResponse.GET_ALL_TAGS_RESPONSE)
                .getParcelableArrayListExtra(IndigitallResponse.CONTENT);
        // The server data holds three tags; the second is named Futbol and has parent id 1, so
        // parent links must survive parsing into Tag.
        assertEquals(3, all.size());
        assertEquals("Futbol", all.get(1).getName());
        assertEquals("1", all.get(1).getParent());
        // No logged request URL may contain the app token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.startsWith("URL: ") && item.msg.contains(APP_TOKEN));
        }
    }

    @Test
    public void endpointsTakenBeforeTheDomainIsStoredLeaveLaterRequestsWorking() throws Exception {
        // Creating ServiceHelper before configure stores the domain builds its endpoints early; a
        // later request must still reach the server and get 200.
        ServiceHelper.getInstance(app);
        configure(APP_TOKEN);
        Indigitall.getAllSubscriptions(app);
        runStartedServices();
        assertEquals(200, status(IndigitallResponse.GET_ALL_TAGS_RESPONSE));
    }

    @Test
    public void aSubscriptionWithoutTagsSendsNothingAndAnswers400() throws Exception {
        configure(APP_TOKEN);
        // Started directly, the service gets no tag extra, so it must answer 400 and post nothing
        // to /tags/subscribe.
        app.startService(new Intent(app, SubscribeTagIdIS.class));
        runStartedServices();
        assertEquals(400, status(IndigitallResponse.SUBSCRIBE_TAG_RESPONSE));
        assertTrue(server.received("/tags/subscribe").isEmpty());
    }

    @Test
    public void aRefusedAppTokenAnswers400ToTagRequests() throws Exception {
        configure("other-token");
        // All four requests are queued before any of them runs, and each answer is checked through
        // its own broadcast.
        Indigitall.subscribe(app, tags("1"));
        Indigitall.unsubscribe(app, tags("1"));
        Indigitall.getMySubscriptions(app);
        Indigitall.getAllSubscriptions(app);
        runStartedServices();
        assertEquals(400, status(IndigitallResponse.SUBSCRIBE_TAG_RESPONSE));
        assertEquals(400, status(IndigitallResponse.UNSUBSCRIBE_TAG_RESPONSE));
        assertEquals(400, status(IndigitallResponse.GET_SUBSCRIPTIONS_RESPONSE));
        assertEquals(400, status(IndigitallResponse.GET_ALL_TAGS_RESPONSE));
    }

    @Test
    public void disablingAndEnablingShowInCheckDisabled() throws Exception {
        configure(APP_TOKEN);
        // The disable and the check run in start order, so the check sees the new state: true
        // after disable, false after enable.
        Indigitall.disable(app);
        Indigitall.checkDisabled(app);
        runStartedServices();
        assertEquals(200, status(IndigitallResponse.DISABLE_DEVICE_RESPONSE));
        assertTrue(lastBroadcast(IndigitallResponse.CHECK_DISABLED_RESPONSE).getBooleanExtra(IndigitallResponse.CONTENT, false));

        Indigitall.enable(app);
        Indigitall.checkDisabled(app);
        runStartedServices();
        assertEquals(200, status(IndigitallResponse.ENABLE_DEVICE_RESPONSE));
        assertFalse(lastBroadcast(IndigitallResponse.CHECK_DISABLED_RESPONSE).getBooleanExtra(IndigitallResponse.CONTENT, true));
    }

    @Test
    public void aRefusedAppTokenAnswers400ToDeviceStatus() throws Exception {
        configure("other-token");
        Indigitall.disable(app);
        Indigitall.checkDisabled(app);
        runStartedServices();
        assertEquals(400, status(IndigitallResponse.DISABLE_DEVICE_RESPONSE));
        assertEquals(400, status(IndigitallResponse.CHECK_DISABLED_RESPONSE));
    }

    @Test
    public void statisticsReportOperatorPositionAndInstalledExternalApps() throws Exception {
        // Play services, one more package, an operator name, both location permissions and a
        // current last known GPS fix are all set before configure, so the first statistics run has
        // data for each endpoint.
        installPlayServices();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Movistar");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location madrid = new Location(LocationManager.GPS_PROVIDER);
        madrid.setLatitude(40.4168);
        madrid.setLongitude(-3.7038);
        madrid.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, madrid);
        Indigitall indigitall = configure(APP_TOKEN);
        // Without this switch the test does not count on a position being reported.
        indigitall.setPermissionAccessLocation(true);

        indigitall.inicialize(60000);
        // Runs every service inicialize queued, including the statistics service, which is not
        // skipped here.
        runStartedServices();
        JSONObject operator = server.received("/operator").get(0);
        assertEquals("Movistar", operator.getString("operator"));
        // The device id sent must equal what the SDK's own IMEI helper returns for this app.
        assertEquals(Utils.getIMEI(app), operator.getString("deviceid"));
        List<JSONObject> positions = server.received("/position");
        assertEquals("40.4168", positions.get(0).getString("latitude"));
        assertEquals("-3.7038", positions.get(0).getString("longitude"));
        List<JSONObject> externalApps = server.received("/externalapps");
        // Only the last externalapps post is checked, and its apps array must list exactly the one
        // package besides Play services.
        assertEquals("[\"com.whatsapp\"]", externalApps.get(externalApps.size() - 1).getJSONArray("apps").toString());

        // the same fix again is not sent again
        app.startService(new Intent(app, StatisticsIS.class));
        runStartedServices();
        // After the second run the operator has been posted twice, once per run, while the
        // unchanged position was posted only the first time.
        assertEquals(2, server.received("/operator").size());
        assertEquals(1, server.received("/position").size());
    }
}
