package com.ralvaren.android.staff.storage;

import android.util.Log;

public class CrashlyticsTree extends k.a.a.b {
    @Override
    protected void l(int priority, String tag, String message, Throwable t) {
        com.google.firebase.crashlytics.c_2.a().c(message);
        // Only error-priority entries reach the second call; when no throwable is given, an
        // Exception carrying the message is used instead.
        if (priority == Log.ERROR) {
            com.google.firebase.crashlytics.c_2.a().d(t != null ? t : new Exception(message));
        }
    }
}
