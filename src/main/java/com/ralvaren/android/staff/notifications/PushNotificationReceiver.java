/*
 * Receives push broadcasts and hands each one to PushNotificationService as queued background
 * work.
 */
package com.ralvaren.android.staff.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class PushNotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that PushNotificationService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), PushNotificationService.class.getName());
        // Naming the service component makes the intent explicit before it is enqueued. An ordered
        // broadcast is then answered with RESULT_OK.
        intent.setComponent(comp);
        PushNotificationService.enqueuePush(context, intent);
        if (isOrderedBroadcast()) { setResultCode(Activity.RESULT_OK); }
    }
}
