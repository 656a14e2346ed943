/*
 * Stand-in for Firebase Cloud Messaging's service base class (the real one needs a Firebase
 * project and Google's push servers). Nothing pushes messages: a test or a run hands a message to
 * the app's subclass through onMessageReceived, as the push service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each received message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
