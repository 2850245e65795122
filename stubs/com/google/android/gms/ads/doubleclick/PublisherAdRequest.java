// Stand-in for Google Mobile Ads' DoubleClick ad request with its custom targeting.
package com.google.android.gms.ads.doubleclick;

import java.util.HashMap;
import java.util.Map;

public class PublisherAdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private Map<String, String> customTargeting;

    private PublisherAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    /**
     * The ad network is not rebuilt: a request for a non-empty ad unit loads, one for an empty
     * unit fails as an invalid request.
     */
    static boolean loads(String adUnitId) {
        return adUnitId != null && adUnitId.length() > 0;
    }

    static void load(String adUnitId, com.google.android.gms.ads.AdListener listener) {
        if (listener != null) {
            if (loads(adUnitId)) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        }
    }

    public static class Builder {
        private Map<String, String> customTargeting = new HashMap<String, String>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new HashMap<String, String>(customTargeting));
        }
    }
}
