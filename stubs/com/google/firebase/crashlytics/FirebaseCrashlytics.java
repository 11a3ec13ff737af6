/*
 * Stand-in for Firebase Crashlytics, the crash reporting service: no service here, so log lines
 * and recorded exceptions go to the device log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "Recorded exception", throwable);
    }
}
