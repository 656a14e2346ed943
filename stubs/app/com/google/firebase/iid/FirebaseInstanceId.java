/*
 * Stand-in for Firebase's instance id (the real one needs a Firebase project and Google's
 * servers): one random token for this install, the same on every call.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This install's token. */
    public String getToken() {
        // Never null, and new on each process start; Firebase's can be null until a token exists.
        return token;
    }
}
