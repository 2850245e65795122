// Stand-in for the push client's Amazon messaging service: an ADM message that carries push data is
// handled as GCMIntentService handles a GCM one.
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push;

import android.app.IntentService;
import android.content.Intent;

import com.lanrelor.indigitall.Indigitall;

public class PushAmazonIntentService extends IntentService {

    public PushAmazonIntentService() {
        super(PushAmazonIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (Indigitall.isIndigitallPush(intent)) {
            Indigitall.handleSmartPush(getApplicationContext(), Indigitall.getSmartPush(intent));
        }
    }
}
