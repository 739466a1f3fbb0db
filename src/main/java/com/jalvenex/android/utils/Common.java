/*
 * Shared helpers and the timer for expiring matches. The static methods cover network checks,
 * toasts and snackbars, email checks, screen size, the keyboard, and string or int values in the
 * "prefs_login" and "prefs_firstsilder" preference files. The instance methods need the
 * Common(Activity) constructor, because they read the activity field. checkSeflDefeatingCondition
 * goes through each stored chat partner and measures the seconds since match_time. When the limit
 * has passed, it calls cancelAlarm, which deletes the chat, cancels the alarm and sends an unmatch
 * request. Otherwise it calls startAlarm for the remaining seconds, with alarms and notifications
 * keyed by pairId. Server replies come back through onSuccess, routed by the tag set on each
 * request.
 */
package com.jalvenex.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidadvance.topsnackbar.TSnackbar;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.FullSizeImageActivity;
import com.jalvenex.android.activities.MapActivity;
import com.jalvenex.android.activities.OtherUserProfileActivty;
import com.jalvenex.android.activities.SingleChatActivity;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.connectionService.DeleteChatBroadCast;
import com.jalvenex.android.connectionService.LogotipoConnectionService;
import com.jalvenex.android.connectionService.Status;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.receiver.AlarmManagerBroadcastReceiver;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.response.gettersetter.OtherUserData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Common implements ResponseDelegate {
    private Dialog dialogView;
    public static final String DUMMY_MERCHANT_PUBLIC_KEY = "YOUR_MERCHANT_PUBLIC_KEY";

    /**
     * Short snackbar attached to the given view; Snackbar finds a suitable parent layout from that
     * view by itself.
     */
    public static void showSnack(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    /* Get Network Connected Status .... */
    public static boolean isOnline(Context context) {
        // Gives true only when an active network exists and reports connected; with no active
        // network, getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /* Show Toast Message..... */
    public static void showToast(Context context, String string) {
        // Prefixing "" turns a null argument into the text "null" instead of passing null to
        // makeText.
        Toast toast = Toast.makeText(context, "" + string, Toast.LENGTH_SHORT);
        toast.show();
    }

    /* Check Valid Email.....*/
    public static boolean isValidEmail(CharSequence target) {
        // Null is answered before the matcher is built; otherwise matches() needs the whole text
        // to fit the pattern, so a trailing space makes it false.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /* Get Width ....*/
    public static int getWidth(Context activity) {
        // Value is in raw pixels from the current display metrics, not in density-independent
        // units.
        int width;
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        width = metrics.widthPixels;
        return width;
    }

    /* Get Height ...*/
    public static int getHeight(Context activity) {
        int height;
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        height = metrics.heightPixels;
        return height;
    }

    /**
     * Same test as isOnline, but takes an Activity instead of any Context.
     */
    public static boolean getConnectivityStatus(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Compares fully qualified class names of running services; Integer.MAX_VALUE asks for no
     * limit on the list size. On newer Android releases, this system call lists only the caller's
     * own services.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one string into "prefs_login"; commit() writes to disk synchronously on the calling
     * thread before returning.
     */
    public static void SetPreferences(Context con, String key, String value) {
        SharedPreferences prefrences = con.getSharedPreferences("prefs_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Int values share the "prefs_login" file with strings, so one key must always be read with
     * the getter of the type it was written with, or SharedPreferences throws ClassCastException.
     */
    public static void SetPreferencesInteger(Context con, String key, int value) {
        SharedPreferences prefrences = con.getSharedPreferences("prefs_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Uses a separate file, "prefs_firstsilder", so its keys cannot clash with those in
     * "prefs_login".
     */
    public static void SetSinglePreferences(Context con, String key, String value) {
        SharedPreferences prefrences = con.getSharedPreferences("prefs_firstsilder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefrences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getSinglePreferences(Context con, String key) {
        SharedPreferences prefs = con.getSharedPreferences("prefs_firstsilder", Context.MODE_PRIVATE);
        // A missing key gives an empty string, not null.
        String val = prefs.getString(key, "");
        return val;
    }

    public static String getPreferences(Context con, String key) {
        SharedPreferences prefs = con.getSharedPreferences("prefs_login", Context.MODE_PRIVATE);
        // A missing key gives an empty string; callers that parse the value as a number must have
        // stored it first.
        String val = prefs.getString(key, "");
        return val;
    }

    public static int getPreferencesInteger(Context con, String key) {
        SharedPreferences prefs = con.getSharedPreferences("prefs_login", Context.MODE_PRIVATE);
        // A missing key gives 0.
        int val = prefs.getInt(key, 0);
        return val;
    }

    public static void hideKeyboard(Activity _activity) {
        // The keyboard can only be closed through the window token of the focused view; with
        // nothing focused, the method does nothing.
        View view = _activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void insertRowInSelfDefeating(String otheruserid, String userid, boolean isMatched, Activity activity) {

    }

    /**
     * Creates the placeholder chat row for a new match: an empty message with message_id "0",
     * status SENDING, and both time and match_time set to now. checkSeflDefeatingCondition later
     * measures the expiry from that match_time.
     */
    public static void insertChatRowInDb(OtherUserData.Data data, Activity activity) {

        // "self_defeating_time" must already hold a number; a missing key gives "", and
        // Integer.parseInt throws NumberFormatException on it.
        int self_defeating_time = Integer.parseInt(getPreferences(activity, "self_defeating_time"));
        long time = Calendar.getInstance().getTimeInMillis();

        // Copies the global limit under a per-partner key. For example, partner "42" with limit 60
        // gets "self_defeating_time-42" = 60, so this match keeps its own limit if the global
        // value changes later.
        Common.SetPreferencesInteger(activity, "self_defeating_time" + "-" + data.getUserid(), self_defeating_time);


        Gson gson = new Gson();
        // The logged-in user's profile is stored as JSON under "data" and supplies the sender's
        // name and id for the row.
        GsonData.Data gsondata = gson.fromJson(Common.getPreferences(activity, "data"),
                GsonData.Data.class);

        Chat chat = new Chat();
        chat.frnd_user_id = data.getUserid();
        chat.message_id = "0";
        chat.message = "";
        chat.frnd_name = data.getName();
        chat.user_name = gsondata.getName();

        chat.user_id = gsondata.getUserid();
        chat.local_id = 0L;
        chat.readCount = 0;
        chat.isSend = true;
        chat.status = Status.SENDING;
        chat.time = time;
        // Reads back the value written a few lines above, so it equals self_defeating_time.
        chat.self_defeating_time = Common.getPreferencesInteger(activity, "self_defeating_time" + "-" + data.getUserid());
        chat.match_time = time;
        DatabaseHelper databaseHelper = DatabaseHelper.getIntance(activity);
        databaseHelper.insertChat(chat);
    }

    private static long getTimeStamp(String dtdate) {
        // Parses a "yyyy-MM-dd HH:mm:ss" text in the device's default time zone into epoch
        // milliseconds.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(dtdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("Today is " + date.getTime());
        return date.getTime();
    }


    /**
     * Set by getTimeFromMsgTime to the elapsed time, rounded down to its largest whole unit and
     * given in seconds.
     */
    public int remainingTimeForAlarm = 0;
    /**
     * Set from the stored profile in checkSeflDefeatingCondition; onSuccess reads it for tag 132
     * to rebuild the notification id with pairId.
     */
    String userid;

    /**
     * For each chat partner, decides whether the match's time limit has run out. If it has, the
     * chat is removed and an unmatch request is sent; if not, an alarm is armed for the remaining
     * seconds unless one is already armed.
     */
    public void checkSeflDefeatingCondition(Activity activity) {
        Gson gson = new Gson();
        GsonData.Data data = gson.fromJson(Common.getPreferences(activity,
                "data"), GsonData.Data.class);
        userid = data.getUserid();
        // The whole check is skipped only when "usermatchcount" is stored as "0"; a missing key
        // gives "", which is not "0", so the check still runs.
        if (!getPreferences(activity, "usermatchcount").equalsIgnoreCase("0")) {
            DatabaseHelper databaseHelper = DatabaseHelper.getIntance(activity);
            ArrayList<Chat> particularUserDataArrayList = new ArrayList<>();
            // cancelAlarm deletes an expired chat, so the list is read once before the loop
            ArrayList<Chat> chatList = databaseHelper.getChatList();
            for (int i = 0; i < chatList.size(); i++) {
                // The list is reused for each partner, so it is cleared to keep the previous
                // partner's messages out.
                particularUserDataArrayList.clear();
                particularUserDataArrayList.addAll(databaseHelper.getUserMessageList(chatList.get(i).frnd_user_id));
                ArrayList<Chat> receivingChatList = new ArrayList<>();
                ArrayList<Chat> sendingChatList = new ArrayList<>();
                int self_defeating_time = 0;
                String frnd_user_id = "";
                long match_time = 0;
                // After this loop, self_defeating_time, match_time and frnd_user_id hold the
                // values of the last message in the list. An empty list leaves them at 0, 0 and
                // "", and the limit test below then does nothing.
                for (int j = 0; j < particularUserDataArrayList.size(); j++) {
                    self_defeating_time = particularUserDataArrayList.get(j).self_defeating_time;
                    match_time = particularUserDataArrayList.get(j).match_time;
                    frnd_user_id = particularUserDataArrayList.get(j).frnd_user_id;
                    // The split into received and sent messages only feeds the two size logs
                    // below.
                    if (!particularUserDataArrayList.get(j).isSend) {
                        receivingChatList.add(particularUserDataArrayList.get(j));
                    } else {
                        sendingChatList.add(particularUserDataArrayList.get(j));
                    }
                }

                Log.e("RECEIVINGLISTINCOMMON", "" + receivingChatList.size());
                Log.e("SENDINGLISTINCOMMON", "" + sendingChatList.size());

                Log.e("ChatStart", "" + databaseHelper.SelfDefeatingChatStart(frnd_user_id));

                // Only partners for which SelfDefeatingChatStart returns false are timed; when it
                // returns true, the match is left alone.
                if (!databaseHelper.SelfDefeatingChatStart(frnd_user_id)) {
                    Log.e("selfdefeatingCOMMON", self_defeating_time + "");
                    Log.e("match_timeCOMMON", match_time + "");
                    try {
                        // A limit of zero or less means the match never expires here.
                        if (self_defeating_time > 0) {

                            // Formatting and parsing again drops the milliseconds, for example
                            // 10:00:00.750 becomes 10:00:00.000. Both times are cut the same way,
                            // so diff is a whole number of seconds.
                            Date date = new Date(match_time);
                            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateText = df2.format(date);
                            Date CHATDATE = df2.parse(dateText);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                            Date currentTime = new Date();
                            Date todaysDate = df2.parse(df2.format(currentTime));
                            long diff = todaysDate.getTime() - CHATDATE.getTime();//Difference in milisecond

                            long seconds = diff / 1000; //Difference in seconds

                            int elapsed_seconds = (int) seconds;

                            Log.e("remaining_seconds", elapsed_seconds + "");
                            // The limit is in minutes. For example, with a limit of 60 the bound
                            // is 3600 seconds: 3700 elapsed seconds expire the match, while 3000
                            // elapsed seconds lead to an alarm in 600 seconds.
                            if (elapsed_seconds >= (self_defeating_time * 60)) {
                                Log.e("remaining-selfDefeating", (elapsed_seconds > (self_defeating_time * 60)) + "");
                                cancelAlarm(frnd_user_id, Common.getPreferences(activity, "userid"), activity);
                            } else {
                                int alarmTime = ((self_defeating_time * 60) - (elapsed_seconds));
                                // FLAG_NO_CREATE returns null when no matching PendingIntent
                                // exists, so this checks for an armed alarm without creating one.
                                // A match needs the same request code and an equal intent (action
                                // and component); extras are not compared.
                                boolean isWorking = (PendingIntent.getBroadcast(activity, pairId(frnd_user_id, userid), new Intent(activity, AlarmManagerBroadcastReceiver.class).setAction("self_defeating_match_alarm"), PendingIntent.FLAG_NO_CREATE) != null);
                                Log.d("alarmINCOMMON", "alarm is " + (isWorking ? "" : "not") + " working...");
                                // Skipping when an alarm is armed keeps the first scheduled
                                // trigger instead of re-arming it on every check.
                                if (!isWorking) {
                                    startAlarm(frnd_user_id, Common.getPreferences(activity, "userid"), alarmTime, activity);
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * The alarm request code or notification id of a match: the other user's id and this user's id,
     * in that order, kept apart in the text that is hashed, so ids of any length give an int.
     */
    public static int pairId(String otherid, String userid) {
        // For example, pairId("42", "7") hashes "42-7", while the swapped order hashes "7-42", a
        // different text; different pairs can still share a hash value.
        return (otherid + "-" + userid).hashCode();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startAlarm(String frnd_user_id, String userid, int self_defeating_time, Activity activity) {
        Log.e("CommonAlarmStart", self_defeating_time + "");
        Calendar cal = Calendar.getInstance();
        // The trigger is a wall-clock time, now plus the given seconds; RTC_WAKEUP wakes the
        // device at that time. setExact needs API 19, which the TargetApi annotation declares.
        cal.add(Calendar.SECOND, self_defeating_time);

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, AlarmManagerBroadcastReceiver.class);
        intent.setAction("self_defeating_match_alarm");
        intent.putExtra("otherid", frnd_user_id);
        // With flags 0, an existing PendingIntent for the same request code and intent is reused
        // as it is, including its extras. The request code already includes the partner id, so
        // those extras name the same partner.
        PendingIntent pi = PendingIntent.getBroadcast(activity, pairId(frnd_user_id, userid), intent, 0);
        am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    /**
     * Removes a match locally and then remotely. It deletes the partner's chat and notifies
     * DeleteChatBroadCast, cancels the expiry alarm if one is armed, and then sends the unmatch
     * request. The local deletion comes first, so it holds even if the request fails.
     */
    public void cancelAlarm(String frnd_user_id, String user_id, Activity activity) {
        DatabaseHelper databaseHelper = DatabaseHelper.getIntance(activity);
        databaseHelper.deteteChat(frnd_user_id);
        Intent in = new Intent(activity, DeleteChatBroadCast.class);
        in.putExtra("userid", frnd_user_id);
        activity.sendBroadcast(in);
        Intent intent = new Intent(activity, AlarmManagerBroadcastReceiver.class);
        intent.setAction("self_defeating_match_alarm");
        // Checks for an armed alarm without creating a PendingIntent, using the same request code
        // and action as startAlarm.
        boolean alarmRunning = (PendingIntent.getBroadcast(activity, pairId(frnd_user_id, user_id), intent, PendingIntent.FLAG_NO_CREATE) != null);
        if (alarmRunning) {
            // Cancelling on AlarmManager removes the scheduled trigger; pendingIntent.cancel()
            // also drops the PendingIntent, so later FLAG_NO_CREATE checks return null.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, pairId(frnd_user_id, user_id), intent, 0);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        // Exceptions from building or sending the request are caught, so the local deletion above
        // stays in place.
        try {
            serverRequestForDisLIKE(user_id, frnd_user_id, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaced on each request, so it always refers to the latest request sent.
     */
    private RequestedServiceDataModel requestedServiceDataModel;
    Activity activity;

    /**
     * The activity given here is the one every instance method uses for resources, services,
     * dialogs and broadcasts.
     */
    public Common(Activity activity) {
        this.activity = activity;

    }

    /***********
     * Server
     * Request
     * For
     * un-Like
     *****/
    private void serverRequestForDisLIKE(String userid, String otherid, Activity activity) {
        // Passing this as the delegate sends the server reply to onSuccess, where tag 132 picks
        // the unmatch cleanup. The first argument goes out as "userid" and the second as
        // "otherid".
        requestedServiceDataModel = new RequestedServiceDataModel(activity, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        baseRequestData.setTag(132);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", userid);
        requestedServiceDataModel.putQurry("otherid", otherid);
        requestedServiceDataModel.setWebServiceType("UN-MATCHED-USER");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }

    /**
     * Measures the whole seconds since time and picks the largest unit that is not zero. For
     * example, 2h30m elapsed gives minutes 150, hour 2 and day 0: remainingTimeForAlarm becomes
     * 7200, and the result is true when 2 >= self_defeating_time. At 45 minutes, the result is
     * true when 45 >= 60 * self_defeating_time. Under one minute, or when parsing fails, the
     * result is false.
     */
    public boolean getTimeFromMsgTime(long time, long self_defeating_time) {
        Date date = new Date(time);
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateText = df2.format(date);
        Date CHATDATE;

        boolean isTimeFinished = false;
        try {
            CHATDATE = df2.parse(dateText);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentTime = new Date();
            Date todaysDate = df2.parse(df2.format(currentTime));
            long diff = todaysDate.getTime() - CHATDATE.getTime();//Difference in milisecond

            long seconds = diff / 1000; //Difference in seconds
            long minutes = seconds / 60;
            long hour = minutes / 60;
            long day = hour / 24;


            // One full day or more always counts as finished, whatever self_defeating_time is.
            if (day != 0) {
                isTimeFinished = true;
                remainingTimeForAlarm = (int) (86400 * day);
            } else if (hour != 0) {
                remainingTimeForAlarm = (int) (hour * 3600);
                isTimeFinished = hour >= self_defeating_time;
            } else if (minutes != 0) {

                remainingTimeForAlarm = (int) (minutes * 60);
                isTimeFinished = minutes >= (60 * self_defeating_time);

            } else {
                remainingTimeForAlarm = (int) seconds;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isTimeFinished;
    }

    /**
     * "CHAT" and "WINK" show a styled snackbar at the top of the screen. "MATCHED" opens the match
     * dialog, but only when this activity is the top of the foreground task. Any other type shows
     * nothing.
     */
    public void showSanckBar(int margin, String notificationType, String textMessage, String jsonObject) {
        TSnackbar snackbar = null;
        if (notificationType.equalsIgnoreCase("CHAT") || notificationType.equalsIgnoreCase("WINK")) {
            // These three screens anchor the snackbar on R.id.rltop and all others on
            // R.id.toolbar, so the current layout must contain the matching id.
            if ((activity instanceof OtherUserProfileActivty) || (activity instanceof FullSizeImageActivity) || (activity instanceof MapActivity)) {
                snackbar = TSnackbar.make(activity.findViewById(R.id.rltop), textMessage, TSnackbar.LENGTH_LONG);
            } else {
                snackbar = TSnackbar.make(activity.findViewById(R.id.toolbar), textMessage, TSnackbar.LENGTH_LONG);
            }
            snackbar.setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();

            // The cast expects the snackbar view to sit in a FrameLayout; TOP gravity with
            // topMargin pushes it down by margin pixels from the top edge.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView
                    .getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = margin;
            snackbarView.setLayoutParams(params);
            if (notificationType.equalsIgnoreCase("CHAT")) {
                snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.green));
            } else if (notificationType.equalsIgnoreCase("WINK")) {
                snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.orange));
            }
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            // The font is loaded from the assets on every call.
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "roboto_regular.ttf");
            textView.setTypeface(font);
            // setTextSize without a unit uses scaled pixels, so 17 follows the user's font-size
            // setting.
            textView.setTextSize(17);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        } else if (notificationType.equalsIgnoreCase("MATCHED")) {
            try {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                // Compares full class names. For example, package "com.jalvenex.android" plus "."
                // plus a local class name "activities.MapActivity" gives the top activity's name.
                // On newer Android releases, getRunningTasks reports only the caller's own tasks.
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                String topActivityName = cn.getClassName();
                Log.e("packageName", topActivityName);
                Log.e("ACTIVITYNAME", activity.getPackageName());
                Log.e("ACTIVITYNAME", activity.getLocalClassName());
                // A second match dialog is never stacked on one still showing; a malformed JSON
                // payload throws and is caught below.
                if ((dialogView == null || !dialogView.isShowing()) && activity != null && cn.getClassName().equalsIgnoreCase(activity.getPackageName() + "." + activity.getLocalClassName()))
                    showPopupForMacth(new JSONObject(jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows the full-screen match dialog. It clears the notification whose id is
     * "logid", fills in the text and both pictures, wires up the two buttons, and then marks the
     * notification as read on the server.
     */
    private void showPopupForMacth(final JSONObject jsonObject) {
        // The stored limit is in minutes and is turned into a clock time for the bottom text.
        String self_defeating_time = Common.getPreferences(activity, "self_defeating_time");
        dialogView = new Dialog(activity, R.style.CustomDialogTheme);
        dialogView.setContentView(R.layout.match_found_layout);
        Window window = dialogView.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clearing FLAG_DIM_BEHIND stops the screen behind the dialog from being dimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);


        dialogView.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        dialogView.show();

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The notification id is "logid" read as an int. A non-numeric logid throws
            // NumberFormatException, which this catch does not handle, so it leaves the method
            // while the dialog is already showing.
            notificationManager.cancel(Integer.parseInt(jsonObject.getString("logid")));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RegularTextView tv_send_message = (RegularTextView) dialogView.findViewById(R.id.tv_send_message);
        RegularTextView tv_keep_playing = (RegularTextView) dialogView.findViewById(R.id.tv_keep_playing);
        RegularTextView tv_msg = (RegularTextView) dialogView.findViewById(R.id.tv_msg);

        RoundedImageView iv_matches_pic = (RoundedImageView) dialogView.findViewById(R.id.iv_matches_pic);
        RoundedImageView iv_user_pic = (RoundedImageView) dialogView.findViewById(R.id.iv_user_pic);

        RegularTextView bottomtext = (RegularTextView) dialogView.findViewById(R.id.bottomtext);
        // Shows the clock time at which the match disappears, built from the stored limit in
        // minutes.
        String time = getTimeFromSelfDefeatingTime(self_defeating_time);
        bottomtext.setText(activity.getResources().getString(R.string.remember_if_you_both_dont_send_atleast_one_message_by) +
                " " + time + " " + activity.getResources().getString(R.string.this_match_will_disappear));
        Log.e("BOTTOMTEXT", R.string.remember_if_you_both_dont_send_atleast_one_message_by + " " + time + " " + R.string.this_match_will_disappear);

        ImageView view = (ImageView) dialogView.findViewById(R.id.imageView3);
        try {
            Log.e("MSGTEXT", "" + Html.fromHtml(activity.getResources().getString(R.string.you_and) + " <font color=\'#9451F9\'>" + jsonObject.getString("username") + "</font> " +
                    activity.getResources().getString(R.string.like_each_other)));
            String username = jsonObject.getString("username");
            tv_msg.setText(Html.fromHtml(LogotipoConnectionService.context.getResources().getString(R.string.you_and) + " <font color='#9451F9'>" + username + "</font> " +
                    LogotipoConnectionService.context.getResources().getString(R.string.like_each_other)));
            // The text set here replaces the one set just above.
            tv_msg.setText(Html.fromHtml(activity.getResources().getString(R.string.you_and) + " <font color='#9451F9'>" + jsonObject.getString("username") + "</font> " +
                    activity.getResources().getString(R.string.like_each_other)));

            // iv_matches_pic loads the server image for the "userid" field, and iv_user_pic loads
            // the one for "likeid". Any JSON error skips the rest of this block.
            Picasso.with(activity).load(activity.getString(R.string.server_base_url) + "services/ws-userimage.php?user=" + jsonObject.getString("userid"))
                    .into(iv_matches_pic);


            Picasso.with(activity).load(activity.getString(R.string.server_base_url) + "services/ws-userimage.php?user=" + jsonObject.getString("likeid"))
                    .into(iv_user_pic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_keep_playing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field to null lets showSanckBar open the next match dialog.
                dialogView.dismiss();
                dialogView = null;
            }
        });

        // Opens SingleChatActivity with the other user's id and name. If those fields are missing,
        // the activity still starts, just without the extras.
        tv_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                dialogView = null;
                Intent intent = new Intent();
                intent.setClass(activity, SingleChatActivity.class);
                try {
                    intent.putExtra("otheruserid", jsonObject.getString("userid"));
                    intent.putExtra("otherUserName", jsonObject.getString("username"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.startActivity(intent);
            }
        });
        // Runs as soon as the dialog is set up, whatever button is pressed later.
        try {
            serverRequestForReadNotification(jsonObject.getString("logid"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***********
     * Server
     * Request
     * For
     * Add
     * Read
     * notification
     ****/

    public void serverRequestForReadNotification(String logid) {
        // Tag 137 routes the reply to the unread-count branch in onSuccess.
        requestedServiceDataModel = new RequestedServiceDataModel(activity, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        baseRequestData.setTag(137);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("notify_id", logid);
        requestedServiceDataModel.putQurry("is_read", "1");
        requestedServiceDataModel.putQurry("userid", Common.getPreferences(activity, "userid"));

        requestedServiceDataModel.setWebServiceType("READ-NOTIFY");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();

    }

    private String getTimeFromSelfDefeatingTime(String self_defeating_time) {
        // Adds the limit, given in minutes, to now and formats the result in 12-hour form. For
        // example, at 2:15 PM a value of "60" gives "03:15 PM". A non-numeric value throws
        // NumberFormatException.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, Integer.parseInt(self_defeating_time) * 60);
        Date currentTime = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        String formattedDate = dateFormat.format(currentTime).toString();
        System.out.println(formattedDate);
        return formattedDate;
    }

    /**
     * No-network and failure replies are ignored, so a failed request changes nothing locally.
     */
    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {

    }

    @Override
    public void onFailure(String message, String data, BaseRequestData baseRequestData) {

    }

    @Override
    public void onSuccess(String message, String data, BaseRequestData baseRequestData) {
        // The tag set when each request was built decides which cleanup runs.
        switch (baseRequestData.getTag()) {
            case 132:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The partner id comes from the reply, not from the request that was sent.
                    String otherid = jsonObject.getString("other_id");
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Uses the same pairId key as the expiry alarm; the userid field must already
                    // have been set by checkSeflDefeatingCondition.
                    notificationManager.cancel(pairId(otherid, userid));
                    SharedPreferences prefrences = activity.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE);
                    // Drops the stored per-partner counter "count<otherid>" from the
                    // "jalvenex_count" file.
                    prefrences.edit().remove("count" + otherid).commit();
                    DatabaseHelper databaseHelper = DatabaseHelper.getIntance(activity);
                    databaseHelper.deleteSelfDefeatingRow(otherid);
                    databaseHelper.deteteChat(otherid);
                    // Listeners inside the app receive UN_MATCH_USER through the local broadcast;
                    // DeleteChatBroadCast is then addressed directly.
                    Intent intent = new Intent("UN_MATCH_USER");
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra("otheruserid", otherid);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    Intent in = new Intent(activity, DeleteChatBroadCast.class);
                    in.setPackage(activity.getPackageName());
                    in.putExtra("userid", otherid);
                    activity.sendBroadcast(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 137:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        if (jsonObject.has("count")) {
                            int count = jsonObject.getInt("count");
                            DatabaseHelper databaseHelper = DatabaseHelper.getIntance(activity);
                            // Adds the locally stored unread admin notifications to the server
                            // count. For example, a server count of 3 plus two unread local
                            // entries stores and broadcasts 5. The list is fetched again on each
                            // pass, for the size and for the item.
                            for (int i = 0; i < databaseHelper.getAdminNotificationList().size(); i++) {
                                if (!databaseHelper.getAdminNotificationList().get(i).isNotificationRead) {
                                    count = count + 1;
                                }
                            }
                            // Stored under "unread_notification" before the broadcast, so a screen
                            // that reads the preference later sees the same count.
                            Common.SetPreferencesInteger(activity, "unread_notification", count);
                            Intent intent = new Intent("unread_notification_count");
                            intent.setPackage(activity.getPackageName());
                            intent.putExtra("count", count);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

}
