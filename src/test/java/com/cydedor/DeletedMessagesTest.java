/*
 * Exercises the deleted-messages feature end to end under Robolectric. The notification listener
 * turns posted chat notifications into stored chats and messages. The chat list asks for
 * notification access and schedules a repeating job, and the chat view shows and copies messages.
 * A job run or a boot brings the listener back. Tests seed and read rows through DbAdapter, the
 * same store the screens read, and helpers build notifications, grant listener access through the
 * secure setting and send touches at a row's centre.
 */
package com.cydedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydedor.deletedmsg.JobSchedulerService;
import com.cydedor.deletedmsg.NotificationListenerExampleService;
import com.cydedor.deletedmsg.ViewActivity;
import com.cydedor.deletedmsg.utils.DataModel;
import com.cydedor.deletedmsg.utils.DbAdapter;
import com.cydedor.deletedmsg.utils.HomeAdapter;
import com.cydedor.deletedmsg.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DeletedMessagesTest extends AppTestBase {
    /**
     * Broadcast action that the listener sends and the screens reload on; the tests both count it
     * and send it themselves.
     */
    private static final String REFRESH = "com.example.notificationlistenerexample";

    /**
     * Sets only the title and text extras, with id 1 and the given value as the post time.
     */
    private static StatusBarNotification posted(String packageName, String title, String body, long time) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, body);
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, time);
    }

    private static DbAdapter db() {
        // Each call opens its own adapter, so tests can read rows that the app's code has just
        // written.
        return new DbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    private static void grantNotificationAccess() {
        // Writes the secure setting that lists enabled notification listeners and names this app's
        // service in it, so the screens find access granted.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                "com.cydedor/com.cydedor.deletedmsg.NotificationListenerExampleService");
    }

    private static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        // Waits until the adapter holds the expected count and the same number of rows has been
        // laid out, so the children can be inspected.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are the same, x is fixed at 10 and there is no meta state; only
        // y picks the row.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    private static float middleOf(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        return (child.getTop() + child.getBottom()) / 2f;
    }

    @Test
    public void listenerStoresChatMessagesAndAlertsOnDeletion() {
        NotificationListenerExampleService listener = Robolectric.setupService(NotificationListenerExampleService.class);
        listener.onNotificationPosted(posted("com.whatsapp", "Bob @ Family", "hello", 1700000000000L));
        // This post repeats the title, text and time exactly and must not add a second row.
        listener.onNotificationPosted(posted("com.whatsapp", "Bob @ Family", "hello", 1700000000000L));
        // A group title that carries a message count and a sender still maps to the chat Family.
        listener.onNotificationPosted(posted("com.whatsapp", "Family (2 messages): Bob", "see you", 1700000001000L));
        // Posts titled with the app name, summary texts counting messages or chats, a post from
        // another package, a missing title and a title that is only a count are all expected to
        // store nothing.
        listener.onNotificationPosted(posted("com.whatsapp", "WhatsApp", "hi", 1700000002000L));
        listener.onNotificationPosted(posted("com.whatsapp", "Family", "5 new messages", 1700000003000L));
        listener.onNotificationPosted(posted("com.whatsapp", "Family", "3 messages from 2 chats", 1700000004000L));
        listener.onNotificationPosted(posted("org.example.other", "Family", "elsewhere", 1700000005000L));
        // There is no space before the bracket here, yet it still maps to Family.
        listener.onNotificationPosted(posted("com.whatsapp", "Family(3 messages): Ann", "again", 1700000001500L));
        listener.onNotificationPosted(posted("com.whatsapp", null, "untitled", 1700000001600L));
        listener.onNotificationPosted(posted("com.whatsapp", "(2 messages)", "nameless", 1700000001700L));

        List<DataModel> chats = db().getUserData();
        assertEquals(1, chats.size());
        assertEquals("Family", chats.get(0).getName());
        List<String> texts = new ArrayList<>();
        db().getData(chats.get(0).getUserKey()).forEach(m -> texts.add(m.getMsg()));
        // Only the three Family messages remain, with the duplicate hello stored once.
        assertEquals(List.of("hello", "see you", "again"), texts);
        long refreshes = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> REFRESH.equals(i.getAction())).count();
        // Ten posts produce nine refresh broadcasts, far more than the three stored rows, so the
        // broadcast is not tied to a row being added.
        assertEquals(9, refreshes);

        NotificationManager manager = listener.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // The deletion text raises a notification that names the chat. Tapping it opens
        // ViewActivity with that chat's name and key.
        listener.onNotificationPosted(posted("com.whatsapp", "Family", "This message was deleted", 1700000006000L));
        Notification alert = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Deleted message detected from Family", alert.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(ViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Family", open.getStringExtra("NAME"));
        assertEquals(chats.get(0).getUserKey(), open.getStringExtra("KEYID"));
        // An unknown name gives a null key.
        assertNull(db().getUserKey("Nobody"));
    }

    @Test
    public void chatListAsksForAccessSchedulesTheJobAndOpensChats() throws Exception {
        DeletedMsgActivity screen = Robolectric.buildActivity(DeletedMsgActivity.class).setup().get();
        // Without listener access, the first dialog explains why access is needed, and its
        // positive button opens the listener settings.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.notification_listener_service_explanation),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted().getAction());
        RecyclerView list = screen.findViewById(R.id.recyclerViewHome);
        // Before anything is stored, the list has zero rows and shows the empty-state text, and no
        // job is scheduled while access is missing.
        waitForRows(list, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_no_messages).getVisibility());
        JobScheduler scheduler = screen.getSystemService(JobScheduler.class);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        db().insertUserData("Alice", "1700000000000", "first");
        db().insertUserData("Family", "1700000005000", "latest");
        // The Backup and Missed voice call rows are seeded to prove that they stay off the list.
        db().insertUserData("Backup", "1700000009000", "hidden");
        db().insertUserData("Missed voice call", "1700000009500", "hidden");
        grantNotificationAccess();
        // A new screen opened after access is granted schedules job 1 on JobSchedulerService every
        // 900001 ms, and the scheduler fetched from the first screen already reports it.
        screen = Robolectric.buildActivity(DeletedMsgActivity.class).setup().get();
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(900001, job.getIntervalMillis());

        list = screen.findViewById(R.id.recyclerViewHome);
        // Two rows remain because the hidden names are dropped. The newest chat, Family, comes
        // first, showing its initial and its latest message.
        waitForRows(list, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.text_no_messages).getVisibility());
        View newest = list.getChildAt(0);
        assertEquals("Family", ((TextView) newest.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("F", ((TextView) newest.findViewById(R.id.letterText)).getText().toString());
        assertEquals("latest", ((TextView) newest.findViewById(R.id.textNumberOfmsgs)).getText().toString());

        // A down and an up at the second row's centre act as a tap on Alice, which opens her chat
        // with the key passed as a string.
        touch(list, MotionEvent.ACTION_DOWN, middleOf(list, 1));
        touch(list, MotionEvent.ACTION_UP, middleOf(list, 1));
        Intent chat = nextStarted();
        assertEquals(ViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Alice", chat.getStringExtra("NAME"));
        assertEquals(String.valueOf(db().getUserKey("Alice")), chat.getStringExtra("KEYID"));

        // A selected row shows its delete button, which hands its chat to the delete listener.
        List<String> deleted = new ArrayList<>();
        // A fresh adapter whose delete listener records the keys it receives into the list.
        HomeAdapter adapter = new HomeAdapter(screen, db().getUserData(), deleted::add);
        list.setAdapter(adapter);
        String family = String.valueOf(db().getUserKey("Family"));
        // Selected ids are chat keys written as strings.
        adapter.setSelectedIds(new ArrayList<>(List.of(family)));
        waitForRows(list, 2);
        // Family is row 0, so that is where the delete button must appear.
        View delete = list.getChildAt(0).findViewById(R.id.delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(List.of(family), deleted);
    }

    @Test
    public void utilitiesScaleByWidthAloneAndCopeWithoutAMobileRadio() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", photo);
        // A height of 0 asks for scaling by width alone, and a 200×100 image resized to width 50
        // must still give a bitmap.
        assertNotNull(Utilities.resizeBitmap(photo.getPath(), 50, 0));

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connection with no mobile network entry at all and only a connected Wi-Fi must still
        // count as online.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Utilities.isInternetAvailable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void xiaomiIsAskedOnceToAllowAutostart() {
        grantNotificationAccess();
        // With access already granted and the manufacturer set to Xiaomi, the first dialog asks
        // for autostart instead. Its positive button opens a component in com.miui.securitycenter.
        ShadowBuild.setManufacturer("Xiaomi");
        DeletedMsgActivity screen = Robolectric.buildActivity(DeletedMsgActivity.class).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.mi_autostart_explanion),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.miui.securitycenter", nextStarted().getComponent().getPackageName());
        // Clearing the recorded dialog means that a null afterwards proves the second screen
        // showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(DeletedMsgActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chatViewShowsMessagesCopiesOnLongPressAndRefreshes() throws Exception {
        db().insertUserData("Family", "1700000001000", "hello");
        // HELLO differs from hello only in case, and the four inserts yield three rows, so HELLO
        // is not shown.
        db().insertUserData("Family", "1700000002000", "HELLO");
        db().insertUserData("Family", "1700000003000", "This message was deleted");
        db().insertUserData("Family", "1700000004000", "bye");
        String key = String.valueOf(db().getUserKey("Family"));
        ViewActivity screen = Robolectric.buildActivity(ViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class).putExtra("KEYID", key).putExtra("NAME", "Family")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewMsgView);
        waitForRows(list, 3);
        assertEquals("hello", ((TextView) list.getChildAt(0).findViewById(R.id.message_text)).getText().toString());
        // The deleted-message row shows its marker in place of the bubble.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.text_deleted).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.bubble_layout).getVisibility());
        assertEquals("bye", ((TextView) list.getChildAt(2).findViewById(R.id.message_text)).getText().toString());

        // Holding the touch down for a second counts as a long press, which copies that row's text
        // and shows a toast; the up only ends the gesture.
        touch(list, MotionEvent.ACTION_DOWN, middleOf(list, 2));
        idleFor(1000);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("bye", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Message copied to clipboard", ShadowToast.getTextOfLatestToast());
        touch(list, MotionEvent.ACTION_UP, middleOf(list, 2));

        db().insertUserData("Family", "1700000005000", "one more");
        // The refresh broadcast, limited to this package, makes the open screen reload and pick up
        // the fourth row.
        screen.sendBroadcast(new Intent(REFRESH).setPackage(screen.getPackageName()));
        waitForRows(list, 4);
    }

    @Test
    public void jobStartsTheListenerAndBootReschedulesIt() {
        JobSchedulerService job = Robolectric.setupService(JobSchedulerService.class);
        // onStartJob reports that no work is left running, and once the looper is idle it has
        // started the listener service.
        assertFalse(job.onStartJob(null));
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationListenerExampleService.class.getName(), started.getComponent().getClassName());

        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertNull(scheduler.getPendingJob(1));
        // There is no job before boot. The boot broadcast schedules job 1 with the same interval
        // the chat list uses.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(scheduler.getPendingJob(1));
        assertEquals(900001, scheduler.getPendingJob(1).getIntervalMillis());
    }
}
