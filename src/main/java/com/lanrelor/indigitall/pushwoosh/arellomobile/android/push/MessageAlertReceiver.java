/*
 * Receives ADM messages by naming PushAmazonIntentService to the superclass as the service that
 * handles them.
 */
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push;

import com.amazon.device.messaging.ADMMessageReceiver;

public class MessageAlertReceiver extends ADMMessageReceiver
{

    public MessageAlertReceiver() {
        super(PushAmazonIntentService.class);
    }

}
