/*
 * Drives several app screens and the messaging service through Robolectric, and checks what they
 * start, show, log and post. open builds a screen with fixed extras, runs it through setup and
 * idles; banner, logged and chooseInRemoveAdDialog then read what a screen did. The base class
 * supplies idle, nextStarted and options. The ad-free state kept in options carries across screens
 * within one test, which is how a reward on one screen removes the banner from the next. Each test
 * runs its steps in order and relies on the state the earlier steps left.
 */
package com.cydedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.cydedor.Notification.HRBFirebaseMessagingService;
import com.cydedor.deletedmsg.ViewActivity;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;
import com.sdk.gameadzone.GameAdzoneRewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> screen) {
        // Every screen gets an empty FilePath and a KEYID of "1", whether it reads them or not.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("FilePath", "").putExtra("KEYID", "1");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling after setup lets work the screen posted while starting run before the caller
        // looks at it.
        idle();
        return activity;
    }

    private static AdView banner(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        // Returns null unless the container holds exactly one child; that one child is cast to
        // AdView, so any other view there would throw.
        return container.getChildCount() == 1 ? (AdView) container.getChildAt(0) : null;
    }

    private static boolean logged(String tag, String text) {
        // True when any message logged under the tag contains the text anywhere in it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Taps the remove-ads button, then the given choice in the dialog it shows. */
    private static void chooseInRemoveAdDialog(MainPageActivity page, int choice) {
        page.findViewById(R.id.adFreeText).performClick();
        idle();
        // Taking the first fragment assumes the dialog is the only one attached; each choice
        // closes it, as the No Thanks step shows by leaving the list empty.
        RemoveAdFragment dialog = (RemoveAdFragment) page.getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(choice).performClick();
        idle();
    }

    @Test
    public void optionsMenuOpensHelpPolicyShareAndMoreApps() {
        SendMessageActivity screen = open(SendMessageActivity.class);
        // The menu holds exactly four items: help, policy, share and more apps.
        assertEquals(4, shadowOf(screen).getOptionsMenu().size());

        shadowOf(screen).clickMenuItem(R.id.help_button);
        Intent help = nextStarted();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        CharSequence text = ((TextView) helpScreen.findViewById(R.id.HelpText)).getText();
        assertTrue(text.toString().startsWith("Step1: Remove whatsapp"));
        StyleSpan[] bold = ((Spanned) text).getSpans(0, text.length(), StyleSpan.class);
        // The first bold span must cover exactly the "Step1:" label at the start of the help text.
        assertEquals("Step1:", text.subSequence(((Spanned) text).getSpanStart(bold[0]), ((Spanned) text).getSpanEnd(bold[0])).toString());

        shadowOf(screen).clickMenuItem(R.id.policy_text);
        Intent policy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("http://vendor-site.example/privacy-policy"), policy.getData());

        shadowOf(screen).clickMenuItem(R.id.share_button);
        // Sharing starts a chooser, so the shared text sits in the intent wrapped under
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=com.cydedor", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(screen).clickMenuItem(R.id.menuMoreApps);
        // More Apps starts nothing that can be checked here; its only visible effect is the log
        // line under the GameADzone tag.
        assertTrue(logged("GameADzone", "MoreApp.Show"));
    }

    @Test
    public void removeAdsDialogBuysOrRewardsTwentyFourHoursWithoutAds() {
        MainPageActivity page = open(MainPageActivity.class);
        View adFree = page.findViewById(R.id.adFreeText);
        assertNotNull(banner(page));

        chooseInRemoveAdDialog(page, R.id.butNoThanks);
        // No Thanks closes the dialog and starts no activity.
        assertTrue(page.getSupportFragmentManager().getFragments().isEmpty());
        assertNull(nextStarted());

        // Buy: the pro app's store page, or its web page when nothing answers market: links.
        chooseInRemoveAdDialog(page, R.id.optionCardBuy);
        assertEquals(Uri.parse("market://details?id=com.cydedor.pro"), nextStarted().getData());
        // With activity checking on, starting an intent that nothing resolves fails, so the
        // market: link fails and the screen falls back to the web page, which has a browser
        // registered to answer it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.cydedor.pro");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        chooseInRemoveAdDialog(page, R.id.optionCardBuy);
        assertEquals(web, nextStarted().getData());
        // Checking is turned off again so later starts need no resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Watch an ad: none loaded, then one loaded.
        chooseInRemoveAdDialog(page, R.id.optionCardWatchAd);
        // With no rewarded ad loaded, the choice only shows a toast and leaves ads on.
        assertEquals("No ad available, Try again later...", ShadowToast.getTextOfLatestToast());
        assertFalse(options().isAdRemoved());

        // Marks the rewarded ad as loaded, so the next watch choice grants the reward within the
        // same idle.
        GameAdzoneRewardedAd.setLoadedForTest(true);
        chooseInRemoveAdDialog(page, R.id.optionCardWatchAd);
        assertTrue(options().isAdRemoved());
        assertEquals(View.GONE, adFree.getVisibility());
        // The reward hides the remove-ads button and drops the main page's banner field, and a
        // newly opened screen adds no banner.
        assertNull(page._googleBottomAdView);
        assertNull(banner(open(SendMessageActivity.class)));

        // The reward lasts 24 hours: a reward time 25 hours back is 90,000,000 ms ago, past the
        // 86,400,000 ms window, so ads count as back.
        options().setRewardAdTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        assertFalse(options().isAdRemoved());
    }

    @Test
    public void eachScreenCarriesItsOwnBanner() {
        Class<?>[] screens = {MainPageActivity.class, PauseItActivity.class, MeetingModeActivity.class, SendMessageActivity.class,
                StatusGallaryActivity.class, VideoPlayerActivity.class, DeletedMsgActivity.class, ViewActivity.class};
        // Parallel to screens: index i holds the banner unit string resource expected on
        // screens[i].
        int[] ids = {R.string.dashboard_bottom_banner, R.string.chat_mode_bottom_banner, R.string.meeting_mode_bottom_banner,
                R.string.send_message_top_banner, R.string.Status_Screen_banner, R.string.status_save_banner_id,
                R.string.wdelete_banner_ad_id, R.string.msg_delete__banner_id};
        for (int i = 0; i < screens.length; i++) {
            // The cast is unchecked because the array holds Class<?>; every entry is a
            // FragmentActivity subclass.
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends FragmentActivity>) screens[i]);
            // The screen's simple name labels a failing assertion.
            assertEquals(screens[i].getSimpleName(), screen.getString(ids[i]), banner(screen).getAdUnitId());
        }
    }

    @Test
    public void appOpenAdIsAskedForOnEachReturnToForegroundUnlessAdsAreRemoved() {
        // Installs the process lifecycle tracker, so the app as a whole reports going to the
        // background and back in this test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.cydedor.lifecycle-process");
        // A reward time of now keeps ads removed, so the first foreground start must not ask for
        // an app-open ad.
        options().setRewardAdTime(System.currentTimeMillis());
        ActivityController<HelpActivity> first = Robolectric.buildActivity(HelpActivity.class).setup();
        idle();
        assertFalse(logged("Ads", "app-open ad"));

        first.pause().stop();
        // Advancing one second lets the process lifecycle's delayed background report run after
        // the last stop; without it the next start would not count as a return.
        idleFor(1000);
        // Clearing the reward time turns ads back on before the return.
        options().setRewardAdTime(0);
        Robolectric.buildActivity(HelpActivity.class).setup();
        idle();
        // On return the app asks for the app-open ad; since none is loaded, the log names the unit
        // and says so.
        assertTrue(logged("Ads", "app-open ad ca-app-pub-0000000000000000/0000000000 not loaded"));
    }

    @Test
    public void pushMessageBecomesNotificationOpeningItsUrl() {
        HRBFirebaseMessagingService service = Robolectric.setupService(HRBFirebaseMessagingService.class);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Bundle data = new Bundle();
        // The gcm.n.* keys form the message's notification part, which RemoteMessage exposes as a
        // notification with this title and body; Url stays plain data.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "News");
        data.putString("gcm.n.body", "Something new");
        data.putString("Url", "example.org/news");
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        Notification notification = posted.get(0);
        assertEquals(ApplicationStart.Channel_Id, notification.getChannelId());
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Something new", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("http://example.org/news"), tap.getData());

        data.remove("Url");
        service.onMessageReceived(new RemoteMessage(data));
        // With Url missing, and then empty, the posted notification opens nothing when tapped.
        assertNull(shadowOf(manager).getAllNotifications().get(0).contentIntent);
        data.putString("Url", "");
        service.onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(manager).getAllNotifications().get(0).contentIntent);

        // A data-only message has nothing to show.
        manager.cancelAll();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("Url", "example.org/news");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        // The list was cleared just before, so it stays empty only if this message, which has no
        // gcm.n keys, posts nothing.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
