// Stand-in for Google Analytics' tracker: each hit, with the tracker's id and the screen name set,
// is logged through android.util.Log in place of being sent to the collection server.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String trackingId;
    private String screenName;
    private boolean autoActivityTracking = true;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("tid", trackingId);
        if (screenName != null) {
            hit.put("cd", screenName);
        }
        Log.i("GoogleAnalytics", "Hit: " + hit);
    }
}
