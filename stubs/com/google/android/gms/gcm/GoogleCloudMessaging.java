// Stand-in for Google Cloud Messaging's client. Google's servers are not rebuilt: a registration id
// is made on the device and kept until unregister.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Only the first sender id keys the stored id, whereas the real client registers for every
     * sender id it is given.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String key = "registration_id_" + senderIds[0];
        String id = preferences.getString(key, null);
        if (id == null) {
            id = "GCM-" + UUID.randomUUID();
            preferences.edit().putString(key, id).commit();
        }
        return id;
    }

    public void unregister() throws IOException {
        preferences.edit().clear().commit();
    }
}
