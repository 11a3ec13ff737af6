/*
 * Receives JSON messages posted by the page in a WebView and turns them into native state changes.
 * postMessage parses the text, reads eventName and dispatches on it. A login stores the user id
 * and single-ring flag in AppPreferences, and a logout resets the id to 0 and clears cookies. A
 * settings event updates the two notification flags, and a QR-scan event asks the WebAppCallback
 * to show a loading dialog. Static helpers pull values from the message's data object and fall
 * back to 0 or false when the JSON doesn't match.
 */
package com.ralvaren.android.staff.network;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.ralvaren.android.staff.storage.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This class provides a set of methods that a web application can call to notify
 * native code of events or perform operations.
 */
public class WebAppBridge {

    private static final String TAG = WebAppBridge.class.getSimpleName();

    private final WebAppCallback listener;
    private final AppPreferences session;

    public WebAppBridge(WebAppCallback callback) {
        listener = callback;
        session = AppPreferences.getInstance();
    }

    /**
     * Picks the cookie API by OS level. From API 22, removeAllCookies runs asynchronously and
     * flush writes the store to disk. Older releases need CookieSyncManager started around the
     * removals and synced afterwards so the deletion persists.
     */
    public static void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager cookieManager = CookieManager.getInstance();
            Timber.tag(TAG).d("Using clearCookies code for API >=%s",
                    String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            Timber.tag(TAG).d("Using clearCookies code for API <%s",
                    String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Reads data.authUser.id, a string in the message, and parses it as an int, e.g.
     * {"data":{"authUser":{"id":"42"}}} gives 42. A missing key yields 0, the same value logout
     * stores.
     */
    private static int getAuthUserId(JSONObject message) {
        int userId = 0;

        try {
            message = (JSONObject) message.get("data");
            message = (JSONObject) message.get("authUser");
            userId = Integer.parseInt(message.getString("id"));
        } catch (JSONException e) {
            Timber.w(e, "Failed to get authUserId from event");
        }

        return userId;
    }

    /**
     * Scans data.appPreferences for the first entry whose settingKey matches
     * SINGLE_RING_NOTIFICATION ignoring case. Boolean.parseBoolean treats only "true" in any case
     * as true, so "TRUE" gives true and "yes" gives false. A missing array or key, or no match,
     * gives false.
     */
    private static boolean getSingleRingSetting(JSONObject message) {
        try {
            message = (JSONObject) message.get("data");
            JSONArray appPreferences = message.getJSONArray("appPreferences");
            for (int i = 0; i < appPreferences.length(); i++) {
                JSONObject pref = appPreferences.getJSONObject(i);
                String key = pref.getString("settingKey");
                if (key.equalsIgnoreCase("SINGLE_RING_NOTIFICATION")) {
                    String value = pref.getString("settingValue");
                    return Boolean.parseBoolean(value);
                }
            }
        } catch (JSONException e) {
            Timber.w(e, "Failed to get notification settings");
        }

        return false;
    }

    /**
     * Same scan as getSingleRingSetting but for USE_DEVICE_NOTIFICATION_SETTINGS, with the same
     * false fallback.
     */
    private static boolean getUseDeviceSetting(JSONObject message) {
        try {
            message = (JSONObject) message.get("data");
            JSONArray appPreferences = message.getJSONArray("appPreferences");
            for (int i = 0; i < appPreferences.length(); i++) {
                JSONObject pref = appPreferences.getJSONObject(i);
                String key = pref.getString("settingKey");
                if (key.equalsIgnoreCase("USE_DEVICE_NOTIFICATION_SETTINGS")) {
                    String value = pref.getString("settingValue");
                    return Boolean.parseBoolean(value);
                }
            }
        } catch (JSONException e) {
            Timber.w(e, "Failed to get notification settings");
        }

        return false;
    }

    /**
     * Web part can send data using this object instance to Android app.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        if (message == null) {
            return;
        }

        try {
            JSONObject messageObj = new JSONObject(message);
            if (messageObj.has("eventName")) {


                // A JSONException from parsing or from any handler below ends handling of this
                // message and is only logged.
                String eventName = (String) messageObj.get("eventName");
                switch (eventName) {
                    case "userLoaded":
                        // user has logged in, store event data
                        int userId = getAuthUserId(messageObj);
                        // Stored even when parsing failed; then it is 0 and
                        // PushNotificationService treats the user as logged out.
                        session.setAuthUserId(userId);
                        session.setSingleRingNotification(getSingleRingSetting(messageObj));
                        break;
                    case "userLoggedOut":
                        // user has logged out, remove stored event data
                        session.setAuthUserId(0);
                        // The id is reset before cookies are cleared, and PushNotificationService
                        // drops pushes while it is 0.
                        clearCookies();
                        break;
                    case "notificationSettings":
                        // A top-level singleRingNotification flag takes precedence over the
                        // data.appPreferences list. isNull is true both when the key is absent and
                        // when it is JSON null. If neither is present, the stored setting is left
                        // unchanged.
                        if (messageObj.isNull("singleRingNotification")) {
                            if (!messageObj.isNull("data")) {
                                session.setSingleRingNotification(getSingleRingSetting(messageObj));
                            }
                        } else {
                            boolean singleRing = messageObj.getBoolean("singleRingNotification");
                            session.setSingleRingNotification(singleRing);
                        }
                        // Runs after the single-ring update, so if the getBoolean below throws,
                        // the single-ring value has already been saved.
                        if (messageObj.isNull("useDeviceNotificationSettings")) {
                            if (!messageObj.isNull("data")) {
                                session.setUseDeviceNotificationSettings(getUseDeviceSetting(messageObj));
                            }
                        } else {
                            boolean use = messageObj.getBoolean("useDeviceNotificationSettings");
                            session.setUseDeviceNotificationSettings(use);
                        }
                        break;
                    case "scanQrCode":
                        // Called on the WebView's JavaScript thread, not the UI thread. optString
                        // gives an empty string for any missing field.
                        listener.showLoadingDialog(
                                messageObj.optString("title"),
                                messageObj.optString("description"),
                                messageObj.optString("loadingMessage"));
                        break;
                    default:
                        Timber.w("Unsupported 'eventName' value: %s", eventName);
                        break;
                }
            }
        } catch (JSONException e) {
            Timber.w(e, "Failed to handle message");
        }
    }
}
