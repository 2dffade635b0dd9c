// Stand-in for Firebase Cloud Messaging (not served here): the base of the app's service that push
// messages arrive at. A message comes as the extras of the intent that starts it, and is handed to
// onMessageReceived off the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            RemoteMessage message = new RemoteMessage(intent.getExtras());
            new Thread(() -> {
                onMessageReceived(message);
                stopSelf(startId);
            }).start();
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
