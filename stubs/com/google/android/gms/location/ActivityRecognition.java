// Stand-in for Google Play services' activity recognition API key.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {
    public static final Api API = new Api("ActivityRecognition.API");
}
