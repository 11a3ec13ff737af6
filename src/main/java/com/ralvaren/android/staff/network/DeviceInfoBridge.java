package com.ralvaren.android.staff.network;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ralvaren.android.staff.notifications.PushRegistrar;

/**
 * Class used to provide some basic device info to the web application.
 */
public class DeviceInfoBridge {

    private PushRegistrar pushTokenProvider;

    public DeviceInfoBridge(Context context) {
        pushTokenProvider = new PushRegistrar(context);
    }

    /**
     * Used by the web application to obtain push token from the android-provider (e.g. GCM)
     */
    @JavascriptInterface
    public String deviceToken() {
        // Returns null until a registration for the current app version is stored. This call never
        // starts registration.
        return pushTokenProvider.getRegId();
    }

    @JavascriptInterface
    public String deviceVersion() {
        // Matches the version carried in ApiClientFactory.userAgent.
        return "21.6.000";
    }


    /**
     * No VoIP token is provided.
     */
    @JavascriptInterface
    public String deviceVoipToken() {
        return null;
    }
}
