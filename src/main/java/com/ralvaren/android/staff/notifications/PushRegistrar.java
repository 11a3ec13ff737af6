/*
 * Obtains a Firebase push token and keeps it in private shared preferences together with a fixed
 * version number. ensureRegistered queues a RegisterTask on a single background thread only when
 * getRegId finds no usable token. The task fetches and stores a token, retrying on IOException. A
 * token saved under a different version number counts as missing, which forces a new registration.
 */
package com.ralvaren.android.staff.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class PushRegistrar {

  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  private ScheduledFuture<?> registrationTask;

  private FirebaseInstanceId firebaseInstanceId;
  private SharedPreferences prefs;

  public PushRegistrar(Context context) {
    firebaseInstanceId = FirebaseInstanceId.getInstance();
    prefs = context.getSharedPreferences("gcm-prefs", Context.MODE_PRIVATE);
  }

  public static String getFirebaseToken() {
    return FirebaseInstanceId.getInstance().getToken();
  }

  private boolean isRegistered() {
    return getRegId() != null;
  }

  private void registerWithGcm() throws IOException {
    String regId = firebaseInstanceId.getToken("YOUR_FCM_SENDER_ID", "FCM");
    storeRegId(regId);
  }

  /**
   * cancel(true) stops a pending earlier task or interrupts a running one, so the superseded chain
   * schedules no more retries. The lock pairs with the retry block in RegisterTask.
   */
  private synchronized void scheduleRegistration() {
    if (registrationTask != null) {
      registrationTask.cancel(true);
    }
    registrationTask = executor.schedule(new RegisterTask(), 0, TimeUnit.MILLISECONDS);
  }

  private void storeRegId(String regId) {
    Timber.i("Saving regId on app version %d", 131);
    Timber.d("Saving GCM regId: %s", regId);
    // apply writes to disk asynchronously but updates the in-memory preferences at once, so
    // getRegId sees the token immediately.
    prefs.edit()
        .putString("gcm_registration_id", regId)
        .putInt("app_version", 131)
        .apply();
  }

  public void ensureRegistered() {
    if (!isRegistered()) {
      scheduleRegistration();
    }
  }

  public String getRegId() {
    String regId = prefs.getString("gcm_registration_id", null);
    if (regId == null) {
      Timber.i("GCM registration not found.");
      return null;
    }

    // A registration stored by another app version is treated as missing.
    int registeredVersion = prefs.getInt("app_version", Integer.MIN_VALUE);
    // The MIN_VALUE default makes a token saved without any version count as missing.
    if (registeredVersion != 131) {
      Timber.i("App version changed.");
      return null;
    }
    Timber.d("Current GCM regId: %s", regId);
    return regId;
  }

  private class RegisterTask implements Runnable {

    /**
     * The same task object is rescheduled on failure, so these counters persist across retries.
     * First failure: remainingAttempts becomes 2 and the retry waits 2500 ms. Second failure: it
     * becomes 1 and the retry waits 5000 ms. On the third failure it reaches 0, and the error is
     * logged.
     */
    private int remainingAttempts = 3;
    private int retryDelayMs = 2500;
    private int backoffMultiplier = 2;

    @Override
    public void run() {
      try {
        Timber.i("Trying to register with GCM.");
        // Rechecking here lets a queued task do nothing if a token was stored in the meantime.
        if (!isRegistered()) {
          registerWithGcm();
        }
      } catch (IOException e) {
        synchronized (PushRegistrar.this) {
          // An interrupt comes from cancel(true) in scheduleRegistration, and the superseded task
          // stops without retrying.
          if (Thread.currentThread().isInterrupted()) {
            return;
          }
          if (--remainingAttempts > 0) {
            // Stored in registrationTask, under the same lock as scheduleRegistration, so a later
            // scheduleRegistration can cancel the pending retry.
            registrationTask = executor.schedule(this, retryDelayMs, TimeUnit.MILLISECONDS);
            retryDelayMs *= backoffMultiplier;
          } else {
            Timber.e(e, "GCM registration failed.");
          }
        }
      }
    }
  }
}
