/*
 * Supplies the rows of the widget's message list. The system gets a factory from onGetViewFactory
 * and calls its onCreate once. It calls onDataSetChanged whenever the list is told to refresh, and
 * then reads getCount and getViewAt against the messages that refresh loaded from AppPreferences.
 */
package com.ralvaren.android.staff.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralvaren.android.staff.model.Message;
import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MessagesViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Timber.tag("WIDGET_LOG_TAG").d("MessagesViewService - onGetViewFactory");
        return new MessagesViewFactory(this);
    }

    class MessagesViewFactory implements RemoteViewsFactory {
        private Context context;
        private AppPreferences dataManager;
        /**
         * Holds the empty list from onCreate until the first onDataSetChanged swaps in the stored
         * messages. It is null before onCreate, so every read depends on onCreate running first.
         */
        private List<Message> messages;

        MessagesViewFactory(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - getCount");
            return messages.size();
        }

        @Override
        public long getItemId(int position) {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - getItemId");
            // Ids are row positions, so they change when rows shift, and hasStableIds returns
            // false to match.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - getLoadingView");
            // Returning null lets the widget host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - getViewAt");
            Message msg;
            // With an empty list there is no message to read, so the row's root view is hidden and
            // no index is read.
            if (messages.size() > 0) {
                msg = messages.get(position);
            } else {
                msg = null;
            }

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);
            if (msg != null) {
                rv.setTextViewText(R.id.widget_text, msg.getText());
                rv.setTextViewText(R.id.widget_time, msg.getTime());
            } else {
                rv.setViewVisibility(R.id.item_root, View.GONE);
            }

            return rv;
        }

        @Override
        public int getViewTypeCount() {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - getViewTypeCount");
            // Every row uses the single widget_item layout.
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - hasStableIds");
            return false;
        }

        @Override
        public void onCreate() {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - onCreate");
            dataManager = AppPreferences.getInstance();
            messages = new ArrayList<>();
        }

        @Override
        public void onDataSetChanged() {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - onDataSetChanged");
            // The list is replaced whole on each refresh, so later counts and rows show whatever
            // AppPreferences holds at this moment.
            messages = dataManager.getMessages();
        }

        @Override
        public void onDestroy() {
            Timber.tag("WIDGET_LOG_TAG").d("MessagesViewFactory - onDestroy");
        }
    }
}
