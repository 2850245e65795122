// Stand-in for Google Play services' API client. connect() answers later on the main thread, as
// Play services do: onConnected when the Play services package is on the device and
// onConnectionFailed when it is not. Location updates are handed on to Android's own
// LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private Context context;
    private List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
    private List<android.location.LocationListener> locationListeners = new ArrayList<android.location.LocationListener>();

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Location updates that this client asked for; disconnect removes them.
     */
    public void addLocationListener(android.location.LocationListener listener) {
        locationListeners.add(listener);
    }

    /**
     * Each call posts one more check and answers again, even while connected, whereas the real
     * client does nothing when it is already connected or connecting.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (result == ConnectionResult.SUCCESS) {
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(result));
                    }
                }
            }
        });
    }

    public void disconnect() {
        for (android.location.LocationListener listener : locationListeners) {
            getLocationManager().removeUpdates(listener);
        }
        locationListeners.clear();
    }

    public static class Builder {
        private GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        /**
         * The API is ignored here, whereas the real builder records each API and its build() fails
         * when none was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
