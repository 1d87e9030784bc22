/*
 * Watches notifications posted by the package "com.whatsapp", cleans the sender name out of the
 * title, and stores name, post time and text through DbAdapter, which onCreate opens and onDestroy
 * closes. When a stored text equals the deleted_msg string resource, it posts its own alert that
 * opens ViewActivity for that sender. After every WhatsApp notification is posted, and when a
 * WhatsApp notification is removed while another one is still active, it sends the in-app
 * broadcast "com.example.notificationlistenerexample", which ViewActivity listens for to reload
 * its list.
 */
package com.cydedor.deletedmsg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cydedor.Helper;
import com.cydedor.R;
import com.cydedor.deletedmsg.utils.DbAdapter;

public class NotificationListenerExampleService extends NotificationListenerService {

    private NotificationManager notifManager;
    DbAdapter dbAdapter;

    /**
     * Codes that classify a notification by its source package; getNotificationCode returns
     * WHATSAPP_CODE for "com.whatsapp" and OTHER_NOTIFICATIONS_CODE for every other package.
     */
    public static final class InterceptedNotificationCode {
        public static final int FACEBOOK_CODE = 1;
        public static final int WHATSAPP_CODE = 2;
        public static final int INSTAGRAM_CODE = 3;
        public static final int OTHER_NOTIFICATIONS_CODE = 4; // We ignore all notification with code == 4
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter stays open for the service's whole lifetime so onNotificationPosted can
        // insert without reopening it.
        dbAdapter = new DbAdapter(this);
        dbAdapter.open();
    }

