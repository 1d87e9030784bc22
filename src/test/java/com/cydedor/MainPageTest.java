/*
 * Drives MainPageActivity. Feature buttons start their screens directly, or after a loaded
 * interstitial closes. Open counts in the preferences decide the share and rate prompts, back asks
 * before closing, remote Firebase values can force an update dialog, and a Url extra opens a
 * browser. Preferences persist across the opens within one test and are reset only after it.
 */
package com.cydedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.sdk.gameadzone.GameADzoneInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends AppTestBase {

    private MainPageActivity open(Intent intent) {
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        // Idling lets the dialogs and remote values posted during start-up arrive before the test
        // looks.
        idle();
        return page;
    }

    private MainPageActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class));
    }

    @Test
    public void featureButtonsOpenTheirScreensAtOnceWithoutAnAd() {
        MainPageActivity page = open();
        int[] buttons = {R.id.pauseItButtonLayout, R.id.meetingModeButtonLayout, R.id.messageUnsavedButtonLayout,
                R.id.statusDownloaderButtonLayout, R.id.whatsDeleteLayout};
        // Each screen sits at the same index as the button that opens it.
        Class<?>[] screens = {PauseItActivity.class, MeetingModeActivity.class, SendMessageActivity.class,
                StatusGallaryActivity.class, DeletedMsgActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            // With no ad loaded, each tap starts its screen at once.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        page.findViewById(R.id.moreButtonLayout).performClick();
        // The More button can only be observed through its log line under the GameADzone tag.
        assertTrue(ShadowLog.getLogsForTag("GameADzone").stream().anyMatch(l -> l.msg.equals("MoreApp.Show")));
    }

    @Test
    public void loadedInterstitialPlaysBeforeTheFeatureAndHoldsSecondTaps() {
        MainPageActivity page = open();
        // Marks an interstitial as ready; showing it clears the flag.
        GameADzoneInterstitialAd.setLoadedForTest(true);
        page.findViewById(R.id.pauseItButtonLayout).performClick();
        assertFalse(GameADzoneInterstitialAd.isLoaded());
        // The ad was opened and closed; the action waits its 100 ms, and taps meanwhile are ignored.
        page.findViewById(R.id.meetingModeButtonLayout).performClick();
        assertNull(nextStarted());
        idleFor(150);
        // After 150 ms, only the first feature's screen has started.
        assertEquals(PauseItActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void ratePromptFollowsTheOpenCount() {
        options().setAppOpenCount(5);
        open();
        // An open count of 5 brings no prompt, even after the one-second delay that the later
        // cases wait out.
        idleFor(1100);
        assertNull(latestDialog());

        // Rate us: store page, recorded as rated.
        options().setAppOpenCount(6);
        open();
        idleFor(1100);
        // Counts 6, 7 and 8 each bring the list dialog. Item 0 opens the store page and records
        // the app as rated.
        clickItem(latestDialog(), 0);
        assertEquals(Uri.parse("market://details?id=com.cydedor"), nextStarted().getData());
        assertTrue(options().getAlreadyRated());

        // Remind me later, then Close.
        options().setAlreadyRated(false);
        options().setAppOpenCount(7);
        open();
        idleFor(1100);
        // Item 1 resets the count to 0 and leaves the manual-close flag off.
        clickItem(latestDialog(), 1);
        assertEquals(0, options().getAppOpenCount());
        assertFalse(options().getRateUsCloseManually());

        options().setAppOpenCount(8);
        open();
        idleFor(1100);
        // Item 2 also resets the count but sets the manual-close flag, which the next open clears
        // again.
        clickItem(latestDialog(), 2);
        assertEquals(0, options().getAppOpenCount());
        assertTrue(options().getRateUsCloseManually());
        open();
        assertFalse(options().getRateUsCloseManually());
    }

    @Test
    public void sharePromptAtThirdOpenSharesTheStoreLink() {
        options().setAppOpenCount(3);
        open();
        // At count 3 the share prompt is up right after start with no delay. Its first item wraps
        // the store link in a chooser.
        AlertDialog prompt = latestDialog();
        assertNotNull(prompt);
        clickItem(prompt, 0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=com.cydedor", share.getStringExtra(Intent.EXTRA_TEXT));

        options().setAppOpenCount(4);
        // Dismissing the first prompt makes latestDialog return null unless the new open shows a
        // dialog, and count 4 shows none.
        prompt.dismiss();
        open();
        assertNull(latestDialog());
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        MainPageActivity page = open();
        page.onBackPressed();
        AlertDialog ask = latestDialog();
        assertEquals("Are you sure want to close application?", message(ask));
        // The negative button keeps the page open, and the positive one finishes it.
        clickButton(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(page.isFinishing());

        page.onBackPressed();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        ActivityInfo splash = page.getPackageManager().getActivityInfo(
                new android.content.ComponentName(page, SplashActivity.class), PackageManager.GET_META_DATA);
        // The splash screen is marked noHistory in the manifest, so it is not kept on the back
        // stack behind the page.
        assertTrue((splash.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }

    @Test
    public void forcedUpdateDialogFollowsRemoteSettings() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Same version as installed: no dialog.
        database.getReference("NeedToForceUpdate").setValue(true);
        // Idling lets the written value reach the app's listeners before the page opens.
        idle();
        open();
        assertNull(latestDialog());

        // Values that arrive after the page opened bring the dialog.
        database.getReference("NeedToForceUpdate").setValue(false);
        idle();
        MainPageActivity page = open();
        // AppVersion 6.0 differs from the installed version, so turning the flag on while the page
        // is open brings the dialog.
        database.getReference("AppVersion").setValue("6.0");
        database.getReference("NewAppUrl").setValue("example.org/app");
        database.getReference("NeedToForceUpdate").setValue(true);
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals("Please install the new version.", message(dialog));
        dialog.onBackPressed();
        // Back does not dismiss this dialog.
        assertTrue(dialog.isShowing());
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("http://example.org/app"), nextStarted().getData());
        assertTrue(page.isFinishing());

        // Without NewAppUrl the store page opens.
        database.getReference("NewAppUrl").setValue("");
        idle();
        MainPageActivity second = open();
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // An empty NewAppUrl falls back to the store listing.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.cydedor"), nextStarted().getData());
        assertTrue(second.isFinishing());

        // The remote values are returned to no forced update before the test ends.
        database.getReference("NeedToForceUpdate").setValue(false);
        database.getReference("AppVersion").setValue("5.5");
        idle();
    }

    @Test
    public void urlExtraOpensInBrowser() {
        open(new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class).putExtra("Url", "example.org/promo"));
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("http://example.org/promo"), browse.getData());
    }
}
