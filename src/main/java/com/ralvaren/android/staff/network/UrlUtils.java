package com.ralvaren.android.staff.network;

import android.net.Uri;

import com.ralvaren.android.staff.ServerConfig;

/**
 * Utility class providing various methods for working with the app's urls.
 */
public class UrlUtils {

    /**
     * Extracts only the example.com part of https://app.example.com/mobile/staff/login
     */
    public static String getLoginHost() {
        String loginUrl = getLoginUrl();
        return extractHost(Uri.parse(loginUrl));
    }

    /**
     * Returns null for a null URI or a URI without a host.
     */
    public static String extractHost(Uri uri) {
        if (uri == null) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        // the second level domain and TLD - everything after 2nd to last '.'
        int i = host.lastIndexOf(".", host.lastIndexOf(".") - 1);

        // The search starts before the final dot. For "app.example.com" it finds the dot at 3,
        // giving "example.com". A host with no earlier dot, such as "example.com", is returned
        // whole.
        if (i != -1) {
            host = host.substring(i + 1);
        }
        return host;
    }

    public static String getStaffIndexUrl() {
        return ServerConfig.baseUrl() + "/mobile/staff/index";
    }

    public static String getLoginUrl() {
        return ServerConfig.baseUrl() + "/mobile/staff/login";
    }
}
