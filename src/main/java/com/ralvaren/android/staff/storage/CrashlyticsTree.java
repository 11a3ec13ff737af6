/*
 * Timber tree that sends every log message to Crashlytics as a log line and also records
 * ERROR-priority entries as non-fatal exceptions.
 */
package com.ralvaren.android.staff.storage;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class CrashlyticsTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        FirebaseCrashlytics.getInstance().log(message);
        if (priority == Log.ERROR) {
            // With no throwable, the message is wrapped in a new Exception so the error is still
            // recorded.
            FirebaseCrashlytics.getInstance().recordException(t != null ? t : new Exception(message));
        }
    }
}
