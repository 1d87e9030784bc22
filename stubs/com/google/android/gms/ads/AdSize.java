/*
 * Stand-in for the Google Mobile Ads SDK: no served version holds the API this app calls and there
 * is no ad network here. Initialising completes and every load reports that no ad was loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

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

    /** An anchored banner as wide as given (dp), 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp high; the real SDK derives the height from the screen.
        return new AdSize(width, 50);
    }
}