    @Override
    public void onDestroy() {
        dbAdapter.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Delegating to the superclass keeps the binder through which the system delivers the
        // notification callbacks.
        return super.onBind(intent);
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.e("onNotificationPosted", "onNotificationPosted");
        // Only WhatsApp notifications go further; notifications from any other package are ignored
        // here.
        int notificationCode = getNotificationCode(sbn);

        if (notificationCode == InterceptedNotificationCode.WHATSAPP_CODE) {
            Log.e("statusBarNotification", "statusBarNotification");

            Bitmap whatsAppBitmapLargeIcon = null;
            // Read inside try so that a failure leaves the icon null instead of ending the
            // handler.
            try {
                whatsAppBitmapLargeIcon = sbn.getNotification().largeIcon;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Bundle.getString yields null when the extra is missing or is not a String, so both
            // values are null-checked below.
            String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
            String body = sbn.getNotification().extras.getString(Notification.EXTRA_TEXT);
            // Post time in milliseconds since the epoch, stored as a decimal string.
            String time = String.valueOf(sbn.getPostTime());

            if (title != null) {
                // Keeps the part after the first " @ ", for example "Work @ Bob" becomes "Bob".
                if (title.contains(" @ ")) {
                    String[] msgSplit = title.split(" @ ");
                    title = msgSplit[1];
                }

                if (title.contains("(")) {
                    // Strips each "(...)" group plus one trailing space, then cuts at ':' and
                    // trims the spaces left around the name. Example: "Family (2 messages): Bob"
                    // becomes "Family : Bob", then "Family ", then "Family".
                    String msgs = title.replaceAll("\\(.*?\\) ?", "");
                    String[] msgSplit = msgs.split(":");
                    title = msgSplit[0];
                    title = title.trim();
                }

                // Cuts at the first colon, for example "Family: Bob" becomes "Family".
                if (title.contains(":")) {
                    String[] msgSplit = title.split(":");
                    title = msgSplit[0];
                }
            }

            if (body != null) {
                // Summary notifications (bodies with "messages from" or "new messages", or the
                // title "WhatsApp") and notifications without a name are not stored.
                if (!body.contains("messages from") && !Helper.empty(title) && !title.equalsIgnoreCase("WhatsApp") && !body.contains("new messages")) {
                    // Stores the cleaned name, post time and full body for each notification that
                    // passes the filter above.
                    dbAdapter.insertUserData(title, time, body);

                    // Only a body equal to the deleted_msg resource, ignoring case, raises the
                    // alert.
                    if (body.equalsIgnoreCase(getResources().getString(R.string.deleted_msg))) {
                        Log.e("create", "create");
                        Intent myIntent = new Intent(this, ViewActivity.class);
                        // KEYID is the key DbAdapter returns for this name, sent as a string;
                        // ViewActivity passes it to getData to load this contact's messages.
                        myIntent.putExtra("KEYID", String.valueOf(dbAdapter.getUserKey(title)));
                        myIntent.putExtra("NAME", title);

                        // The request code comes from the current time, so each alert gets its own
                        // PendingIntent rather than reusing an earlier one that carries another
                        // contact's extras.
                        PendingIntent pendingIntent =
                                PendingIntent.getActivity(this, (int) System.currentTimeMillis(), myIntent, 0);

                        Notification.Builder mBuilder = new Notification.Builder(this).setContentTitle("Deleted Message Detected ");
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Deleted message detected from ");
                        stringBuilder.append(title);

                        // From Android O a channel is required; "com.whatsapp" is created once
                        // with high importance and vibration, and reused when it already exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            String NOTIFICATION_CHANNEL_ID = "com.whatsapp";
                            NotificationChannel notificationChannel = notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
                            if (notificationChannel == null) {
                                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "name", importance);
                                notificationChannel.setDescription(stringBuilder.toString());
                                notificationChannel.enableVibration(true);
                                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                notifManager.createNotificationChannel(notificationChannel);
                            }
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

                            builder.setContentTitle("PauseIt")
                                    .setSmallIcon(R.drawable.app_icon)   // required
                                    .setContentText(stringBuilder.toString())
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setAutoCancel(true)
                                    .setContentIntent(pendingIntent)
                                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                            // The fixed id 0 makes each new alert replace the previous one instead
                            // of stacking.
                            notifManager.notify(0, builder.build());

                        } else {

                            // Before O no channel is used; this alert is not auto-cancelled and
                            // plays only the default sound.
                            NotificationCompat.Builder mBuilder1 = new NotificationCompat.Builder(this);

                            mBuilder1.setContentIntent(pendingIntent);
                            mBuilder1.setSmallIcon(R.drawable.app_icon);
                            mBuilder1.setContentText(stringBuilder.toString());
                            mBuilder1.setAutoCancel(false);
                            mBuilder1.setDefaults(Notification.DEFAULT_SOUND);

                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            notificationManager.notify(0, mBuilder1.build());
                        } // else
                        Log.e("createed noti", "create noti");
                    } // if
                }
            } // if

            // Sent after every WhatsApp notification, even when nothing was stored; setPackage
            // limits delivery to this app, where ViewActivity's receiver reloads.
            Intent msgrcv = new Intent("com.example.notificationlistenerexample");
            msgrcv.setPackage(getPackageName());

            sendBroadcast(msgrcv);
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {


        int notificationCode = getNotificationCode(sbn);

        // On removal of a WhatsApp notification, a broadcast carrying the removed notification is
        // sent only if another WhatsApp notification is still active. Example: with two active and
        // one removed, one remains and the broadcast goes out; removing the last sends nothing.
        if (notificationCode != InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE) {
            StatusBarNotification[] activeNotifications = this.getActiveNotifications();

            if (activeNotifications != null && activeNotifications.length > 0) {
                for (int i = 0; i < activeNotifications.length; i++) {
                    if (notificationCode == getNotificationCode(activeNotifications[i])) {
                        Intent intent = new Intent("com.example.notificationlistenerexample");
                        intent.setPackage(getPackageName());
                        intent.putExtra("Notification Code", sbn);
                        sendBroadcast(intent);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e("NOTIFISERRR", "STARTED");
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    private int getNotificationCode(StatusBarNotification sbn) {
        // The package comparison ignores case.
        if (sbn.getPackageName().equalsIgnoreCase("com.whatsapp")) {
            return InterceptedNotificationCode.WHATSAPP_CODE;
        } else {
            return InterceptedNotificationCode.OTHER_NOTIFICATIONS_CODE;
        }
    }
}
