/*
 * Plays a looping alarm sound, runs a repeating vibration and asks the home-screen widget to
 * refresh, all through one shared instance. start launches all three, and for a positive duration
 * it posts a delayed stop on a main-thread Handler. stop cancels that pending call before it
 * releases the player and ends the vibration. The MediaPlayer field is the shared state: it is
 * null whenever no sound is loaded, and every failure path sets it back to null so that a later
 * start can build a fresh player.
 */
package com.ralvaren.android.staff;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.AppPreferences;
import com.ralvaren.android.staff.widget.AliceWidgetProvider;

import java.io.IOException;

import timber.log.Timber;

public class AlertController {

    private static AlertController instance;
    private Context context;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private final AppPreferences settings;

    private AlertController(final Context context) {
        this.context = context;
        // Bound to the main looper, so a timed stop posted by start runs on the main thread
        // whatever thread called start.
        this.handler = new Handler(Looper.getMainLooper());
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        settings = AppPreferences.getInstance();
    }

    /**
     * The first call creates the controller, and later calls return that same one.
     */
    public static AlertController getInstance() {
        if (instance == null) {
            instance = new AlertController(AliceStaffApp.getInstance());
        }
        return instance;
    }

    /**
     * Releases and clears the player; with no player it only leaves the field null, so calling it
     * again does nothing more.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    private void startAlarm() {
        try {
            // Returning here means a second start while the sound plays keeps the current player
            // instead of stacking another one.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                // The user preference picks the notification usage, or the media usage when it is
                // off.
                final int streamType = settings.isUseDeviceNotificationSettings() ? AudioAttributes.USAGE_NOTIFICATION : AudioAttributes.USAGE_MEDIA;
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(streamType)
                        .build();
                int sessionId = audioManager.generateAudioSessionId();
                // MediaPlayer.create returns null when it fails; the setOnErrorListener call below
                // then throws a NullPointerException, which the catch handles.
                mediaPlayer = MediaPlayer.create(context, R.raw.single, attributes, sessionId);
            } else {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.single);
                if (afd == null) {
                    return;
                }

                mediaPlayer = new MediaPlayer();
                // Older releases pick a stream type instead of attributes: ring when the
                // preference is on, music otherwise.
                final int streamType = settings.isUseDeviceNotificationSettings() ? AudioManager.STREAM_RING : AudioManager.STREAM_MUSIC;
                mediaPlayer.setAudioStreamType(streamType);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // create already prepares its player, so only this manual path calls prepare,
                // synchronously, before start.
                mediaPlayer.prepare();
            }
            //noinspection ConstantConditions
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Timber.w("Error on MediaPlayer: what=%d, extra=%d", what, extra);
                    // A failed player is dropped so the next start creates a new one; returning
                    // false lets the player go on to its completion handling.
                    releasePlayer();
                    return false;
                }
            });
            // Looping keeps the sound going until stop, or until an error releases the player.
            mediaPlayer.setLooping(true);

            mediaPlayer.start();
        } catch (final IllegalStateException ignored) {
            // fail silently in case the sound can't be played
            releasePlayer();
        } catch (final NullPointerException | IOException ignored) {
            // fail silently in case the sound can't be played; a player left unprepared is
            // released so that stop does not call stop on it
            releasePlayer();
        }
    }

    private void vibrate() {
        // The pattern waits 0 ms, vibrates 1000 ms, pauses 2000 ms, vibrates 1000 ms and pauses
        // 2000 ms; repeat index 0 restarts it from the beginning, so the 6-second cycle runs until
        // cancelVibration.
        vibrator.vibrate(new long[]{0, 1000, 2000, 1000, 2000}, 0);
    }

    private void stopPlayer() {
        // Either nothing was loaded or the player was already released after an error, so there is
        // nothing to stop.
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.stop();
        releasePlayer();
    }

    private void cancelVibration() {
        vibrator.cancel();
    }

    private void updateWidget() {
        Timber.tag("WIDGET_LOG_TAG").d("AliceStaffApp - updateWidget");
        // The update intent carries every widget id currently placed for the provider, so all of
        // them are asked to refresh.
        Intent intent = new Intent(context, AliceWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        ComponentName name = new ComponentName(context, AliceWidgetProvider.class);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(name);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        // Sent through LocalBroadcastManager, so it reaches only receivers registered with that
        // manager inside this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * duration is in milliseconds; zero or less leaves the alert running until stop is called,
     * while for example 30000 stops it after 30 seconds.
     */
    public void start(int duration) {
        Timber.d("Starting");
        updateWidget();
        startAlarm();
        vibrate();

        if (duration > 0) {
            // stop removes this posted callback, so it can't cut a later start short.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, duration);
        }
    }

    public void stop() {
        Timber.d("Stopping");
        // Passing null clears every pending callback on this handler, including a timed stop
        // posted by an earlier start.
        handler.removeCallbacksAndMessages(null);
        updateWidget();
        stopPlayer();
        cancelVibration();
    }
}
