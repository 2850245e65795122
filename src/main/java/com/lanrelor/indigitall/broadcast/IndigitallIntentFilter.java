/*
 * An IntentFilter preloaded with four of the IndigitallConfigService actions. S2M_MESSAGE is not
 * added, so a receiver using this filter won't get it.
 */
package com.lanrelor.indigitall.broadcast;

import android.content.IntentFilter;

public class IndigitallIntentFilter extends IntentFilter {

    public IndigitallIntentFilter() {
        this.addAction(IndigitallConfigService.S2M_REGISTER_IN_SERVER_FINISHED);
        this.addAction(IndigitallConfigService.S2M_REGISTER_IN_SERVER_FAIL);
        this.addAction(IndigitallConfigService.S2M_GOOGLE_PLAY_SERVICES_UNAVAILABLE);
        this.addAction(IndigitallConfigService.S2M_GOOGLE_PLAY_SERVICES_AVAILABLE);
    }

}
