/*
 * Stops the running AlertController alert on any broadcast it receives, without reading the
 * intent.
 */
package com.ralvaren.android.staff.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvaren.android.staff.AlertController;

public class SyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertController.getInstance().stop();
    }
}
