/*
 * Checks how MyLocation hands a position to a LocationResult callback, which stores it in got.
 * With location permissions and an enabled network provider holding a last known fix, getLocation
 * delivers that fix once the main looper is idled and saves it in shared preferences. With no fix,
 * nothing arrives until the GetLastLocation runnable is run by hand, which then delivers the
 * position saved earlier.
 */
package com.lanrelor.indigitall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.lanrelor.indigitall.SdkTestCase;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

/** Location. */
public class MyLocationTest extends SdkTestCase {

    /**
     * Null until the callback fires; JUnit makes a new test object per test, so each test starts
     * with it null.
     */
    private Location got;

    private final MyLocation.LocationResult result = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            got = location;
        }
    };

    @Test
    public void aLocationThatTheDeviceKnowsArrivesAndIsSaved() throws Exception {
        installPlayServices();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        configure(APP_TOKEN).setPermissionAccessLocation(true);
        Location sevilla = new Location(LocationManager.NETWORK_PROVIDER);
        sevilla.setLatitude(37.3891);
        sevilla.setLongitude(-5.9845);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, sevilla);

        new MyLocation().getLocation(app, result);
        // Lets anything getLocation posted to the main thread run before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(37.3891, got.getLatitude(), 0);
        // The saved position comes back as a LatLng and must match the delivered fix exactly.
        LatLng saved = SharedPreferencesHelper.getInstance(app).getLastLocation(app);
        assertEquals(37.3891, saved.latitude, 0);
        assertEquals(-5.9845, saved.longitude, 0);
    }

    @Test
    public void withoutAFixTheSavedPositionComesThroughTheFallback() throws Exception {
        installPlayServices();
        configure(APP_TOKEN);
        SharedPreferencesHelper.getInstance(app).saveLastPosition(app, new LatLng(43.2630, -2.9350));

        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(app, result);
        shadowOf(Looper.getMainLooper()).idle();
        // No permission is granted and no provider has a fix here, so getLocation alone delivers
        // nothing.
        assertNull(got);

        // GetLastLocation is an inner class and must be built on the same MyLocation that holds
        // the callback; run is called directly on the test thread.
        myLocation.new GetLastLocation().run();
        assertEquals(43.2630, got.getLatitude(), 0);
        assertEquals(-2.9350, got.getLongitude(), 0);
    }
}
