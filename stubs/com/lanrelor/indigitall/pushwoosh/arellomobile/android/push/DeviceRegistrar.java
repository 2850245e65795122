// Stand-in for the push client's registrar, which registers the device at the push client's own
// server. That server is not rebuilt: the registration is kept in the client's preferences.
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceRegistrar {

    static final String REGISTERED_ID = "registered_id";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.lanrelor.indigitall.pushwoosh", Context.MODE_PRIVATE);
    }

    public static void registerWithServer(Context context, String regId) {
        preferences(context).edit().putString(REGISTERED_ID, regId).commit();
    }

    public static void unregisterWithServer(Context context, String regId) {
        preferences(context).edit().remove(REGISTERED_ID).commit();
    }
}
