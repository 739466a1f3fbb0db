// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (the served 20.x and later need androidx,
// the real firebase-iid beside the FirebaseInstanceId stand-in, and an initialised FirebaseApp): a plain service
// whose onMessageReceived the push host calls with each message; here a test plays the host.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
