/*
 * Turns queued push intents into a status-bar notification, a stored message and an alert.
 * onHandleWork creates the notification channel once per process and drops the push when no user
 * is logged in. It then builds a notification from the url, message and title extras and saves a
 * Message stamped with the current time. Finally it starts AlertController with a ring interval
 * chosen from the single-ring preference. Work arrives through enqueuePush, which
 * PushNotificationReceiver calls.
 */
package com.ralvaren.android.staff.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.ralvaren.android.staff.AlertController;
import com.ralvaren.android.staff.MainActivity;
import com.ralvaren.android.staff.model.Message;
import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import timber.log.Timber;

public class PushNotificationService extends JobIntentService {

    private Random random = new Random();
    /**
     * Static so the channel is created once per process on Android O and later. Its id "1" must
     * match the channel id given to the notification builder.
     */
    private static NotificationChannel channel;
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    private static final CharSequence channelName = "STAFFHUB STAFF";

    /**
     * Enqueues the push intent to be handled by this service.
     */
    public static void enqueuePush(Context context, Intent intent) {
        // JobIntentService expects the same job id every time work is enqueued for this class,
        // hence the constant.
        JobIntentService.enqueueWork(
                context,
                PushNotificationService.class,
                1,
                intent
        );
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        extras.size();
        Timber.d("GCM Push: %s", extras.toString());
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("1", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
        // An id of 0 means logged out: WebAppBridge stores 0 on logout or when the id can't be
        // read.
        AppPreferences session = AppPreferences.getInstance();

        // handle push only if user is logged in
        if (session.getAuthUserId() == 0) { return; }

        String url = extras.getString("url");
        String contents = extras.getString("message");
        String title = extras.getString("title");
        if (title == null) {
            title = "StaffHub Request Notification";
        }


        Intent actIntent = new Intent(this, MainActivity.class).putExtra("EXTRA_URL", url);
        // A random request code keeps each push's PendingIntent distinct, so an older one carrying
        // a different EXTRA_URL is not reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                random.nextInt(), actIntent, 0);

        NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(this, "1");
        notification_builder.setLights(Color.RED, 1000, 1000);
        notification_builder.setSmallIcon(R.mipmap.ic_launcher);
        notification_builder.setContentTitle(title);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contents);
        notification_builder.setStyle(bigTextStyle);
        notification_builder.setContentText(contents);
        notification_builder.setContentIntent(pendingIntent);

        // The fixed id 1 makes each new push replace the previous notification instead of
        // stacking.
        manager.notify(1, notification_builder.build());
        Message message = new Message(contents, timeFormat.format(new Date()), url);
        session.addMessage(message);
        // The interval is 0 by default and 1000 when single-ring notifications are enabled.
        int ringInterval = 0;
        if (session.isSingleRingNotification()) {
            ringInterval = 1000;
        }
        AlertController.getInstance().start(ringInterval);
    }
}
