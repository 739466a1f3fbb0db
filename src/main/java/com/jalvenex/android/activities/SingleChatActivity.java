/*
 * Runs the chat screen with one other user. onCreate takes that user's id and name from the
 * intent, loads the stored messages, clears that user's notifications and unread counter,
 * registers local broadcast receivers and requests the other user's profile. Only the profile
 * reply (tag 105) creates the adapter, and only if the two are matched and not blocked, so sending
 * and deleting wait for it. A sent message is stored locally, shown, and handed on as a local
 * broadcast, while incoming messages, delivery updates, deletes and un-matches return through
 * receivers. Server replies reach onSuccess, which branches on the request tag.
 */
package com.jalvenex.android.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.jalvenex.android.R;
import com.jalvenex.android.adapters.SingleChatAdapter;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.connectionService.DeleteChatBroadCast;
import com.jalvenex.android.connectionService.Status;
import com.jalvenex.android.fonts.RegularEditText;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.response.gettersetter.OtherUserData;
import com.jalvenex.android.utils.Common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleChatActivity extends LocationGettingActivity implements ResponseDelegate {

    /**
     * Public static flag set true in onCreate and onResume and false in onPause and onDestroy, so
     * other code can read whether a chat screen is currently in front.
     */
    public static boolean is_running;
    private SingleChatAdapter messageadapter;
    private RequestedServiceDataModel requestedServiceDataModel;
    private GsonData.Data gsondata;
    private AppCompatActivity activity;
    private ArrayList<Chat> chats;
    private DatabaseHelper databaseHelper;
    private String otherUserName;
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The string "0.0" in both coordinates means no location is known yet;
     * serverRequestForGetProfile then swaps in the saved "lat" and "lng" preferences. Nothing else
     * in this class assigns them.
     */
    private String mlat = "0.0";
    private String mlng = "0.0";
    /**
     * Static, so it holds the id set by whichever chat screen ran onCreate last; the receivers
     * compare broadcast extras against it to decide whether an event belongs to this conversation.
     */
    public static String otheruserid;
    /**
     * Filled only by the tag 105 profile reply. The delete dialog and sendMessage read its date
     * and user id, and both are reached only once messageadapter, created in that same reply, is
     * non-null.
     */
    private OtherUserData otheruserdata;

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.imgback)
    ImageView imgback;
    @Bind(R.id.iv_notification)
    ImageView iv_notification;
    @Bind(R.id.middlename)
    TitleNHeadingTextView middlename;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.messageEdiTextView)
    RegularEditText messageEdiTextView;
    @Bind(R.id.ll_sendmsg)
    RegularTextView llSendmsg;
    @Bind(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @Bind(R.id.profileview)
    FloatingActionButton profileview;
    @Bind(R.id.deletechat)
    FloatingActionButton deletechat;
    @Bind(R.id.block)
    FloatingActionButton block;
    @Bind(R.id.report)
    FloatingActionButton report;
    @Bind(R.id.menu_home)
    FloatingActionMenu menuHome;
    @Bind(R.id.shadowView)
    View shadowView;
    @Bind(R.id.ll_no_msg)
    LinearLayout ll_no_msg;
    @Bind(R.id.tv_you_and_name_like_each_other)
    RegularTextView tv_you_and_name_like_each_other;
    @Bind(R.id.tv_name_is_waiting_for_your_msg)
    RegularTextView tv_name_is_waiting_for_your_msg;
    @Bind(R.id.iv_profile_img)
    CircularImageView iv_profile_img;
    @Bind(R.id.tv_notiifcation)
    TextView tv_notiifcation;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Announces an auth event on the app-local broadcast bus, with no extras, before the
        // layout or any receiver of this screen exists.
        Intent intent = new Intent("com.blikoon.rooster.user.auth");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        setContentView(R.layout.singlechat_activty);
        ButterKnife.bind(this);
        this.activity = this;
        // Hands the bound badge view to the parent class's field of the same name so both classes
        // work on the same TextView; this must follow ButterKnife.bind, or null would be handed
        // over.
        super.tv_notiifcation = tv_notiifcation;
        databaseHelper = DatabaseHelper.getIntance(this);
        // Being static, this overwrites any value left by an earlier chat screen.
        otheruserid = getIntent().getStringExtra("otheruserid");
        otherUserName = getIntent().getStringExtra("otherUserName");
        middlename.setText(otherUserName);
        Log.e("IIIII11", otheruserid);
        Log.e("IIIIInn", otherUserName);

        is_running = true;
        Gson gson = new Gson();
        // The logged-in user's data is stored as JSON in the "data" preference; gsondata supplies
        // the own user id and name for every request and message below.
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        // The four receivers are registered here rather than in onResume, so they stay active
        // while the screen is paused and are removed only in onDestroy.
        setUpConnection();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The per-user message notification is posted under the other user's id as its int id, so
        // the id extra must be a decimal integer string or Integer.parseInt throws and onCreate
        // fails.
        notificationManager.cancel(Integer.parseInt(otheruserid));
        SharedPreferences.Editor editor =
                getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE).edit();
        // Drops the stored unread counter for this user, keyed "count" plus the id, e.g. "count42"
        // for id 42; commit writes it synchronously.
        editor.remove("count" + otheruserid).commit();
        // Loaded now but shown only once the profile reply arrives and creates the adapter.
        chats = databaseHelper.getMessageList(otheruserid);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        NotificationManager matchNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The match notification uses an id that Common.pairId derives from both user ids, unlike
        // the message notification cancelled above.
        matchNotificationManager.cancel(Common.pairId(otheruserid, gsondata.getUserid()));

        serverRequestForReadSuperlike(gsondata.getUserid(), otheruserid);
        // Its reply decides whether this screen stays open and builds the adapter from the chats
        // loaded above.
        serverRequestForGetProfile();

        menuHome.setMenuButtonColorNormal(getResources().getColor(R.color.Purple2));
        menuHome.setMenuButtonColorPressed(getResources().getColor(R.color.Purple2));
        menuHome.setMenuButtonColorRipple(getResources().getColor(R.color.Purple2));


        // Opening the menu shows the shadow view and the viewLL overlay, tints toolbar and status
        // bar, and makes the message list unclickable; closing reverses each step, restoring the
        // gradient toolbar and the colorPrimary status bar.
        menuHome.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    shadowView.setVisibility(View.VISIBLE);
                    findViewById(R.id.viewLL).setVisibility(View.VISIBLE);
                    menuHome.setBackgroundColor(getResources().getColor(R.color.fab_background));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.fab_background_toolBar));

                    // Window.setStatusBarColor exists only from API 21, so older devices keep
                    // their status bar color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();

                        //set up a flag before setting the color.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        //now you can set the status bar color by setting statusBarColor property
                        window.setStatusBarColor(getResources().getColor(R.color.fab_background_toolBar));
                    }
                    recyclerView.setClickable(false);

                } else {
                    findViewById(R.id.viewLL).setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                    menuHome.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.purple_gredient));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();

                        //set up a flag before setting the color.
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        //now you can set the status bar color by setting statusBarColor property
                        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                    }
                    recyclerView.setClickable(true);

                }
            }
        });

    }

    /**
     * Builds a tag 137 request that marks one notification id as read; the reply is handled in
     * onSuccess, which recomputes the unread badge.
     */
    private void serverRequsetForReadNotification(String logid) {
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        baseRequestData.setTag(137);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("notify_id", logid);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        // is_read is sent as "1", marking the notification read.
        requestedServiceDataModel.putQurry("is_read", "1");
        requestedServiceDataModel.setWebServiceType("READ-NOTIFY");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }

    /**
     * Builds the tag 105 profile request. It is called from onCreate and again from the un-match
     * receiver, and each reply replaces otheruserdata and the adapter.
     */
    private void serverRequestForGetProfile() {
        // Only when both coordinates are still "0.0" are they reloaded; e.g. "0.0" with "12.5"
        // would be sent as they are. If the preferences also hold "0.0", the next call re-reads
        // them.
        if (mlat.equals("0.0") && mlng.equals("0.0")) {
            mlat = Common.getPreferences(this, "lat");
            mlng = Common.getPreferences(this, "lng");
        }
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-search.php");
        baseRequestData.setTag(105);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("otheruser_id", otheruserid);
        requestedServiceDataModel.putQurry("lat", mlat);
        requestedServiceDataModel.putQurry("lng", mlng);
        requestedServiceDataModel.setWebServiceType("OTHERUSERINFO");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();
    }

    /**
     * Also used by the block, delete and not-allowed paths to leave the screen. The keyboard is
     * hidden before finish, and overridePendingTransition after finish sets the exit slide.
     */
    @Override
    public void onBackPressed() {
        Common.hideKeyboard(this);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        // The block receiver, message, listens for "send" only while the screen is resumed, so
        // block alerts arrive only in the foreground; onPause removes it.
        LocalBroadcastManager.getInstance(activity).registerReceiver((message),
                new IntentFilter("send")
        );
        super.onResume();
        is_running = true;
    }

    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(message);
        super.onPause();
        is_running = false;
    }


    /**
     * Registers mBroadcastReceiver for three message actions, plus separate receivers for
     * un-match, chat deletion and in-app notification events. Each call adds new registrations, so
     * it should run once per instance, matching the single set of unregister calls in onDestroy.
     */
    public void setUpConnection() {
        IntentFilter mUserFilter = new IntentFilter("UN_MATCH_USER");
        LocalBroadcastManager.getInstance(this).registerReceiver(unMatchUserBroadCastReceiver, mUserFilter);
        IntentFilter localfilter = new IntentFilter("com.blikoon.rooster.newmessage");
        localfilter.addAction("com.blikoon.rooster.sendmemessage");
        localfilter.addAction("com.blikoon.rooster.newmessageupdate");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, localfilter);
        IntentFilter intentFilter = new IntentFilter("chatdelete");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteChatBroadcastReceiver, intentFilter);
        IntentFilter intentToDrawFilter = new IntentFilter("new_foreground_notification");
        LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, intentToDrawFilter);
    }


    /**
     * Unregisters every receiver, including message, which onPause already removed. Any exception
     * is printed and not rethrown, so it does not escape onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        is_running = false;
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(message);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unMatchUserBroadCastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteChatBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every click reaches here through the view binder's debounced listeners and is dispatched by
     * view id.
     */
    @OnClick({R.id.deletechat, R.id.imgback, R.id.iv_notification, R.id.block, R.id.ll_sendmsg, R.id.profileview, R.id.report})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deletechat:
                // the kept empty row takes the match time from the profile
                if (messageadapter != null) DeleteChatDialog();
                break;
            case R.id.imgback:
                onBackPressed();
                break;
            // Opens the notification center sliding in from the right, the reverse of the back
            // animation.
            case R.id.iv_notification:
                Intent intent = new Intent();
                intent.setClass(this, NotificationCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;

            case R.id.block:
                BlockUserDialog();
                break;
            case R.id.ll_sendmsg:
                // the match time and the list come with the profile, so nothing is sent before it
                if (!messageEdiTextView.getText().toString().trim().equals("") && messageadapter != null) {
                    if (Common.getConnectivityStatus(this))
                        sendMessage(messageEdiTextView.getText().toString());
                    else
                        Common.showToast(this, getString(R.string.please_check_internet_connection));
                }
                break;
            // Passes the saved "lat" and "lng" preferences, not mlat and mlng, to the profile
            // screen; this screen stays open underneath.
            case R.id.profileview:
                Intent profileIntent = new Intent();
                profileIntent.setClass(this, OtherUserProfileActivty.class);
                profileIntent.putExtra("otheruserid", otheruserid);
                profileIntent.putExtra("lat", Common.getPreferences(this, "lat"));
                profileIntent.putExtra("lng", Common.getPreferences(this, "lng"));
                startActivity(profileIntent);
                break;
            case R.id.report:
                reportDialog();
                break;
        }
    }


    /**
     * Only asks for confirmation; the block request is sent on OK, and local cleanup happens when
     * its tag 114 reply succeeds.
     */
    private void BlockUserDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.are_you_sure_you_want_to_block_this_user));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                serverRequestToBlock();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog ok = builder.create();
        ok.show();
    }

    private void serverRequestToBlock() {
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(114);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("otheruserid", otheruserid);
        // status "1" asks the server to block, and tag 114 routes the reply.
        requestedServiceDataModel.putQurry("status", "1");
        requestedServiceDataModel.setWebServiceType("BLOCK-USER");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();
    }

    // this methode in not in use
    private void MoreDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View convertView = getLayoutInflater().inflate(R.layout.moreoptiondialog, null);
        alertDialog.setView(convertView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Runs from the delete button once the adapter exists. The confirm action replaces this
     * conversation with a single empty placeholder row, or, when only that placeholder is left,
     * leaves the data untouched; either way the screen closes.
     */
    public void DeleteChatDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(R.string.are_you_sure_you_want_to_delete_this_chat);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // check if there is only one message and it is empty, then don't delete this
                if (!(databaseHelper.getMessageList(otheruserid).size() == 1 && databaseHelper.getMessageList(otheruserid).get(0).message.equalsIgnoreCase(""))) {
                    databaseHelper.deteteChat(otheruserid);
                    // The placeholder has an empty message, message_id "0", local_id 0, and time
                    // and match_time both taken from the profile's dtdate, so a row for this user
                    // survives the delete and the profile reply later reads it as no messages.
                    Chat chat = new Chat();
                    chat.frnd_user_id = otheruserid;
                    chat.message_id = "0";
                    chat.message = "";
                    chat.frnd_name = otherUserName;
                    chat.user_name = gsondata.getName();
                    chat.user_id = gsondata.getUserid();
                    chat.local_id = 0;
                    chat.readCount = 0;
                    chat.isSend = true;
                    chat.status = Status.SENDING;
                    chat.time = getTimeStamp(otheruserdata.getData().getDtdate());
                    chat.match_time = getTimeStamp(otheruserdata.getData().getDtdate());
                    // The preference key is "self_defeating_time", a dash and the profile's user
                    // id, e.g. "self_defeating_time-42" for id 42.
                    chat.self_defeating_time = Common.getPreferencesInteger(SingleChatActivity.this, "self_defeating_time" + "-" + otheruserdata.getData().getUserid());
                    databaseHelper.insertChat(chat);
                    ll_no_msg.setVisibility(View.VISIBLE);
                    // An explicit broadcast to the DeleteChatBroadCast receiver class carrying the
                    // other user's id under "userid"; it goes through sendBroadcast, not the local
                    // manager used elsewhere.
                    Intent intent = new Intent(SingleChatActivity.this, DeleteChatBroadCast.class);
                    intent.putExtra("userid", otheruserid);
                    sendBroadcast(intent);
                }
                // Closes the screen whether or not anything was deleted.
                onBackPressed();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog ok = builder.create();
        ok.show();

    }


    /**
     * When the "blockid" extra equals this chat's user id, ignoring case, the blocking alert is
     * shown; a null otheruserid skips the check.
     */
    private BroadcastReceiver message = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String blockid = intent.getStringExtra("blockid");
            if (otheruserid != null && otheruserid.equalsIgnoreCase(blockid)) {
                Alert();
            }
        }
    };

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string as UTC wall-clock time and returns epoch milliseconds,
     * so the result does not depend on the device's zone. The reformatting into the default zone
     * only feeds the logs and does not change the return value.
     */
    private long getTimeStamp(String dtdate) {
        Date date = null;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = formatter.parse(dtdate);

            Log.e("timeZone", "" + TimeZone.getDefault());
            formatter.setTimeZone(TimeZone.getDefault());
            formatter.format(date);
            String strDate = formatter.format(date);
            Log.e("Date", "" + strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("Today is " + date.getTime());
        return date.getTime();


    }


    /**
     * The Chat is inserted before the JSON gets local_id, because that id comes from the insert;
     * the input field is cleared only at the end.
     */
    private void sendMessage(String msg) {
        // Hides the empty-conversation panel as soon as a message is sent.
        ll_no_msg.setVisibility(View.GONE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", gsondata.getUserid());
            jsonObject.put("message", msg);
            jsonObject.put("frnd_userid", otheruserid);
            jsonObject.put("msg_type", "text");
            jsonObject.put("frnd_name", otherUserName);
            jsonObject.put("user_name", gsondata.getName());
            // match_time is the profile's dtdate converted by getTimeStamp, the same value the
            // delete placeholder stores.
            jsonObject.put("match_time", getTimeStamp(otheruserdata.getData().getDtdate()));
            jsonObject.put("self_defeating_time", Common.getPreferencesInteger(this, "self_defeating_time" + "-" + otheruserdata.getData().getUserid()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long time = Calendar.getInstance().getTimeInMillis();
        // Gson fills the Chat fields whose names match these keys; status, time and local_id are
        // set by hand below because the JSON does not carry them.
        Chat chat = new Gson().fromJson(jsonObject.toString(), Chat.class);
        chat.isSend = true;
        chat.status = Status.SENDING;
        // time is the device clock at sending, while match_time comes from the server's profile
        // date.
        chat.time = time;
        long id = databaseHelper.insertChat(chat);
        chat.local_id = id;
        messageadapter.addData(chat);
        // Scrolls to the final position of the list, itemCount minus one.
        recyclerView.smoothScrollToPosition(messageadapter.getItemCount() - 1);
        try {
            // local_id is added to the JSON only now, after the insert produced it, so the
            // outgoing body carries the local row id.
            jsonObject.put("local_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Hands the body and recipient id to whatever listens for this action on the local bus;
        // this screen makes no server call for the message itself.
        Intent intent = new Intent("com.blikoon.rooster.sendmessage");
        intent.putExtra("b_body", jsonObject.toString());
        intent.putExtra("b_to", otheruserid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        messageEdiTextView.setText("");

    }


    /**
     * Registered in setUpConnection for three actions. Every action's JSON body is parsed into a
     * Chat up front, and the action then selects how the list changes.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getStringExtra("b_from");
            String body = intent.getStringExtra("b_body");
            Chat chat = new Gson().fromJson(body, Chat.class);
            switch (action) {
                case "com.blikoon.rooster.newmessage":
                    ll_no_msg.setVisibility(View.GONE);
                    // asReceived turns the parsed body into an incoming message; local_id comes
                    // from the extra, or -1 if absent.
                    Chat received = chat.asReceived();
                    received.local_id = intent.getLongExtra("local_id", -1);
                    // Only messages from this conversation's user are shown, and only once the
                    // profile reply has created the adapter; they are then marked read in the
                    // database, both this row and all rows from that user.
                    if (received.frnd_user_id.equals(otheruserid) && messageadapter != null) {
                        messageadapter.addData(received);
                        if (messageadapter.getItemCount() > 0) {
                            recyclerView.smoothScrollToPosition(messageadapter.getItemCount() - 1);
                        }
                        received.isRead = true;
                        databaseHelper.updateReadStatus(received);
                        databaseHelper.updateReadStatusFromUser(databaseHelper.getWritableDatabase(), received.frnd_user_id);
                    }
                    break;
                // Delivery confirmation: the sent item is found with indexOf, which relies on
                // Chat.equals, marked SEND with the current time, and then the list is reloaded
                // from the database.
                case "com.blikoon.rooster.sendmemessage":
                    if (messageadapter == null) break;
                    ArrayList<Chat> chats = messageadapter.getList();
                    int index = chats.indexOf(chat);
                    if (index > -1) {
                        chats.get(index).status = Status.SEND;
                        chats.get(index).time = (Calendar.getInstance().getTimeInMillis());
                    }
                    messageadapter.setData(databaseHelper.getMessageList(otheruserid));
                    if (messageadapter.getItemCount() > 0) {
                        recyclerView.smoothScrollToPosition(messageadapter.getItemCount() - 1);
                    }
                    break;
                // An update reloads the full list from the database and scrolls to the end; the
                // empty panel is hidden even when the adapter is not ready.
                case "com.blikoon.rooster.newmessageupdate":
                    ll_no_msg.setVisibility(View.GONE);
                    if (messageadapter == null) break;
                    messageadapter.setData(databaseHelper.getMessageList(otheruserid));
                    if (messageadapter.getItemCount() > 0) {
                        recyclerView.smoothScrollToPosition(messageadapter.getItemCount() - 1);
                    }
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * Registered for "UN_MATCH_USER". When the extra names this conversation's user, ignoring
     * case, the profile is requested again; if that reply no longer shows a match, a toast appears
     * and the screen closes.
     */
    private BroadcastReceiver unMatchUserBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getStringExtra("otheruserid").equalsIgnoreCase("") && otheruserid.equalsIgnoreCase(intent.getStringExtra("otheruserid"))) {
                otheruserid = intent.getStringExtra("otheruserid");
                serverRequestForGetProfile();
            }
        }
    };

    /**
     * Left empty: a missing network produces no message or action here.
     */
    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {

    }

    /**
     * Dispatches on the tag each request set: 105 profile, 114 block, 137 and 139 notification
     * counts, 120 report. Any other tag is ignored.
     */
    @Override
    public void onSuccess(String message, String response, BaseRequestData baseRequestData) {
        switch (baseRequestData.getTag()) {
            case 105: {
                Gson gson = new Gson();
                // The whole reply is parsed into otheruserdata before any check, so later reads of
                // its date and id see this reply.
                otheruserdata = gson.fromJson(response, OtherUserData.class);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.v("datasss", response);
                    // Staying requires both: is_blocked must be the string "0" and is_matched the
                    // number 1; otherwise a toast is shown and the screen closes.
                    if (otheruserdata.getData().getIs_blocked().equals("0")) {
                        if (otheruserdata.getData().getIs_matched() == 1) {
                            // A new adapter is created on every profile reply, replacing any
                            // earlier one and its items.
                            messageadapter = new SingleChatAdapter(this, gsondata.getUserid());
                            recyclerView.setAdapter(messageadapter);
                            // A first row with an empty message is the placeholder a delete
                            // leaves, so the list is emptied. Example: chats holding only that row
                            // ends up empty, and the panel below shows the other user's photo and
                            // name instead of messages.
                            if (chats.size() > 0) {
                                if (!chats.get(0).message.equalsIgnoreCase("")) {
                                    messageadapter.setData(chats);
                                } else {
                                    chats.clear();
                                    messageadapter.setData(chats);
                                }
                            }

                            if (chats.size() > 0) {
                                ll_no_msg.setVisibility(View.GONE);
                            } else {
                                // showing the user image on center
                                Picasso.with(this).load(getString(R.string.server_base_url) + "services/ws-userimage.php?user=" + otheruserid).into(iv_profile_img);
                                tv_you_and_name_like_each_other.setText(getString(R.string.you_and) + " " + otheruserdata.getData().getName() + " " + getString(R.string.like_each_other));
                                tv_name_is_waiting_for_your_msg.setText(otheruserdata.getData().getName() + getString(R.string.is_waiting_for_your_msg));
                                ll_no_msg.setVisibility(View.VISIBLE);
                            }
                            if (messageadapter.getItemCount() > 0) {
                                // Jumps without animation to the last item when the list first
                                // appears.
                                recyclerView.scrollToPosition(messageadapter.getItemCount() - 1);
                            }
                        } else {
                            Common.showToast(this, getString(R.string.oops_you_are_not_allowed_to_do_that));
                            onBackPressed();
                        }
                    } else {
                        Common.showToast(this, getString(R.string.oops_you_are_not_allowed_to_do_that));
                        onBackPressed();
                    }
                } catch (Exception e) {
                    // Any exception in this branch, such as a null profile field, is only printed;
                    // no toast is shown and the screen stays open.
                    e.printStackTrace();
                }
                break;
            }
            // Block confirmed: shows the server's message, clears the match notification and
            // unread counter, deletes this user's self-defeating row and chat, notifies
            // DeleteChatBroadCast and leaves.
            case 114: {
                {
                    Common.showToast(this, message);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(Common.pairId(otheruserid, gsondata.getUserid()));
                    SharedPreferences.Editor editor =
                            getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE).edit();
                    editor.remove("count" + otheruserid).commit();
                    DatabaseHelper databaseHelper = DatabaseHelper.getIntance(this);
                    databaseHelper.deleteSelfDefeatingRow(otheruserid);
                    databaseHelper.deteteChat(otheruserid);
                    Intent intent = new Intent(this, DeleteChatBroadCast.class);
                    intent.putExtra("userid", otheruserid);
                    sendBroadcast(intent);
                    onBackPressed();
                }
                break;
            }

            // The badge total is the server's count plus the unread admin notifications held
            // locally; e.g. count 3 with two unread admin entries gives 5. It is saved, toggles
            // the badge, and is broadcast as "unread_notification_count". Without a "count" key
            // nothing changes.
            case 137: {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        if (jsonObject.has("count")) {
                            int totalNotification = jsonObject.getInt("count");
                            DatabaseHelper databaseHelper = DatabaseHelper.getIntance(this);
                            for (int i = 0; i < databaseHelper.getAdminNotificationList().size(); i++) {
                                if (!databaseHelper.getAdminNotificationList().get(i).isNotificationRead) {
                                    totalNotification = totalNotification + 1;
                                }
                            }
                            Common.SetPreferencesInteger(this, "unread_notification", totalNotification);
                            if (totalNotification == 0) {
                                tv_notiifcation.setVisibility(View.GONE);
                            } else {
                                tv_notiifcation.setVisibility(View.VISIBLE);
                            }
                            Intent intent = new Intent("unread_notification_count");
                            intent.setPackage(activity.getPackageName());
                            intent.putExtra("count", totalNotification);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Computes the same total as tag 137 but leaves the badge view alone, storing it
            // through the application context.
            case 139: {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        if (jsonObject.has("count")) {
                            int totalNotification = jsonObject.getInt("count");
                            DatabaseHelper databaseHelper = DatabaseHelper.getIntance(getApplicationContext());
                            for (int i = 0; i < databaseHelper.getAdminNotificationList().size(); i++) {
                                if (!databaseHelper.getAdminNotificationList().get(i).isNotificationRead) {
                                    totalNotification = totalNotification + 1;
                                }
                            }
                            Common.SetPreferencesInteger(getApplicationContext(), "unread_notification", totalNotification);

                            Intent intent = new Intent("unread_notification_count");
                            intent.setPackage(getApplicationContext().getPackageName());
                            intent.putExtra("count", totalNotification);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            // The report reply only shows the server's message.
            case 120: {
                Common.showToast(this, message);
                break;
            }
        }
    }

    /**
     * Every failed request, whatever its tag, just shows the message; nothing is retried and the
     * screen stays open.
     */
    @Override
    public void onFailure(String message, String response, BaseRequestData baseRequestData) {
        Common.showToast(this, message);
    }

    /**
     * Builds the report dialog from a custom layout; it cannot be dismissed by back or outside
     * taps, only by its buttons. Its views are looked up after show, since the dialog's content is
     * created then.
     */
    private void reportDialog() {
        final AlertDialog alertDialog;
        View convertView = LayoutInflater.from(this).inflate(R.layout.report_layout, null);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(convertView);
        alertDialog.setCancelable(false);
        alertDialog.show();
        final RegularEditText et = (RegularEditText) alertDialog.findViewById(R.id.report_user_comment_edit_text);

        alertDialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The dialog closes before the check, so empty text shows a toast and the user
                // must reopen it. The text is not trimmed, so spaces alone are sent.
                if (!et.getText().toString().equals("")) {
                    Common.hideKeyboard(SingleChatActivity.this);
                    ServerRequestReportUser(et.getText().toString());
                } else
                    Common.showToast(SingleChatActivity.this, getString(R.string.please_enter_report_text));
            }
        });

        alertDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


    }

    /**
     * Shows an in-app banner for a foreground notification. The offset is the fixed 57 plus the
     * status bar height read from the system dimen; e.g. a 63 px status bar gives 120. If the
     * dimen is absent, getIdentifier returns 0 and only 57 is used.
     */
    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int temheight = 57;
            Log.e("height", "" + temheight);
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            int status_bar_height = 0;
            if (resourceId > 0) {
                status_bar_height = resources.getDimensionPixelSize(resourceId);
            }
            Log.e("status_bar_height", "" + status_bar_height);
            temheight = temheight + status_bar_height;
            Common common = new Common(SingleChatActivity.this);
            // The badge is made visible for every notification type, before branching.
            SingleChatActivity.this.findViewById(R.id.tv_notiifcation).setVisibility(View.VISIBLE);
            // notification_type picks the text, compared ignoring case: CHAT uses the data as a
            // name, WINK parses it as JSON, MATCHED has no text, and any other type gets a generic
            // string.
            if (intent.getStringExtra("notification_type").equalsIgnoreCase("CHAT")) {
                String user_name = intent.getStringExtra("notification_data");
                String textMessage = user_name.toUpperCase() + " " + getString(R.string.send_you_a_message);
                common.showSanckBar(temheight, intent.getStringExtra("notification_type"), textMessage, intent.getStringExtra("notification_data"));
            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("WINK")) {
                try {
                    JSONObject data = new JSONObject(intent.getStringExtra("notification_data"));
                    String user_name = data.getString("likeusername");
                    String textMessage = user_name.toUpperCase() + " " + getString(R.string.have_sent_you_a_wink);
                    // A wink banner appears only when is_matched is "0"; a JSON error drops the
                    // banner silently.
                    if (data.getString("is_matched").equalsIgnoreCase("0")) {
                        common.showSanckBar(temheight, intent.getStringExtra("notification_type"), textMessage, intent.getStringExtra("notification_data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("MATCHED")) {
                String textMessage = "";
                common.showSanckBar(temheight, intent.getStringExtra("notification_type"), textMessage, intent.getStringExtra("notification_data"));
            } else {
                String textMessage = getString(R.string.jalvenex_notification);
                common.showSanckBar(temheight, intent.getStringExtra("notification_type"), textMessage, intent.getStringExtra("notification_data"));
            }
        }
    };

    /**
     * Registered for "chatdelete"; when the deleted chat's userid matches this one, ignoring case,
     * it closes this screen without the back animation.
     */
    private BroadcastReceiver deleteChatBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("userid").equalsIgnoreCase(otheruserid))
                finish();
        }
    };

    /**
     * Sends the report text with tag 120 and service type 2, the only request here that does not
     * use type 1.
     */
    private void ServerRequestReportUser(String reportText) {
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-setting.php");
        baseRequestData.setTag(120);
        baseRequestData.setServiceType(2);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("otherid", otheruserid);
        requestedServiceDataModel.putQurry("text", reportText);
        requestedServiceDataModel.setWebServiceType("REPORTUSER");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();
    }

    /**
     * Shown when a "send" broadcast names this user as blocked. OK starts the navigation activity
     * with NEW_TASK and CLEAR_TASK, which removes every activity in the task, this one included;
     * back can still dismiss the dialog without leaving.
     */
    private void Alert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.oops));
        alertDialog.setMessage(getString(R.string.some_has_reported));
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CommnNavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        alertDialog.create().show();
    }
}
