package com.cydedor.Notification;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydedor.ApplicationStart;
import com.cydedor.Helper;
import com.cydedor.R;
import com.cydedor.SplashActivity;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class HRBFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both the notification block and the data map are handed on; the data map is read only
        // for a "Url" key. A data-only message has no notification block and shows nothing.
        if (remoteMessage.getNotification() != null)
            SendNotification(remoteMessage.getNotification(), remoteMessage.getData());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i("FirebaseToken", "Token : " + s);
    }

    /**
     * Posts on ApplicationStart.Channel_Id with the default notification sound, and the
     * notification is dismissed when tapped.
     */
    private void SendNotification(RemoteMessage.Notification firebaseNotification, Map<String, String> data) {

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ApplicationStart.Channel_Id)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(firebaseNotification.getTitle())
                .setContentText(firebaseNotification.getBody())
                .setAutoCancel(true)
                .setSound(alarmSound);

        // A tap action is attached only when the payload carries a non-empty "Url". Otherwise
        // tapping just dismisses the notification.
        if (!Helper.empty(data.get("Url"))) {
            PendingIntent pi =
                    PendingIntent.getActivity(HRBFirebaseMessagingService.this, 0,
                            OpenNotificationUrl(data.get("Url")), PendingIntent.FLAG_UPDATE_CURRENT);
            if (pi != null) {
                notificationBuilder.setContentIntent(pi);
            }
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Seed 5 yields the same id on every call, so each push replaces the previous one rather
        // than stacking.
        notificationManager.notify(new Random(5).nextInt(), notificationBuilder.build());
    }

    /**
     * Returns the base intent of the last app task whose package is "com.cydedor", flagged
     * NEW_TASK so a service can launch it. If none is found, an empty Intent is returned.
     */
    private Intent getPreviousIntent() {
        ActivityManager activityManager;
        Intent intent = null;

        activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            if (tasks.size() > 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    final ActivityManager.AppTask task = tasks.get(i);
                    final String baseActivity = task.getTaskInfo().baseIntent.getComponent().getPackageName();
                    // Later matching tasks overwrite earlier ones, so the last match in the list
                    // wins.
                    if (baseActivity.equals("com.cydedor")) {
                        intent = task.getTaskInfo().baseIntent;
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }
        }

        if (intent == null) {
            intent = new Intent();
        }

        return intent;
    }

    /**
     * The URL goes through SplashActivity.GetUrl before it is parsed. An empty value gives null
     * rather than an intent.
     */
    private Intent OpenNotificationUrl(String URL) {
        if (!Helper.empty(URL)) {
            String pageURL = SplashActivity.GetUrl(URL);
            return new Intent(Intent.ACTION_VIEW, Uri.parse(pageURL));
        }

        return null;
    }
}
