package com.jalvenex.android;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.receiver.MyReceiver;

import org.json.JSONObject;

/**
 * The app's push service. A message's data holds "notification_type" and "notification_data" as the screens'
 * "new_foreground_notification" receivers read them: WINK and MATCHED (and CHAT) carry the JSON or name that
 * Common.showSanckBar reads. Any other type is an admin notice whose data is a JSON with "message": it is stored
 * for the notification center, and MyReceiver then takes the unread count again and hands it on.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String type = remoteMessage.getData().get("notification_type");
        String data = remoteMessage.getData().get("notification_data");
        if (!type.equalsIgnoreCase("WINK") && !type.equalsIgnoreCase("MATCHED") && !type.equalsIgnoreCase("CHAT")) {
            try {
                DatabaseHelper.getIntance(this).insertAdminNotification(new JSONObject(data), System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            new MyReceiver().refreshUnreadCount(this);
        }
        Intent intent = new Intent("new_foreground_notification");
        intent.setPackage(getPackageName());
        intent.putExtra("notification_type", type);
        intent.putExtra("notification_data", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
