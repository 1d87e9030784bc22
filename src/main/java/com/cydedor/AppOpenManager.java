/*
 * Shows a full-screen app-open ad whenever the whole app comes to the foreground, unless a reward
 * has removed ads. The application builds one instance. Its constructor registers it for
 * per-activity callbacks, which keep currentActivity pointing at the latest started or resumed
 * activity. It also observes the process lifecycle, whose start event drives onStart. onStart
 * calls showAdIfAvailable, which shows a cached ad on currentActivity or else calls fetchAd; the
 * load callback fills appOpenAd and loadTime, and dismissing an ad or failing to show it clears it
 * and fetches the next one.
 */
package com.cydedor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static flag checked first by showAdIfAvailable; while it is true, that method neither shows
     * nor fetches an ad.
     */
    public static boolean isIAdShowing = false;
    /**
     * Ad unit chosen once at class load from BaseActivity.TEST_MODE; the first string is used when
     * that flag is true.
     */
    private static final String AD_UNIT_ID = BaseActivity.TEST_MODE ? "ca-app-pub-3940256099942544/3419835294" : "ca-app-pub-0000000000000000/0000000000";
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Set when the SDK reports the ad on screen and cleared on dismissal, so a start event during
     * display does not show a second ad.
     */
    private static boolean isShowingAd = false;
    private final ApplicationStart myApplication;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Activity the ad is shown on; set on start and resume, and cleared when any activity is
     * destroyed.
     */
    private Activity currentActivity;
    /**
     * Wall-clock millis of the last successful load; stays 0 until the first load arrives.
     */
    private long loadTime = 0;

    /**
     * Activities are tracked only from construction on; ApplicationStart builds this in its
     * onCreate, before any activity starts.
     */
    public AppOpenManager(ApplicationStart myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The stored reward time is read again on each start, so a reward earned in the last 24
        // hours suppresses the ad without any re-registration.
        if (!AppPreferences.getInstance(myApplication.getApplicationContext()).isAdRemoved()) {
            showAdIfAvailable();
        }
        Log.d(LOG_TAG, "onStart");
    }

    public void fetchAd() {
        // Returns early while a fresh ad is cached, so repeated calls do not start another load
        // over a valid ad.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenManager.this.appOpenAd = ad;
                        // This timestamp feeds the four-hour freshness check in isAdAvailable.
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                this.myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Compares the millis elapsed since loadTime with numHours hours; for 4 the limit is 4 ×
     * 3,600,000 = 14,400,000 ms, so an ad loaded 3 h 59 min ago passes and one loaded exactly 4 h
     * ago does not.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        // Needs both a cached ad and a load under four hours old; appOpenAd and loadTime are only
        // ever set together in onAdLoaded.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void showAdIfAvailable() {
        if (isIAdShowing) {
            return;
        }

        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad must be cleared before fetchAd, because fetchAd returns early
                            // while isAdAvailable is still true.
                            AppOpenManager.this.appOpenAd = null;
                            isShowingAd = false;

                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // An ad that failed to show is dropped and a new one fetched.
                            AppOpenManager.this.appOpenAd = null;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // The callback is attached before show so that the show, dismiss and failure events
            // reach this manager.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            // Every case that cannot show, including an ad already on screen, starts a fetch;
            // fetchAd itself skips the load if a fresh ad is cached.
            fetchAd();
        }
    }
}
