/*
 * Stand-in for Firebase Instance ID, the push registration service: no Play services answer here,
 * so it issues a fresh random token itself on each registration.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The last token issued, or null before the first registration. */
    public String getToken() {
        return token;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        token = UUID.randomUUID().toString();
        return token;
    }
}
