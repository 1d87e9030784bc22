/*
 * The launch screen: it records one more app open in both counters, makes sure the notification
 * channel exists, and forwards to MainPageActivity. A "Url" extra received by this activity is
 * passed on unchanged when it is not empty.
 */
package com.cydedor;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        var options = AppPreferences.getInstance(getApplicationContext());
        int appOpenCount = options.getAppOpenCount();
        int totalAppOpenCount = options.getTotalAppOpenCount();

        // Each creation of this activity adds one to both the session open count and the lifetime
        // open count.
        options.setAppOpenCount(appOpenCount + 1);
        options.setTotalAppOpenCount(totalAppOpenCount + 1);
        Intent oldIntent = getIntent();
        ApplicationStart.Current.CreateNotificationChannel();
        String incomingUrl = oldIntent.getStringExtra("Url");
        Intent intent = new Intent(SplashActivity.this,
                MainPageActivity.class);

        // The extra is copied only when present, so MainPageActivity sees no "Url" key on a plain
        // launch.
        if (!Helper.empty(incomingUrl)) {
            intent.putExtra("Url", incomingUrl);
        }

        startActivity(intent);
    }


    // Prefixes "http://" when the url has no scheme
    public static String GetUrl(String url) {
        if (!Helper.empty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
        }

        return url;
    }
}
