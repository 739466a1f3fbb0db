/*
 * Handles a self-defeating match alarm that carries another user's id. It loads the signed-in user
 * from the stored "data" preference and asks the local database whether a chat with that user has
 * started. Either way it cancels the alarm for the pair. If no chat has started, it also deletes
 * the chat locally and sends a server request to unmatch. The server's success reply drives the
 * final cleanup of notifications, counters, database rows and broadcasts. The context and
 * userDetails fields are set during onReceive and read later in onSuccess, so the response must
 * come after onReceive on this same instance.
 */
package com.jalvenex.android.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.connectionService.DeleteChatBroadCast;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver implements ResponseDelegate {

    /**
     * Action used both to build the cancellation intent and to match the alarm's PendingIntent.
     */
    public static final String ACTION_ALARM_RECEIVER = "self_defeating_match_alarm";
    public static final String ONE_TIME = "onetime";
    private RequestedServiceDataModel requestedServiceDataModel;
    /**
     * Set in cancelAlarm and read in onSuccess to rebuild the notification id; it stays null if
     * the stored user could not be parsed.
     */
    private GsonData.Data userDetails;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is held only while the message text is built and is released before any alarm,
        // database or network work below.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        wl.acquire();

        Bundle extras = intent.getExtras();
        StringBuilder msgStr = new StringBuilder();

        if (extras != null && extras.getBoolean(ONE_TIME, Boolean.FALSE)) {
            msgStr.append("One time Timer : ");
        }

        Format formatter = new SimpleDateFormat("hh:mm:ss a");
        msgStr.append(formatter.format(new Date()));

        wl.release();
        Log.e("inAlarmManager", "ALARMMANAGER");
        // With no "otherid" extra, the alarm is only logged.
        if (intent.hasExtra("otherid") && intent.getStringExtra("otherid") != null) {
            cancelAlarm(intent.getStringExtra("otherid"), context);
        }
    }

    private void cancelAlarm(String otheruserid, Context context) {
        Gson gson = new Gson();
        // A null result skips all cancellation work for this alarm.
        userDetails = gson.fromJson(Common.getPreferences(context, "data"), GsonData.Data.class);
        if (userDetails != null) {
            checkSelfDefetingCondition(otheruserid, userDetails.getUserid(), context);
        }
    }

    private void checkSelfDefetingCondition(String otheruserid, String user_id, Context context) {
        boolean flag = DatabaseHelper.getIntance(context).SelfDefeatingChatStart(otheruserid);
        // False means no chat has started, so the pair is unmatched on the server as well;
        // otherwise only the alarm is cancelled.
        if (flag == false) {
            Log.e("inTRUECondition", "True");
            cancelAlarmManager(otheruserid, user_id, context, true);

        } else {
            Log.e("inFalseCondition", "false");
            cancelAlarmManager(otheruserid, user_id, context, false);
        }
    }

    private void cancelAlarmManager(String otheruserid, String user_id, Context context, boolean serverCall) {
        Log.e("in Cancel Alarm", "inProgress");
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.setAction(ACTION_ALARM_RECEIVER);
        // AlarmManager matches PendingIntents by request code plus intent action and component,
        // not extras. This one therefore matches the scheduled alarm only if that alarm used the
        // same action and the same pairId value for this pair.
        PendingIntent pi = PendingIntent.getBroadcast(context, Common.pairId(otheruserid, user_id), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        // Cancelling the PendingIntent itself as well keeps a later getBroadcast with the same
        // request code from reusing it.
        pi.cancel();
        Log.e("alarmCancel", "Yes");
        if (serverCall) {
            serverRequestForUnMatchUser(user_id, otheruserid, context);
        }
    }

    private void serverRequestForUnMatchUser(String user_id, String otheruserid, Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getIntance(context);
        // The chat is removed locally before the server answers, so it stays gone even if the
        // request fails.
        databaseHelper.deteteChat(otheruserid);
        Intent intent = new Intent(context, DeleteChatBroadCast.class);
        intent.putExtra("userid", otheruserid);
        context.sendBroadcast(intent);
        try {
            serverRequestForDisLIKE("DISLIKE", "0", context, user_id, otheruserid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serverRequestForDisLIKE(String gesture, String likedUserList,
                                         Context context, String user_id, String otheruserid) {
        this.requestedServiceDataModel = new RequestedServiceDataModel(
                context, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        // Tag 132 routes the reply to the matching case in onSuccess.
        baseRequestData.setTag(132);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", user_id);
        requestedServiceDataModel.putQurry("otherid", otheruserid);

        requestedServiceDataModel.setWebServiceType("UN-MATCHED-USER");

        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();

    }

    @Override
    public void onNoNetwork(String reason, BaseRequestData baseRequestData) {

    }

    @Override
    public void onSuccess(String message, String jsonString,
                          BaseRequestData baseRequestData) {
        // Only tag 132 is handled; other tags are ignored.
        switch (baseRequestData.getTag()) {
            case 132:
                try {
                    // The id is taken from the server's reply rather than from the alarm. A reply
                    // without "other_id" throws, is caught below and skips every cleanup step.
                    String otherid = new JSONObject(jsonString).getString("other_id");
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Uses the same pairId rule as the alarm request code, so for ids "a" and "b"
                    // both calls get the same int.
                    notificationManager.cancel(Common.pairId(otherid, userDetails.getUserid()));
                    // Drops the per-user counter stored under "count" followed by the other id.
                    context.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE).edit().remove("count" + otherid).commit();
                    DatabaseHelper databaseHelper = DatabaseHelper.getIntance(context);
                    databaseHelper.deleteSelfDefeatingRow(otherid);
                    databaseHelper.deteteChat(otherid);
                    Intent intentUnMatch = new Intent("UN_MATCH_USER");
                    intentUnMatch.setPackage(context.getPackageName());
                    intentUnMatch.putExtra("otheruserid", otherid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentUnMatch);
                    // Besides the local UN_MATCH_USER broadcast, DeleteChatBroadCast is targeted
                    // explicitly so its receiver gets the deleted user's id.
                    Intent intent = new Intent(context, DeleteChatBroadCast.class);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("userid", otherid);
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Nothing is undone on failure; the chat deleted before the request stays deleted and the
     * self-defeating row is kept.
     */
    @Override
    public void onFailure(String message, String jsonString,
                          BaseRequestData baseRequestData) {

    }

}
