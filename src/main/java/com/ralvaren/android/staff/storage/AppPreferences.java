/*
 * Keeps small app settings and a queued message list in one private SharedPreferences file named
 * "APP_PREFERENCES", reached through a lazily created shared instance. Typed read helpers supply
 * fixed defaults, and write helpers commit each change asynchronously with apply(). Messages are
 * stored as a single JSON array under one key. Every add rewrites that whole array, so the list is
 * read, extended and saved again on each call.
 */
package com.ralvaren.android.staff.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvaren.android.staff.AliceStaffApp;
import com.ralvaren.android.staff.model.Message;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

@Instrumented
public class AppPreferences {

    private static final String SINGLE_RING_NOTIFICATION = "SINGLE_RING_NOTIFICATION";

    private static final String USE_DEVICE_NOTIFICATION_SETTINGS = "USE_DEVICE_NOTIFICATION_SETTINGS";
    private static final String LAST_OPENED_URL = "LAST_OPENED_URL";
    private static final String MESSAGES = "MESSAGES";
    private static final String AUTH_USER_ID = "AUTH_USER_ID";

    private static AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * The first call builds the instance from the application object, and later calls reuse it.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(AliceStaffApp.getInstance());
        }
        return instance;
    }

    /**
     * Unset keys read as false, 0 or null, so callers see these defaults until a setter has run.
     */
    private boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    private int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    private String readString(String key) {
        return preferences.getString(key, null);
    }

    private void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void writeInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void writeString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The whole stored list is read, appended to and rewritten. Messages therefore keep insertion
     * order, and each call costs one full JSON round trip.
     */
    public void addMessage(Message message) {
        List<Message> messages = getMessages();
        messages.add(message);
        String json = GsonInstrumentation.toJson(new Gson(), messages);
        Timber.d("Add message %s", json);
        writeString(MESSAGES, json);
    }

    /**
     * An empty string, not a removed key, marks the list as cleared. getMessages treats it the
     * same as a missing value.
     */
    public void clearMessages() {
        writeString(MESSAGES, "");
    }

    /**
     * Returns 0 when no user id has ever been stored.
     */
    public int getAuthUserId() {
        return readInt(AUTH_USER_ID);
    }

    /**
     * Returns null until a URL has been stored.
     */
    public String getLastOpenedUrl() {
        return readString(LAST_OPENED_URL);
    }

    /**
     * A null or empty value gives a new empty list. Otherwise the JSON array is decoded and copied
     * into an ArrayList, because the list from Arrays.asList is fixed-size and addMessage needs to
     * append to the result.
     */
    public List<Message> getMessages() {
        String json = readString(MESSAGES);
        Timber.d("getMessages %s", json);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(Arrays.asList(
                    GsonInstrumentation.fromJson(new Gson(), json, Message[].class)));
        }
    }

    public boolean isSingleRingNotification() {
        return readBoolean(SINGLE_RING_NOTIFICATION);
    }

    public boolean isUseDeviceNotificationSettings() {
        return readBoolean(USE_DEVICE_NOTIFICATION_SETTINGS);
    }

    public void setAuthUserId(int value) {
        writeInt(AUTH_USER_ID, value);
    }

    public void setLastOpenedUrl(String value) {
        writeString(LAST_OPENED_URL, value);
    }

    public void setSingleRingNotification(boolean value) {
        writeBoolean(SINGLE_RING_NOTIFICATION, value);
    }

    public void setUseDeviceNotificationSettings(boolean value) {
        writeBoolean(USE_DEVICE_NOTIFICATION_SETTINGS, value);
    }
}
