/*
 * Sets up ads and shared services once per process and keeps a static reference to the
 * application. onCreate configures the ads SDK and the Firebase context, then builds the app-open
 * ad manager, which reacts to every foreground event from then on. CreateNotificationChannel runs
 * only when other code calls it.
 */
package com.cydedor;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

public class ApplicationStart extends Application {

    public static String Channel_Id = "pauseit.notification.channel";
    /**
     * Set in the constructor, so it points at the instance even before onCreate runs.
     */
    public static ApplicationStart Current;
    private static AppOpenManager appOpenManager;
    /**
     * While false, the strict-mode and ANR watchdog setup in onCreate is skipped.
     */
    private boolean DEVELOPER_MODE = false;

    public ApplicationStart() {
        Current = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DEVELOPER_MODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .build());

            // With this listener set, a detected main-thread stall is only logged.
            new ANRWatchDog().setIgnoreDebugger(true).setANRListener(new ANRWatchDog.ANRListener() {
                @Override
                public void onAppNotResponding(ANRError error) {
                    Log.e("ANR Exception", error.getMessage());
                    Log.e("ANR String", error.toString());
                }
            }).start();
        }

        MobileAds.initialize(this, initializationStatus -> {
            Log.i("SplashActivity", "initializationStatus.getAdapterStatusMap()");
        });
        RequestConfiguration.Builder configureBuilder = new RequestConfiguration.Builder();
        // The test device IDs come from MainPageActivity and apply to every later ad request.
        configureBuilder.setTestDeviceIds(MainPageActivity.TestDevices);
        MobileAds.setRequestConfiguration(configureBuilder.build());
        FirebaseDBContext.Initialize();

        // Built last, after the ads SDK is configured, because its first process start event may
        // already load an ad.
        appOpenManager = new AppOpenManager(this);
    }

    public void CreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (AppPreferences.getInstance(getApplicationContext()).getAppOneFirstTime()) {
                // The first-time flag guards this block, so the channel is created once per
                // install of the preference.
                CharSequence name = "General";
                String description = "Get notifications respective of app";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(Channel_Id, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                // The flag is cleared only after createNotificationChannel returns, so a throw
                // there leaves it set and the next call tries again.
                AppPreferences.getInstance(getApplicationContext()).setAppOneFirstTime(false);
            }
        }
    }
}
