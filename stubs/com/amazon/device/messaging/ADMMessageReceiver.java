// Stand-in for Amazon Device Messaging's receiver: it starts the app's ADM service with the intent
// that it received.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    private Class<?> service;

    public ADMMessageReceiver(Class<?> service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, service));
    }
}
