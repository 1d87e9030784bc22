/*
 * Stand-in for the Google Mobile Ads SDK: no served version holds the API this app calls and there
 * is no ad network here. Initialising completes and every load reports that no ad was loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** An empty banner view: it keeps its ad unit and size, and no ad ever fills it. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Takes the size of its ad (none before one is set), as the real banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (adSize == null)
            setMeasuredDimension(0, 0);
        else
            setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
    }

    public void loadAd(AdRequest request) {
        // Only logs; unlike the real AdView, it makes no request and no AdListener ever hears of a
        // load or failure.
        Log.i("Ads", "No ad network: banner " + adUnitId + " stays empty");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
