/*
 * Checks the home-screen widget. A freshly placed AliceWidgetProvider widget must show the message
 * count and, when tapped, start MainActivity with an EXTRA_URL that depends on login state and the
 * latest message. MessagesViewService's factory must serve one row per stored message, and a
 * hidden row when there is none. State comes from the AppPreferences instance, so each step sees
 * what the earlier steps stored.
 */
package com.ralvaren.android.staff.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ralvaren.android.staff.AppTestBase;
import com.ralvaren.android.staff.model.Message;
import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTestBase {

    /** Places a widget, taps it and returns its count text and the page the tap opens. */
    private static String placeAndTap() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // Each call places a new widget, so its view reflects the preferences at that moment.
        View widget = manager.getViewFor(manager.createWidget(AliceWidgetProvider.class, R.layout.alice_appwidget));
        // The click must fire the widget's pending intent; the started activity is read back from
        // the shadow application.
        widget.findViewById(R.id.widget_main_container).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ralvaren.android.staff.MainActivity", tap.getComponent().getClassName());
        return ((TextView) widget.findViewById(R.id.widget_message_count)).getText() + " -> "
                + tap.getStringExtra("EXTRA_URL");
    }

    @Test
    public void updateShowsCountAndTapTarget() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Logged out, with no user id, the tap opens the login page.
        assertEquals("0 messages -> https://staffhub.example/mobile/staff/login", placeAndTap());
        prefs.setAuthUserId(5);
        // With user id 5 it opens the index page instead.
        assertEquals("0 messages -> https://staffhub.example/mobile/staff/index", placeAndTap());
        prefs.addMessage(new Message("First", "09:00 AM", "https://staffhub.example/r/1"));
        prefs.addMessage(new Message("Second", "09:05 AM", "https://staffhub.example/r/2"));
        // With two messages, the tap opens the URL of the second, most recently added one.
        assertEquals("2 messages -> https://staffhub.example/r/2", placeAndTap());
    }

    @Test
    public void factoryServesOneRowPerMessage() {
        Application app = RuntimeEnvironment.getApplication();
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MessagesViewService.class)
                .create().get().onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        // With no messages, getViewAt(0) must still give a row, and that row is expected to be
        // hidden (GONE).
        View empty = factory.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals(View.GONE, empty.findViewById(R.id.item_root).getVisibility());

        AppPreferences.getInstance().addMessage(new Message("Help needed", "03:07 PM", "https://staffhub.example/r/4"));
        // The factory must be told of the change again before it serves the new message.
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
        View row = factory.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Help needed", ((TextView) row.findViewById(R.id.widget_text)).getText().toString());
        assertEquals("03:07 PM", ((TextView) row.findViewById(R.id.widget_time)).getText().toString());
    }
}
