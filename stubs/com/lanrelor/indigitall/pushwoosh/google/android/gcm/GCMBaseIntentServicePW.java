// Stand-in for the push client's copy of Google's GCM base service: it dispatches the GCM intents
// to the app's callbacks.
package com.lanrelor.indigitall.pushwoosh.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentServicePW extends IntentService {

    public GCMBaseIntentServicePW() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            if (intent.getStringExtra("error") != null) {
                onError(context, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else if (intent.getStringExtra("registration_id") != null) {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // Every RECEIVE intent goes to onMessage, whereas Google's GCM base service sends
            // deleted-message notices to onDeletedMessages.
            onMessage(context, intent);
        }
    }

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String regId);

    protected abstract void onUnregistered(Context context, String regId);
}
