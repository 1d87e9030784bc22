/*
 * Launches the app the way the launcher does and follows the start-up path. The splash screen
 * counts the open, creates the notification channel, then starts the main page and passes a
 * non-blank Url extra through. A second launch in the same test shares the same preferences, so
 * the counter keeps climbing. Its forwarded intent then opens the main page to check that the
 * feature buttons exist.
 */
package com.cydedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startCountsOpensMakesChannelAndOpensMainPage() {
        // Runs the work queued on the main looper so the remote force-update message is in place
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please install the new version.", FirebaseDBContext.Current.ForceUpdateMessage);

        // Resolving the launch intent through the package manager proves that SplashActivity is
        // the manifest's launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cydedor");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch.putExtra("Url", "example.org/news")).setup().get();
        AppPreferences options = AppPreferences.getInstance(splash);
        assertEquals(1, options.getAppOpenCount());
        assertEquals(1, options.getTotalAppOpenCount());
        // After one start, the first-time flag has already been cleared.
        assertFalse(options.getAppOneFirstTime());
        NotificationManager manager = splash.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(ApplicationStart.Channel_Id));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("example.org/news", next.getStringExtra("Url"));

        // A second start with an empty Url: counted again, no extra passed on.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("Url", " ")).setup().get();
        // The same preferences instance sees both starts, so the count goes from 1 to 2.
        assertEquals(2, options.getAppOpenCount());
        Intent second = shadowOf(again).getNextStartedActivity();
        assertNull(second.getStringExtra("Url"));

        // Starting the main page with the splash screen's own outgoing intent checks that the page
        // builds its feature buttons.
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, second).setup().get();
        assertNotNull(main.findViewById(R.id.pauseItButtonLayout));
        assertNotNull(main.findViewById(R.id.whatsDeleteLayout));
    }
}
