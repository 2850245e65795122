// Stand-in for Google Mobile Ads' DoubleClick interstitial. The ad network is not rebuilt: a
// non-empty ad unit loads (see PublisherAdRequest), and show() only notes that it was shown.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        // The ad counts as loaded before its listener is told, so the listener may show it.
        loaded = PublisherAdRequest.loads(adUnitId);
        PublisherAdRequest.load(adUnitId, adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("PublisherInterstitialAd", loaded ? "Interstitial shown: " + adUnitId : "Interstitial not loaded");
    }
}
