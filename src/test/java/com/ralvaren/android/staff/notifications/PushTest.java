/*
 * Drives a push the way the system would: broadcasts the push service's RECEIVE intent, checks
 * that job 1 for PushNotificationService was queued, then calls onHandleWork with the same intent.
 * The tests read Robolectric shadows of the notification manager, vibrator and widget manager,
 * plus the AlertController's private media player, to check the notification, the stored message,
 * the ringing and when ringing stops. Each test logs in first through a WebAppBridge userLoaded
 * event, since a push while logged out is expected to be dropped. Time passes only when the main
 * looper is idled for set durations.
 */
package com.ralvaren.android.staff.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.ralvaren.android.staff.AlertController;
import com.ralvaren.android.staff.AppTestBase;
import com.ralvaren.android.staff.MainActivity;
import com.ralvaren.android.staff.model.Message;
import com.ralvaren.android.staff.network.DeviceInfoBridge;
import com.ralvaren.android.staff.network.WebAppBridge;
import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.AppPreferences;
import com.ralvaren.android.staff.widget.AliceWidgetProvider;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class PushTest extends AppTestBase {

    private Application app;

    @Before
    public void registerTone() {
        app = RuntimeEnvironment.getApplication();
        // Gives the raw single tone's resource URI a 500 ms duration and no preparation delay, so
        // the shadow MediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.single), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static void logIn(boolean singleRing) {
        // Sets user id 5 and the single-ring preference from the argument, the values the push
        // path is expected to read.
        new WebAppBridge(null).postMessage("{\"eventName\":\"userLoaded\",\"data\":{\"authUser\":{\"id\":\"5\"},"
                + "\"appPreferences\":[{\"settingKey\":\"SINGLE_RING_NOTIFICATION\",\"settingValue\":\""
                + singleRing + "\"}]}}");
    }

    /** Broadcasts the push as the push service does, then runs the queued job as the system would. */
    private void deliverPush() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Room 4")
                .putExtra("message", "Help needed").putExtra("url", "https://staffhub.example/r/4");
        app.sendBroadcast(push);
        // Idling delivers the broadcast; its receiver must have queued job 1 for
        // PushNotificationService.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushNotificationService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(1).getService().getClassName());
        // The scheduler does not run the queued job here, so the test creates the service and
        // hands it the push itself.
        Robolectric.buildService(PushNotificationService.class).create().get().onHandleWork(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaPlayer player() {
        // Reads the AlertController singleton's private mediaPlayer field; the tests take null to
        // mean the alarm was stopped.
        return ReflectionHelpers.getField(AlertController.getInstance(), "mediaPlayer");
    }

    private ShadowVibrator vibrator() {
        return shadowOf(app.getSystemService(Vibrator.class));
    }

    @Test
    public void pushNotifiesStoresRingsAndRefreshesWidget() {
        // The widget is placed before the push, so the push's refresh of its count can be
        // observed.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(AliceWidgetProvider.class, R.layout.alice_appwidget);
        logIn(true);
        deliverPush();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Room 4", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Help needed", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://staffhub.example/r/4", tap.getStringExtra("EXTRA_URL"));

        List<Message> messages = AppPreferences.getInstance().getMessages();
        Message stored = messages.get(messages.size() - 1);
        assertEquals("Help needed", stored.getText());
        assertEquals("https://staffhub.example/r/4", stored.getUrl());
        // The time is stored in 12-hour form, such as 03:07 PM; the actual value is the failure
        // message.
        assertTrue(stored.getTime(), stored.getTime().matches("\\d\\d:\\d\\d [AP]M"));

        // No delay, then 1000 ms on, 2000 ms off, 1000 ms on, 2000 ms off.
        assertArrayEquals(new long[]{0, 1000, 2000, 1000, 2000}, vibrator().getPattern());
        assertTrue(vibrator().isVibrating());
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        TextView count = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
                .findViewById(R.id.widget_message_count);
        assertEquals("1 message", count.getText().toString());

        // With single ring on, one second of looper time must stop both vibration and tone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(vibrator().isVibrating());
        assertNull(player());

        // Stopped by hand and rung again: the first ring's timer no longer cuts the second one short.
        deliverPush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        app.sendBroadcast(new Intent(app, SyncReceiver.class));
        deliverPush();
        // The first ring starts at 0 ms and is stopped by hand at 500 ms, when the second starts.
        // At 1100 ms, past the first ring's 1000 ms, the second must still run; 400 ms later, 1000
        // ms after its own start, it must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(vibrator().isVibrating());
        assertTrue(player().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(player());
    }

    @Test
    public void alarmWithoutSingleRingRunsUntilSyncReceiverStopsIt() {
        logIn(false);
        deliverPush();
        // With single ring off, even five seconds of looper time must not end the alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(vibrator().isVibrating());
        assertTrue(player().isPlaying());

        app.sendBroadcast(new Intent(app, SyncReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vibrator().isVibrating());
        assertNull(player());
    }

    @Test
    public void pushWhileLoggedOutIsDropped() {
        // No logIn here, so no user id is stored.
        deliverPush();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(AppPreferences.getInstance().getMessages().isEmpty());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void deviceTokenIsTheRegistrationOfThisVersion() throws InterruptedException {
        DeviceInfoBridge bridge = new DeviceInfoBridge(app);
        assertNull(bridge.deviceToken());

        new PushRegistrar(app).ensureRegistered();
        // Registration completes on another thread, so this polls up to 500 times at 10 ms, about
        // five seconds, until a token appears.
        for (int i = 0; i < 500 && bridge.deviceToken() == null; i++) {
            Thread.sleep(10);
        }
        // The FirebaseInstanceId stub keeps the last token it issued, and the bridge must report
        // that same one.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), bridge.deviceToken());
        SharedPreferences prefs = app.getSharedPreferences("gcm-prefs", 0);
        // Registration records under app_version in gcm-prefs the version it was made for.
        assertEquals(131, prefs.getInt("app_version", 0));

        // Once the stored version differs from the expected one, the token counts as stale and the
        // bridge reports null.
        prefs.edit().putInt("app_version", 130).commit();
        assertNull(bridge.deviceToken());
    }
}
