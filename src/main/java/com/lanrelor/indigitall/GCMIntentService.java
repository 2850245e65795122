/*
 * Receives the push-service callbacks, logs each one and hands it on: registration errors go to
 * PushEventsTransmitter, tokens go to Indigitall.register or unregister, and messages go to
 * Indigitall.handleSmartPush only when they carry an Indigitall push.
 */
package com.lanrelor.indigitall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrelor.indigitall.exception.IndigitallException;
import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.PushEventsTransmitter;
import com.lanrelor.indigitall.pushwoosh.google.android.gcm.GCMBaseIntentServicePW;

public class GCMIntentService extends GCMBaseIntentServicePW {


    private static final String TAG = GCMIntentService.class.getName();

    protected void onError(Context context, String errorId) {
        Log.i(TAG, "onError");
        PushEventsTransmitter.onRegisterError(context, errorId);
    }

    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "onMessage");

        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Log.d(TAG, String.format("onMessage: %s=%s", key, extras.getString(key)));
        }

        // handleSmartPush throws IndigitallException for intents without push data, so this check
        // makes other messages a silent no-op.
        if (Indigitall.isIndigitallPush(intent)) {


            try {
                Indigitall.handleSmartPush(context, intent);
            } catch (IndigitallException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onRegistered(Context context, String regId) {
        Log.i(TAG, "onRegistered");
        // register saves the token under "indigitall_reg_id" and starts RegisterIndigitallServerIS
        // to send it to the server.
        Indigitall.register(context, regId);
    }

    protected void onUnregistered(Context context, String regId) {
        Log.i(TAG, "onUnregistered");
        Indigitall.unregister(context, regId);
    }

}
