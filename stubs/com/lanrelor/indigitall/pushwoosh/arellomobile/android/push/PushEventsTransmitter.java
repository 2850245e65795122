// Stand-in for the push client's event transmitter, which hands registration events to the app's
// listeners: here it logs them.
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushEventsTransmitter {

    public static void onRegisterError(Context context, String errorId) {
        Log.e(PushEventsTransmitter.class.getName(), "Register error: " + errorId);
    }
}
