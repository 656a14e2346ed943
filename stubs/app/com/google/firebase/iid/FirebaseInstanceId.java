/*
 * Stand-in for Firebase's instance id (not served by any registry here): one random token for
 * this install, the same on every call.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    /** This install's token. */
    public String d() {
        return token;
    }
}
