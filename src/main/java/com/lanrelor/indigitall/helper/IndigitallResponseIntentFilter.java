/*
 * An IntentFilter preloaded with all seven IndigitallResponse actions. A single receiver
 * registered with it gets every response type and must branch on the intent's action.
 */
package com.lanrelor.indigitall.helper;

import android.content.IntentFilter;

public class IndigitallResponseIntentFilter extends IntentFilter {

    public IndigitallResponseIntentFilter() {
        this.addAction(IndigitallResponse.CHECK_DISABLED_RESPONSE);
        this.addAction(IndigitallResponse.DISABLE_DEVICE_RESPONSE);
        this.addAction(IndigitallResponse.ENABLE_DEVICE_RESPONSE);
        this.addAction(IndigitallResponse.GET_ALL_TAGS_RESPONSE);
        this.addAction(IndigitallResponse.GET_SUBSCRIPTIONS_RESPONSE);
        this.addAction(IndigitallResponse.SUBSCRIBE_TAG_RESPONSE);
        this.addAction(IndigitallResponse.UNSUBSCRIBE_TAG_RESPONSE);
    }
}
