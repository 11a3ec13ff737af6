/*
 * Fills the home screen widget with a message count, a tap action that opens the main activity at
 * a chosen URL, and a list whose rows come from MessagesViewService. Each onUpdate call takes one
 * snapshot of the stored messages and rebuilds the views for every widget id from it.
 */
package com.ralvaren.android.staff.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ralvaren.android.staff.MainActivity;
import com.ralvaren.android.staff.model.Message;
import com.ralvaren.android.staff.network.UrlUtils;
import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.AppPreferences;

import java.util.List;

import timber.log.Timber;

public class AliceWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Timber.tag("WIDGET_LOG_TAG").d("AliceWidgetProvider - onUpdate");

        AppPreferences appPrefs = AppPreferences.getInstance();
        List<Message> messages = appPrefs.getMessages();

        for (int appWidgetId : appWidgetIds) {
            RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.alice_appwidget);
            int count = messages.size();
            // The first count picks the plural form and the second fills in the number, so 1 gives
            // the singular text and 3 the plural.
            widget.setTextViewText(R.id.widget_message_count, context.getResources().getQuantityString(R.plurals.messages, count, count));

            Intent main = new Intent(context, MainActivity.class);
            String targetPage;
            // With no messages the tap target depends on the login state; otherwise it is the
            // last message's URL.
            if (count == 0) {
                // An auth user id of 0 sends the tap to the login URL, and any other id sends it
                // to the staff index.
                targetPage = appPrefs.getAuthUserId() == 0 ? UrlUtils.getLoginUrl() : UrlUtils.getStaffIndexUrl();
            } else {
                // The last entry in the list is used, so with 3 messages it is index 2.
                targetPage = messages.get(count - 1).getUrl();
            }

            main.putExtra("EXTRA_URL", targetPage);
            // Request code 0 gives every update the same PendingIntent; FLAG_UPDATE_CURRENT puts
            // the new target into it.
            PendingIntent pending = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
            widget.setOnClickPendingIntent(R.id.widget_main_container, pending);

            widget.setRemoteAdapter(R.id.widget_list, new Intent(context, MessagesViewService.class));
            // Tells each widget's list to reload, which runs the factory's onDataSetChanged before
            // it reads new rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);

            appWidgetManager.updateAppWidget(appWidgetId, widget);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
