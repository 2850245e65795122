// Stand-in for Google Mobile Ads' DoubleClick banner view. The ad network is not rebuilt: the view
// shows a plain box of the ad's size, and a non-empty ad unit loads (see PublisherAdRequest).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (adSizes == null || adSizes.length == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension((int) (adSizes[0].getWidth() * density), (int) (adSizes[0].getHeight() * density));
        }
    }

    public void loadAd(PublisherAdRequest request) {
        PublisherAdRequest.load(adUnitId, adListener);
    }
}
