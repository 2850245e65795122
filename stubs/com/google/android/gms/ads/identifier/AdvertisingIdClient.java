// Stand-in for Google Mobile Ads' advertising id client: an id made once on the device and kept,
// given only where the Play services package is installed.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * The stub makes and keeps a random UUID and runs on any thread; the real client reads the id
     * from Play services and throws IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(result);
        }
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.ads", Context.MODE_PRIVATE);
        String id = preferences.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("advertising_id", id).commit();
        }
        return new Info(id);
    }

    public static class Info {
        private String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
