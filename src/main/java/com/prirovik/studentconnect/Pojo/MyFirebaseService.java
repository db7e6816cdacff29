/*
 * Receives Firebase Cloud Messaging pushes and turns each into a system notification.
 * onMessageReceived picks the text to show and passes it to sendNotification. That method builds a
 * tap intent back to MainActivity, applies the app's bundled sound and posts the notification,
 * creating the notification channel first on Android 8 and later. CheckAppIsRunningForground is a
 * static helper that reports whether a process with the app's name is in the foreground.
 */
package com.prirovik.studentconnect.Pojo;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prirovik.studentconnect.MainActivity;
import com.prirovik.studentconnect.R;

import java.util.Random;

public class MyFirebaseService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    /**
     * This id must match the one given to the NotificationChannel below so the built notification
     * lands in that channel.
     */
    private static final String CHANNEL_ID = "notifications";

    String user_id = "0";
    String date = "0";
    String hal_id = "0";
    String M_view = "0";

    @Override
    public void onMessageReceived(RemoteMessage message) {


        try {
            // A notification message shows its body. A data-only message, which getNotification()
            // returns null for, shows its data payload map in its toString form, like "{key=value}".
            String body = message.getNotification() != null ? message.getNotification().getBody() : message.getData().toString();
            if(!CheckAppIsRunningForground(this))
            {
                sendNotification(body);
            }
            else
            {
                sendNotification(body);
            }


        } catch (Exception e) {
            // Any exception while building or posting is caught and printed here, so a bad message
            // is dropped with no notification instead of crashing the service.
            e.printStackTrace();
        }
    }

    private void sendNotification(String message) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(Html.fromHtml(message));

        String alarmUri = "android.resource://" + this.getPackageName() + "/" + R.raw.notification_sound;
        Uri alarmSound = Uri.parse(alarmUri);
        Intent intent = new Intent(this, MainActivity.class);
        // The full message text goes to MainActivity in the "msg" extra; with CLEAR_TOP,
        // activities above an existing MainActivity in the task are closed.
        intent.putExtra("msg", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // The request code is a random number from 0 to 99; distinct codes give separate
        // PendingIntents, so different messages keep their own extra. With FLAG_ONE_SHOT, each one
        // can be sent only once.
        pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(100), intent, PendingIntent.FLAG_ONE_SHOT);

        // The time shown on the notification is the moment it is built, not when the message was
        // sent.
        long sec = System.currentTimeMillis();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setVibrate(new long[]{1000, 1000,1000,1000,1000,1000});

        NotificationCompat.Builder notification;
        NotificationManager notificationManager;
        // Both branches set the same title, text, icon, sound and tap intent. Only this one passes
        // CHANNEL_ID, which Android 8 and later need to place the notification in the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.notification);
            // The message is parsed as HTML for both the collapsed text and the expanded
            // BigTextStyle, so markup in it is rendered rather than shown as text.
            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message)))
                    .setContentText(Html.fromHtml(message))
                    .setColor(Color.TRANSPARENT)
                    .setSmallIcon(R.drawable.notification) //icon
                    .setWhen(sec)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent);
        } else {
            BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.notification);
            notification = new NotificationCompat.Builder(this)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message)))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(Html.fromHtml(message))
                    .setSmallIcon(R.drawable.notification) //icon
                    .setColor(Color.TRANSPARENT)
                    .setWhen(sec)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent);
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is shown only in a channel that exists; the channel's sound
        // is the one played.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH lets the notification make a sound and pop up on screen. Creating a
            // channel whose id already exists keeps the sound set when it was first created, so
            // changing alarmSound later does not reach installs that already have the channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(alarmSound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationManager.createNotificationChannel(channel);
        }
        // A fixed id of 0 means each new notification replaces the one before, so only the latest
        // message stays in the shade.
        notificationManager.notify(0, notification.build());
    }

    /**
     * Returns true only when some running process has this exact name, ignoring case, and
     * foreground importance; a null process list or no match returns false.
     */
    public static boolean CheckAppIsRunningForground(Context context) {
        // From Android 5 getRunningTasks lists only the app's own tasks, whether shown or not, so
        // the app's process and its importance tell whether it is in the foreground.
        java.util.List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The process name is compared case-insensitively against a fixed name. If the
                // package changes, this check always returns false.
                if (process.processName.equalsIgnoreCase("com.prirovik.studentconnect")
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
