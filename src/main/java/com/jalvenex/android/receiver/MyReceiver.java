/*
 * Backs up the chat database to the server and then refreshes the unread notification count. On
 * receive, when a user id is stored, it copies the database to a cache file and uploads it. The
 * request's tag routes the reply. When the upload succeeds, the backup copy is deleted and the
 * unread-count request is sent. The count reply adds locally unread admin notifications to the
 * server's count, stores the total and broadcasts it. Failure or no network on the upload also
 * deletes the copy, so the temporary file is removed however the upload ends.
 */
package com.jalvenex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver implements ResponseDelegate {
    private RequestedServiceDataModel requestedServiceDataModel;
    /**
     * Set before any request is built, because request construction and every response callback
     * read it.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("App", "called receiver method");
        Log.i("App", Common.getPreferences(context, "userid"));
        this.context = context;
        // Does nothing when the stored userid is empty.
        if (!Common.getPreferences(context, "userid").equalsIgnoreCase("")) {
            try {

                // The returned instance is not kept; this call happens before the static copy and
                // backup steps.
                DatabaseHelper.getIntance(context);
                DatabaseHelper.copyDatabaseToCache();
                // An IOException while copying or reading the backup stops the upload, and no
                // unread-count refresh follows.
                serverRequestForAddBackupChat(DatabaseHelper.backupCopy(context), context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void serverRequestForAddBackupChat(File file, Context context) {
        Gson gson = new Gson();
        GsonData.Data gsondata = gson.fromJson(Common.getPreferences(context, "data"), GsonData.Data.class);
        this.requestedServiceDataModel = new RequestedServiceDataModel(context, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-backup-chat.php");
        // Tag 128 marks the backup upload in onSuccess, onFailure and onNoNetwork.
        baseRequestData.setTag(128);
        baseRequestData.setServiceType(2);
        requestedServiceDataModel.setWebServiceType("ADDBACKUPCHAT");
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        // The backup copy goes up as a file part named "backup_file", next to the plain fields.
        requestedServiceDataModel.putFiles("backup_file", file);
        requestedServiceDataModel.putQurry("device_type", "android");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }

    @Override
    public void onSuccess(String message, String result, BaseRequestData baseRequestData) {

        switch (baseRequestData.getTag()) {
            case 128:
                // The cached copy is needed only for the upload, so it is deleted once the server
                // accepts it.
                DatabaseHelper.backupCopy(context).delete();
                // The count refresh is chained after a successful backup and only while a user id
                // is still stored.
                if (!Common.getPreferences(context, "userid").equalsIgnoreCase("")) {
                    serverRequestForGetUnReadNotificationCount(Common.getPreferences(context, "userid"));
                }
                break;
            case 138:
                try {
                    JSONObject jsob = new JSONObject(result);
                    // A missing or non-integer "count" throws and is caught below, so nothing is
                    // stored or broadcast.
                    int count = jsob.getInt("count");
                    DatabaseHelper databaseHelper = DatabaseHelper.getIntance(context);
                    ArrayList<Chat> adminNotifications = databaseHelper.getAdminNotificationList();
                    // Example: a server count of 3 and two admin notifications not yet read
                    // locally give a stored total of 5.
                    for (int i = 0; i < adminNotifications.size(); i++) {
                        if (!adminNotifications.get(i).isNotificationRead) {
                            count = count + 1;
                        }
                    }

                    // The combined total is kept in preferences and sent by local broadcast, so
                    // listeners get the same number.
                    Common.SetPreferencesInteger(context,
                            "unread_notification", count);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("unread_notification_count").setPackage(context.getPackageName()).putExtra("count", count));


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

    }

    /** Takes the unread count again from the server, as after a backup, and hands it on. */
    public void refreshUnreadCount(Context context) {
        // The context field must be set before the request, because the request and its onSuccess
        // handling both read it.
        this.context = context;
        serverRequestForGetUnReadNotificationCount(Common.getPreferences(context, "userid"));
    }

    /**
     * Reads the context field, so callers must set it first; tag 138 sends the reply to the count
     * case.
     */
    private void serverRequestForGetUnReadNotificationCount(String userid) {
        this.requestedServiceDataModel = new RequestedServiceDataModel(context, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(138);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.setWebServiceType("unread-notification");
        requestedServiceDataModel.putQurry("userid", userid);
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();

    }

    @Override
    public void onFailure(String message, String result, BaseRequestData baseRequestData) {
        // Only the backup upload cleans up on failure; a failed count request changes nothing.
        if (baseRequestData.getTag() == 128)
            DatabaseHelper.backupCopy(context).delete();
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {
        // Without a network the backup copy is still deleted, so the next broadcast makes a fresh
        // copy.
        if (baseRequestData.getTag() == 128)
            DatabaseHelper.backupCopy(context).delete();

    }

}
