/*
 * Checks how WebAppBridge.postMessage turns JSON event strings into AppPreferences settings, using
 * the instance from AppPreferences.getInstance() throughout each test, so every assertion depends
 * on the messages posted before it. The first test expects a top-level field in a
 * notificationSettings event to win over the same setting in data.appPreferences, and a setting
 * missing from both to keep its stored value. The second expects malformed or unknown messages to
 * leave earlier writes alone, userLoaded without authUser to reset them, and scanQrCode to reach
 * the constructor's callback.
 */
package com.ralvaren.android.staff.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvaren.android.staff.AppTestBase;
import com.ralvaren.android.staff.storage.AppPreferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WebAppBridgeTest extends AppTestBase {

    /**
     * Opens the event without its closing brace, so each message appends its own fields and then
     * the final brace.
     */
    private static final String SETTINGS = "{\"eventName\":\"notificationSettings\"";
    /**
     * Holds values opposite to the top-level fields posted with it first, so the first assertions
     * show which source wins.
     */
    private static final String PREFERENCES = "\"data\":{\"appPreferences\":["
            + "{\"settingKey\":\"SINGLE_RING_NOTIFICATION\",\"settingValue\":\"false\"},"
            + "{\"settingKey\":\"use_device_notification_settings\",\"settingValue\":\"true\"}]}";

    @Test
    public void notificationSettingsTakeTopLevelValueBeforeAppPreferences() {
        AppPreferences session = AppPreferences.getInstance();
        // A null callback is enough here because no scanQrCode event is posted.
        WebAppBridge bridge = new WebAppBridge(null);

        // Top-level true and the quoted "false" against preferences false and true: expecting true
        // and false shows the top-level values win, even one given as a string.
        bridge.postMessage(SETTINGS + ",\"singleRingNotification\":true,\"useDeviceNotificationSettings\":\"false\","
                + PREFERENCES + "}");
        assertTrue(session.isSingleRingNotification());
        assertFalse(session.isUseDeviceNotificationSettings());

        // With no top-level fields, the appPreferences values apply.
        bridge.postMessage(SETTINGS + "," + PREFERENCES + "}");
        assertFalse(session.isSingleRingNotification());
        assertTrue(session.isUseDeviceNotificationSettings());

        session.setSingleRingNotification(true);
        // An event with neither source must keep the value set by hand just before it.
        bridge.postMessage(SETTINGS + "}");
        assertTrue(session.isSingleRingNotification());
        assertTrue(session.isUseDeviceNotificationSettings());
    }

    @Test
    public void badMessagesChangeNothingWrittenBefore() {
        AppPreferences session = AppPreferences.getInstance();
        List<String> scans = new ArrayList<>();
        // Joins each scan request as title|description|loading, so the last assertion shows how
        // missing fields arrive.
        WebAppBridge bridge = new WebAppBridge((title, description, loading) ->
                scans.add(title + "|" + description + "|" + loading));
        // Known values written first, so any change made by the bad messages below would show.
        session.setAuthUserId(7);
        session.setUseDeviceNotificationSettings(true);

        // Broken JSON, then a message without eventName, then an unknown eventName; none may
        // change the user id.
        bridge.postMessage("{not json");
        bridge.postMessage("{\"authUser\":{\"id\":\"9\"}}");
        bridge.postMessage("{\"eventName\":\"somethingNew\"}");
        assertEquals(7, session.getAuthUserId());

        // a value that is no boolean stops the handling: the device setting after it stays
        bridge.postMessage(SETTINGS + ",\"singleRingNotification\":\"maybe\",\"useDeviceNotificationSettings\":false}");
        assertTrue(session.isUseDeviceNotificationSettings());

        // A userLoaded event with empty data is expected to reset the user id to 0 and turn single
        // ring off.
        bridge.postMessage("{\"eventName\":\"userLoaded\",\"data\":{}}");
        assertEquals(0, session.getAuthUserId());
        assertFalse(session.isSingleRingNotification());

        bridge.postMessage("{\"eventName\":\"scanQrCode\",\"title\":\"Scan\"}");
        // Only title is sent; a null would print as "null" in the join, so description and loading
        // must arrive as empty strings.
        assertEquals(List.of("Scan||"), scans);
    }
}
