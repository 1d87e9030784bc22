/*
 * Covers the VPN-based screens: the app list, the activation switch with its guidance and consent
 * steps, the VPN service itself, and the timed meeting mode. Service starts and stops are read
 * from the application's queues. nextStartedService pops one start and clears the rest, while
 * nextStoppedService pops one stop, so tests drain or check those queues step by step.
 * ShadowVpnService.setPrepareResult decides whether consent is already given. A help popup count
 * of 3 is set before activations that go straight on with no guidance dialog. The meeting tests
 * run on real time, so they sleep and idle until the countdown, or its end, shows.
 */
package com.cydedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydedor.Adapter.AppListAdapter;
import com.cydedor.Models.LocalVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnScreensTest extends AppTestBase {

    /**
     * Installs a package with a plain label and a Main activity that answers MAIN with the
     * LAUNCHER category, so it shows up wherever launcher apps are queried.
     */
    private static void installLauncherApp(String packageName, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the app a label without any resources behind it.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main).taskAffinity = packageName;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    private static void clickPicker(TimePickerDialog picker, int which) {
        // Idling lets the picker's listener work run before the caller checks.
        picker.getButton(which).performClick();
        idle();
    }

    private static Intent nextStartedService() {
        // Pops the oldest started service and then clears the queue, so a later call returns null
        // unless a new start happens.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return started;
    }

    private static Intent nextStoppedService() {
        // Pops one stop per call and leaves the rest queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
    }

    @Test
    public void pauseItListsLauncherAppsAndLaunchesTheTappedOne() throws Exception {
        installLauncherApp("org.example.zebra", "zebra");
        installLauncherApp("org.example.alpha", "Alpha");
        PauseItActivity screen = Robolectric.buildActivity(PauseItActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.AppList);
        // The list adapter may be set after setup returns, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        adapter.Items.forEach(item -> names.add(item.AppName));
        // Although zebra was installed first and Alpha second, the list shows Alpha before zebra.
        assertEquals(List.of("Alpha", "zebra"), names);
        View row = adapter.getView(1, null, list);
        assertEquals("zebra", ((TextView) row.findViewById(R.id.AppLabel)).getText().toString());

        // The list stays hidden until the switch is on.
        assertEquals(View.GONE, list.getVisibility());
        // With the help popup count at 3, checking the switch goes straight on with no guidance
        // dialog and shows the list and its guide label.
        options().setHelpPopupCount(3);
        screen.StateChangeButton.setChecked(true);
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.AppGuideLabel).getVisibility());

        shadowOf(list).performItemClick(1);
        Intent launched = shadowOf(screen).getNextStartedActivity();
        // The launch intent may name the app by package or by component; either way it must be
        // zebra.
        assertEquals("org.example.zebra", launched.getPackage() != null ? launched.getPackage() : launched.getComponent().getPackageName());

        screen.StateChangeButton.setChecked(false);
        idle();
        // Unchecking hides the list again.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void switchAsksGuidanceThenConsentAndRunsTheVpn() {
        // A null prepare result means VPN consent was already given, so no consent screen starts.
        ShadowVpnService.setPrepareResult(null);
        PauseItActivity screen = Robolectric.buildActivity(PauseItActivity.class).setup().get();
        idle();
        // First activation: guidance first, OK goes on; consent already given.
        screen.StateChangeButton.setChecked(true);
        idle();
        // While the guidance dialog is up nothing is started; its OK goes on.
        assertNull(nextStartedService());
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LocalVPNService.class.getName(), nextStartedService().getComponent().getClassName());
        // The service is started and also bound once, and the switch label turns to Deactivate.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertEquals("Deactivate App", screen.StateChangeButton.getText().toString());

        screen.StateChangeButton.setChecked(false);
        idle();
        // Unchecking stops and unbinds the service and resets the label.
        assertEquals(LocalVPNService.class.getName(), nextStoppedService().getComponent().getClassName());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertEquals("Activate App", screen.StateChangeButton.getText().toString());

        // Consent asked and refused: the box unchecks.
        options().setHelpPopupCount(3);
        Intent consent = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result is the consent screen that the switch must start for result.
        ShadowVpnService.setPrepareResult(consent);
        screen.StateChangeButton.setChecked(true);
        idle();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.PREPARE", asked.getAction());
        // A cancelled consent unchecks the switch and starts no service.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(screen.StateChangeButton.isChecked());
        assertNull(nextStartedService());
        // Drains the stops queued while unchecking, so the later checks see only new stops.
        while (nextStoppedService() != null) {
            // stopping again an already stopped VPN is harmless
        }

        // Consent given: the VPN runs; Back asks, No keeps it, Yes stops it and closes.
        screen.StateChangeButton.setChecked(true);
        idle();
        // An OK consent starts the service.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertNotNull(nextStartedService());
        screen.onBackPressed();
        // Back while running asks before deactivating; No keeps the screen open with nothing
        // stopped.
        assertEquals("Deactivate the Pause It mode?", message(latestDialog()));
        clickButton(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        assertNull(nextStoppedService());
        screen.onBackPressed();
        // Yes stops the service and finishes the screen.
        clickButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertNotNull(nextStoppedService());
    }

    /**
     * Uses the builder shadow so establish returns a descriptor on the JVM; the packages and the
     * descriptor it records are read at the end.
     */
    @Test
    @Config(shadows = ShadowVpnBuilder.class)
    public void vpnServiceAnnouncesItselfAndClosesOnDestroy() {
        List<Boolean> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the running flag of each state broadcast, false when the extra is
                // absent.
                states.add(intent.getBooleanExtra("running", false));
            }
        }, new IntentFilter(LocalVPNService.BroadcastVpnState));
        // Only create runs; the service must start its VPN there and announce running exactly
        // once.
        ServiceController<LocalVPNService> controller = Robolectric.buildService(LocalVPNService.class).create();
        idle();
        assertEquals(List.of(true), states);
        assertTrue(controller.get().IsRunning());
        // Exactly one package is allowed through the VPN.
        assertEquals(List.of("com.whatsapp"), ShadowVpnBuilder.allowedApplications);
        controller.destroy();
        assertFalse(controller.get().IsRunning());
        // Destroy marks the service stopped and closes the established descriptor, which is then
        // no longer valid.
        assertFalse(ShadowVpnBuilder.established.getFileDescriptor().valid());
    }

    @Test
    public void meetingModeAsksDurationAndCountsDown() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        options().setHelpPopupCount(3);
        ActivityController<MeetingModeActivity> controller = Robolectric.buildActivity(MeetingModeActivity.class).setup();
        MeetingModeActivity screen = controller.get();
        TextView remaining = screen.findViewById(R.id.RemainingTime);
        TextView stopTime = screen.findViewById(R.id.MeetingStopTime);

        // 0:00 is refused; Cancel unchecks too.
        screen.StateChangeButton.setChecked(true);
        idle();
        // The picker starts at 0:00; accepting that is refused with a toast and unchecks the
        // switch.
        clickPicker((TimePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter meeting duration first.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.StateChangeButton.isChecked());
        screen.StateChangeButton.setChecked(true);
        idle();
        // Cancel unchecks as well and starts nothing.
        clickPicker((TimePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.StateChangeButton.isChecked());
        assertNull(nextStartedService());

        // 1:30: VPN on, stop time now + 90 min, countdown from 01:30:00.
        screen.StateChangeButton.setChecked(true);
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(1, 30);
        // 1 hour 30 minutes is 90 × 60,000 = 5,400,000 ms; taken before the click, this sum is the
        // earliest stop time the screen can show.
        long expectedStop = System.currentTimeMillis() + 90 * 60_000L;
        clickPicker(picker, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(nextStartedService());
        // The texts fill in asynchronously, so the test waits for both.
        waitFor(() -> remaining.getText().length() > 0 && stopTime.getText().length() > 0);
        assertEquals("01:30:00", remaining.getText().toString());
        // The countdown starts once the activation toast's background wait is done: between the tap and now.
        long latestStop = System.currentTimeMillis() + 90 * 60_000L;
        String shown = stopTime.getText().toString();
        assertTrue(shown.startsWith("Meeting mode deactivating at "));
        SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss aa");
        long day = 24 * 3600_000L;
        // Both times parse as clock times on one day, so their difference is taken modulo a day.
        // For example, with 11:59:59 PM expected and 12:00:01 AM shown, 1,000 − 86,399,000 floors
        // to 2,000 ms.
        long sinceEarliest = Math.floorMod(format.parse(shown.substring(29)).getTime() - format.parse(format.format(expectedStop)).getTime(), day);
        // The extra second allows for both texts dropping milliseconds.
        assertTrue(sinceEarliest <= latestStop - expectedStop + 1000);
        // Waits for the first tick below the starting 01:30:00.
        waitFor(() -> remaining.getText().toString().startsWith("01:29:5"));

        // Unchecking ends the countdown, clears the texts and stops the VPN.
        screen.StateChangeButton.setChecked(false);
        idle();
        assertEquals("", remaining.getText().toString());
        assertEquals("", stopTime.getText().toString());
        assertNotNull(nextStoppedService());
        // After more than a second with the switch off, the text is still empty, so no countdown
        // tick outlived unchecking.
        Thread.sleep(1200);
        idle();
        assertEquals("", remaining.getText().toString());

        // Closing the screen mid-meeting ends the meeting and its countdown.
        screen.StateChangeButton.setChecked(true);
        idle();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A five-minute meeting, ended early by destroying the screen.
        picker.updateTime(0, 5);
        clickPicker(picker, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(nextStartedService());
        controller.destroy();
        // Destroying stops the service and leaves no bound connection.
        assertNotNull(nextStoppedService());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void meetingModeSwitchesItselfOffAtTheEnd() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        options().setHelpPopupCount(3);
        MeetingModeActivity screen = Robolectric.buildActivity(MeetingModeActivity.class).setup().get();
        screen.StateChangeButton.setChecked(true);
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A one-minute meeting: the loop waits up to 120 one-second steps for the switch to turn
        // itself off.
        picker.updateTime(0, 1);
        clickPicker(picker, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(nextStartedService());
        for (int i = 0; i < 120 && screen.StateChangeButton.isChecked(); i++) {
            Thread.sleep(1000);
            idle();
        }
        assertFalse(screen.StateChangeButton.isChecked());
        // Switching off at the end also stops the service.
        assertNotNull(nextStoppedService());
    }
}
