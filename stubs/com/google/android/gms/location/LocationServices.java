// Stand-in for Google Play services' fused location provider, handed on to Android's own
// LocationManager: the newest fix that the device knows comes first, and later fixes of every
// enabled provider follow until the client disconnects, all on the main thread.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        /**
         * The stub checks no connection and ignores the request's priority, whereas the real API
         * throws IllegalStateException when the client is not connected.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager locationManager = client.getLocationManager();
            List<String> providers = locationManager.getProviders(true);
            Location newest = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            android.location.LocationListener updates = new android.location.LocationListener() {
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
            client.addLocationListener(updates);
            for (String provider : providers) {
                // Updates run on the main looper, whereas the real API uses the calling thread's
                // looper.
                locationManager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                        updates, Looper.getMainLooper());
            }
            if (newest != null) {
                final Location first = newest;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onLocationChanged(first);
                    }
                });
            }
        }
    }
}
