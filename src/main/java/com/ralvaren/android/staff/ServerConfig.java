/*
 * Reports the server environment, which is fixed to PRODUCTION; initialize and reset do nothing,
 * and baseUrl returns PRODUCTION's non-null URL.
 */
package com.ralvaren.android.staff;

import android.content.Context;

public class ServerConfig {
    public static void initialize(Context context) {

    }

    public static void reset() {

    }

    public static String baseUrl() {
        return ServerConfig.currentEnvironment().baseUrl;
    }

    public static ServerEnvironment currentEnvironment() {
        return ServerEnvironment.PRODUCTION;
    }
}
