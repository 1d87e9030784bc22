/*
 * Shared Robolectric helpers for the app's screen tests. They reach the current test application's
 * preferences, drive the main looper, wait on background work, find and press the dialog that is
 * showing, and pop started activities. Subclasses rely on the @After hook, so each test begins
 * with a fresh preferences instance.
 */
package com.cydedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Resets the preferences singleton, which would keep the previous test's application. */
public abstract class AppTestBase {

    @After
    public void resetProcessState() {
        AppPreferences.destroy();
    }

    static AppPreferences options() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's background threads and the main looper run until done holds (at most a minute). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1200 rounds of 50 ms, about a minute. The real sleep lets background threads make
        // progress, and idleFor then runs the callbacks they posted to the main looper.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        // Checked once more so that a timeout fails here instead of returning as if the condition
        // held.
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no AppCompat dialog was shown and when the latest one has been
        // dismissed, so tests can assert that no prompt is up.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click runs whatever the button's handler posted.
        idle();
    }

    static void clickItem(AlertDialog dialog, int which) {
        // Clicks the dialog's list row at that index, as picking an item in a list dialog does,
        // then runs the work it posted.
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    static Intent nextStarted() {
        // Pops the oldest activity start recorded for the application. It returns null when none
        // is left, which tests use to prove that nothing started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
