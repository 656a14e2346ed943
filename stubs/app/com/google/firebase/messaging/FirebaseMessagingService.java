/*
 * Stand-in for Firebase Cloud Messaging's service base class (not served by any registry here).
 * Nothing pushes messages: a test or a run hands a message to the app's subclass through a(d),
 * as the push service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each received message. */
    public void a(d message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
