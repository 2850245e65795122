// Stand-in for Google Mobile Ads' ad size, in dp.
package com.google.android.gms.ads;

public class AdSize {

    private int width;
    private int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
