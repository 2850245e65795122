/*
 * Gets one device location asynchronously and hands it to a LocationResult callback. getLocation
 * builds a Play Services client that reports to the LocationClientCallback, starts a 30-second
 * timer, then connects. Once connected, high-accuracy updates are requested if permission allows,
 * and the first non-null fix cancels the timer, is delivered, saved to shared preferences and ends
 * the connection. If the timer fires first, GetLastLocation delivers the last saved position
 * instead. Both paths share the instance fields, so each getLocation call replaces the client,
 * timer and callback set up by the previous one.
 */
package com.lanrelor.indigitall.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.lanrelor.indigitall.Indigitall;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.utils.logmanager.LogManager;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {
    private LogManager logManager = new LogManager(MyLocation.class.getName());
    /**
     * Cancelled by whichever path delivers a location; a cancelled Timer cannot be scheduled
     * again, which is why getLocation creates a fresh one on every call.
     */
    private Timer timer;
    private LocationResult locationResult;
    private Context context;
    private GoogleApiClient googleApiClient;
    /**
     * One object serves as connection listener, failure listener and location listener, so
     * requestLocationUpdates registers the same instance that received onConnected.
     */
    LocationClientCallback locationClientCallback = new LocationClientCallback();

    /**
     * Always returns true; the actual location arrives later through result.gotLocation, either
     * from the location listener or from the timer's thread.
     */
    public boolean getLocation(Context context, LocationResult result) {
        this.context = context;
        //I use LocationResult callback class to pass location value from MyLocation to user code.
        locationResult = result;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(locationClientCallback)
                .addOnConnectionFailedListener(locationClientCallback)
                .build();

        // Fall back to the last saved position if no location arrives within 30 seconds
        timer = new Timer();
        // One-shot task with a delay of 30000 ms, that is 30 seconds, after which the saved
        // position is used.
        timer.schedule(new GetLastLocation(), 30000);
        // Connect only once the timer exists: the fix that cancels it may arrive on the main
        // thread before a caller on another thread gets past connect().
        googleApiClient.connect();

        return true;
    }

    //GetLastLocation
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            logManager.debug("Buscando posición antigua");
            LatLng ls_last_location = SharedPreferencesHelper.getInstance(context).getLastLocation(context);
            Location loc = null;
            if (ls_last_location != null) {
                // Only latitude and longitude are copied from the stored LatLng; accuracy, time
                // and the other fields keep their defaults.
                loc = new Location("");
                loc.setLatitude(ls_last_location.latitude);
                loc.setLongitude(ls_last_location.longitude);
            }

            // loc is null when no position was ever saved, so implementations must accept null.
            // The fallback ends the request: no later fix is delivered, and the timer's thread
            // ends.
            googleApiClient.disconnect();
            timer.cancel();
            locationResult.gotLocation(loc);
        }
    }

    private class LocationClientCallback implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, LocationListener {

        /**
         * Null fixes are ignored and the request keeps running until a real fix or the timer. The
         * timer is cancelled before delivery so a fallback that has not started yet cannot deliver
         * a second result; the fix is then saved so a later fallback can return it.
         */
        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                logManager.debug("onLocationChanged " + location.getLatitude() + " " + location.getLongitude() + "");
                timer.cancel();
                locationResult.gotLocation(location);
                SharedPreferencesHelper.getInstance(context).saveLastPosition(context, new LatLng(location.getLatitude(), location.getLongitude()));
                googleApiClient.disconnect();
            }
        }

        /**
         * Nothing is done here; the 30-second timer still fires and supplies the saved position.
         */
        @Override
        public void onConnectionFailed(
                ConnectionResult connectionResult) {
        }

        @Override
        public void onConnected(Bundle bundle) {
            Boolean havePerm = Indigitall.havePermissionAccessLocation();

            // Updates are requested only when coarse location is granted and either Indigitall
            // reports location permission or the device runs below Android 6.0 (M); otherwise only
            // the timer ever delivers.
            if ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (havePerm || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)) {
                logManager.info("Conectando google client");
                LocationRequest mLocationRequest = LocationRequest.create();
                // Updates need at least 5 metres of movement and are asked for every 5000 ms, but
                // the first fix already ends the request.
                mLocationRequest.setSmallestDisplacement(5);
                mLocationRequest.setInterval(5000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            logManager.error("on connection suspended google client");
        }
    }

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
