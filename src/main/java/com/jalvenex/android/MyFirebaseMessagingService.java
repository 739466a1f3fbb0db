package com.jalvenex.android;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;

/**
 * The app's push service. A message's data holds "notification_type" and "notification_data" as the screens'
 * "new_foreground_notification" receivers read them: WINK and MATCHED (and CHAT) carry the JSON or name that
 * Common.showSanckBar reads. Any other type is an admin notice whose data is a JSON with "message": it is stored
 * for the notification center, and the unread count is then taken again as Common takes it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements ResponseDelegate {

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
            serverRequestForGetUnReadNotificationCount();
        }
        Intent intent = new Intent("new_foreground_notification");
        intent.setPackage(getPackageName());
        intent.putExtra("notification_type", type);
        intent.putExtra("notification_data", data);
        sendBroadcast(intent);
    }

    private void serverRequestForGetUnReadNotificationCount() {
        RequestedServiceDataModel requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(138);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.setWebServiceType("unread-notification");
        requestedServiceDataModel.putQurry("userid", Common.getPreferences(this, "userid"));
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }

    /** The server's unread count plus the unread admin notices, as Common counts them. */
    @Override
    public void onSuccess(String message, String data, BaseRequestData baseRequestData) {
        try {
            int count = new JSONObject(data).getInt("count");
            DatabaseHelper databaseHelper = DatabaseHelper.getIntance(this);
            for (int i = 0; i < databaseHelper.getAdminNotificationList().size(); i++) {
                if (!databaseHelper.getAdminNotificationList().get(i).isNotificationRead) {
                    count = count + 1;
                }
            }
            Common.SetPreferencesInteger(this, "unread_notification", count);
            Intent intent = new Intent("unread_notification_count");
            intent.setPackage(getPackageName());
            intent.putExtra("count", count);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String message, String data, BaseRequestData baseRequestData) {
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {
    }
}
