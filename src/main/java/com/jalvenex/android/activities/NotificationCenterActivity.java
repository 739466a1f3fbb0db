/*
 * Shows the signed-in user's notifications by merging paged server results with admin broadcast
 * messages kept in the local database, and keeps match, wink and other counts above the list.
 * onCreate reads the admin rows and requests page 1. Replies come back through onSuccess or
 * onFailure, keyed by request tag. setNotificationAdapter then picks between the list view and the
 * empty view, merges and sorts the rows, and builds the adapter or updates it. notificationList,
 * pageNo and adminMsgList are shared state. Refresh, the broadcast receiver and a completed delete
 * all reset them the same way: page 1, a null list, and the admin rows read again before the
 * request goes out.
 */
package com.jalvenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalvenex.android.R;
import com.jalvenex.android.adapters.NewNotificationAdapter;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.fonts.BoldTextView;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.Data;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.response.gettersetter.Notifaicaitondata;
import com.jalvenex.android.response.gettersetter.NotificationList;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.EndlessRecyclerViewScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/* notification center activity */

public class NotificationCenterActivity extends LocationGettingActivity implements ResponseDelegate, NewNotificationAdapter.getClickCallback,
        SwipeRefreshLayout.OnRefreshListener {

    private ImageView iv_back;
    private TitleNHeadingTextView tv_Title;
    /**
     * Holds this activity. Each new adapter gets it so that row selection calls back into
     * getclick.
     */
    private NewNotificationAdapter.getClickCallback getClickCallback;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * User data parsed from the "data" preference. Its user id goes into every server request and
     * every local admin delete.
     */
    private GsonData.Data gsondata;
    @Bind(R.id.tv_match_count)
    BoldTextView tvMatchCount;
    @Bind(R.id.tv_winks_count)
    BoldTextView tvWinksCount;
    @Bind(R.id.tv_other_count)
    BoldTextView tvOtherCount;
    @Bind(R.id.ll_notification_count)
    LinearLayout llNotificationCount;
    @Bind(R.id.view_top)
    View viewTop;
    @Bind(R.id.rv_notificaiton)
    RecyclerView rvNotificaiton;
    @Bind(R.id.iv_no_notification)
    ImageView ivNoNotification;
    @Bind(R.id.rl_no_notification)
    RelativeLayout rlNoNotification;
    /*request and response class*/
    private RequestedServiceDataModel requestedServiceDataModel;
    /**
     * Built in showNotificationList on the first show. The append path calls setData on it, so it
     * must already exist whenever isAlreadyAdapterSet is true.
     */
    private NewNotificationAdapter notificationAdapter;
    /**
     * Page number sent as "pageno". onLoadMore raises it and every full reload sets it back to 1.
     */
    int pageNo = 1;
    /**
     * Server rows plus merged admin rows. null means nothing is loaded, so the next tag-135 reply
     * replaces the list instead of being appended to it.
     */
    private NotificationList notificationList;
    private DatabaseHelper databaseHelper;
    /**
     * Admin broadcast messages from the database. It is read again before each full reload, so the
     * counts and merged rows match what is stored.
     */
    private ArrayList<Chat> adminMsgList;
    /**
     * Delete button in the toolbar. It stays hidden until getclick finds a selected row.
     */
    private ImageView iv_bin;

    /**
     * Registered in onCreate and unregistered in onDestroy. Each foreground broadcast shows an
     * in-app snackbar, reloads admin messages from the database and clears the loaded list, so
     * that the next server reply replaces the list instead of appending to it. pageNo goes back
     * to 1, so the reload starts from the first page.
     */
    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The snackbar's top offset is the toolbar height plus the status bar height. For
            // example, a 112 px toolbar and a 48 px status bar give top = 160.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            int actionBarHeight = toolbar.getHeight();
            Log.e("height", "" + actionBarHeight);
            int result = 0;
            // getIdentifier returns 0 when the resource is not found, and then result stays 0, so
            // only the toolbar height is used.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }

            Log.e("status_bar_height", "" + result);

            final int top = actionBarHeight + result;

            Common common = new Common(NotificationCenterActivity.this);
            if (intent.getStringExtra("notification_type")
                    .equalsIgnoreCase("CHAT")) {
                String textMessage = "";
                // For CHAT, notification_data is used directly as the sender's name.
                String user_name = intent.getStringExtra("notification_data");
                textMessage = user_name.toUpperCase() + " " + getString(R.string.send_you_a_message);
                common.showSanckBar(top, intent.getStringExtra("notification_type"),
                        textMessage, intent.getStringExtra("notification_data"));
            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("WINK")) {
                try {
                    String textMessage = "";
                    // For WINK, notification_data is JSON. The snackbar shows only when is_matched
                    // is "0". A parse error is printed and skips the snackbar, but the list reload
                    // below still runs.
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("notification_data"));
                    String user_name = jsonObject.getString("likeusername");
                    textMessage = user_name.toUpperCase() + " " + getString(R.string.have_sent_you_a_wink);

                    if (jsonObject.getString("is_matched").equalsIgnoreCase("0")) {

                        common.showSanckBar(top, intent.getStringExtra("notification_type"),
                                textMessage, intent.getStringExtra("notification_data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("MATCHED")) {
                // MATCHED passes an empty message text and leaves the display to showSanckBar and
                // the raw data.
                String textMessage = "";

                common.showSanckBar(top, intent.getStringExtra("notification_type"),
                        textMessage, intent.getStringExtra("notification_data"));
            } else {
                String textMessage = "";

                // Any other type shows the generic notification string.
                textMessage = getString(R.string.jalvenex_notification);
                common.showSanckBar(top, intent.getStringExtra("notification_type"),
                        textMessage, intent.getStringExtra("notification_data"));
            }

            // Whichever branch ran, the admin rows are read again before the reset, because
            // setNotificationAdapter reads adminMsgList when the reply arrives.
            databaseHelper = DatabaseHelper.getIntance(NotificationCenterActivity.this);
            adminMsgList = databaseHelper.getAdminNotificationList();

            pageNo = 1;
            notificationList = null;
            serverRequestForGetNotification();
        }
    };

    /**
     * Builds six fixed entries, each with a drawable, a text and a color resource.
     */
    private ArrayList<Notifaicaitondata> data() {
        ArrayList<Notifaicaitondata> arrayList = new ArrayList<Notifaicaitondata>();
        arrayList.add(new Notifaicaitondata(R.drawable.user_yellow,
                "Alex Winked at You", R.color.orange));
        arrayList.add(new Notifaicaitondata(R.drawable.user_purple,
                "Sam Matched with You", R.color.darkPurple));
        arrayList.add(new Notifaicaitondata(R.drawable.winkey_green,
                "Jalvenex Notification", R.color.greenlight));
        arrayList.add(new Notifaicaitondata(R.drawable.user_yellow,
                "Alex Winked at You", R.color.colorgrey));
        arrayList.add(new Notifaicaitondata(R.drawable.user_yellow,
                "Alex Winked at You", R.color.colorgrey));
        arrayList.add(new Notifaicaitondata(R.drawable.winkey_green,
                "Jalvenex Notification", R.color.colorgrey));


        return arrayList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_center_activity);
        // Must follow setContentView, because binding looks up the views in the content view that
        // was just set.
        ButterKnife.bind(this);


        getClickCallback = this;

        tv_Title = (TitleNHeadingTextView) findViewById(R.id.title);

        iv_back = (ImageView) findViewById(R.id.imgback);
        iv_back.setImageResource(R.drawable.back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                onBackPressed();
            }
        });

        tv_Title.setText(R.string.notification_center);
        iv_bin = (ImageView) findViewById(R.id.bin);
        iv_bin.setVisibility(View.GONE);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvNotificaiton.setLayoutManager(mLayoutManager);
        final Gson gson = new Gson();
        // Assumes the "data" preference holds the user JSON, since gsondata.getUserid() is read by
        // every request below.
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);

        databaseHelper = DatabaseHelper.getIntance(this);

        // When the activity is opened from a notification tap, that admin message is marked read
        // before the admin list is loaded, so its row shows as read.
        if (getIntent().hasExtra("fromnotification")) {
            String logid = getIntent().getStringExtra("logid");
            if (!logid.equalsIgnoreCase("")) {

                databaseHelper.updateAdminNotificationReadStatus(logid);
            }
        }

        // adminMsgList has to be filled before the request goes out, because the reply handler
        // merges it and counts it.
        adminMsgList = databaseHelper.getAdminNotificationList();
        serverRequestForGetNotification();

        // The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter(
                "new_foreground_notification"));

        swipeRefreshLayout.setOnRefreshListener(this);

        iv_bin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected rows are split by type into two comma-joined id lists. For example,
                // selected rows 7 (BROADCAST), 12 and 15 build ",7" and ",12,15". After the
                // leading commas are removed below, these become "7" and "12,15".
                String deletedId = "";
                String adminMsgDeletedId = "";
                for (int i = 0; i < notificationList.getData().size(); i++) {

                    if (notificationList.getData().get(i).isIs_selected()) {

                        if (notificationList.getData().get(i).getType().equalsIgnoreCase("BROADCAST")) {
                            adminMsgDeletedId = adminMsgDeletedId + "," + notificationList.getData().get(i).getLogId();
                        } else {
                            deletedId = deletedId + "," + notificationList.getData().get(i).getLogId();
                        }
                    }
                }

                if (deletedId.startsWith(",")) {
                    deletedId = deletedId.substring(1, deletedId.length());
                }

                if (adminMsgDeletedId.startsWith(",")) {
                    adminMsgDeletedId = adminMsgDeletedId.substring(1, adminMsgDeletedId.length());
                }

                /*delete broadcast msg from db*/
                databaseHelper.deleteAdminMsgList(adminMsgDeletedId, gsondata.getUserid());

                // When server rows were selected, the reload waits for the tag-136 reply. When
                // only admin rows were selected, it reloads straight away.
                if (!deletedId.equalsIgnoreCase("")) {
                    serverRequestForDeleteNotification(deletedId);
                } else {
                    /*if no other notifications are selected in list*/
                    adminMsgList = databaseHelper.getAdminNotificationList();
                    if (iv_bin != null) {
                        iv_bin.setVisibility(View.GONE);
                    }
                    pageNo = 1;
                    notificationList = null;
                    serverRequestForGetNotification();
                }
            }
        });

        // page is the scroll listener's count of loaded pages. A request goes out only while
        // totalpage is larger: with totalpage "3", page 2 requests pageNo 3 and page 3 requests
        // nothing. totalpage "0" or none (a list of admin rows only) turns paging off, and a
        // non-numeric totalpage throws in parseInt.
        rvNotificaiton.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (notificationList != null && notificationList.getTotalpage() != null
                        && !notificationList.getTotalpage().equalsIgnoreCase("0")) {
                    if (Integer.parseInt(notificationList.getTotalpage()) > page) {
                        pageNo = page + 1;
                        iv_bin.setVisibility(View.GONE);
                        serverRequestForGetNotification();
                    }
                }
            }
        });

    }

    /*readnotification*/
    private void serverRequestForReadNotification(String logid) {
        // Each request method makes a new RequestedServiceDataModel with this activity as the
        // response delegate. The tag set here is what onSuccess switches on, and onSuccess has no
        // case for tag 137.
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        baseRequestData.setTag(137);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("notify_id", logid);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("is_read", "1");
        requestedServiceDataModel.setWebServiceType("READ-NOTIFY");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }

    /*deleteNotification*/
    private void serverRequestForDeleteNotification(String deletedId) {
        // array_logid carries the comma-joined server ids built in the delete click, such as
        // "12,15".
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        baseRequestData.setTag(136);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("array_logid", "" + deletedId);
        requestedServiceDataModel.setWebServiceType("DELETE-NOTIFICATION");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeRequestNotCancleProgressbar();
    }

    /*getNotification*/
    private void serverRequestForGetNotification() {
        // Fetches the page in pageNo. Whether the reply replaces the list or is appended to it
        // depends on whether notificationList is null when it arrives.
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        baseRequestData.setTag(135);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("pageno", "" + pageNo);
        requestedServiceDataModel.setWebServiceType("mynotification");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeRequestNotCancleProgressbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so broadcasts stop reaching this activity once
        // it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {

    }

    @Override
    public void onSuccess(String message, String json, BaseRequestData baseRequestData) {

        // Replies are routed by the tag of the request that produced them. Other tags fall through
        // and are ignored.
        switch (baseRequestData.getTag()) {
            case 135:

                try {
                    // Stops the pull-to-refresh spinner on every page reply, not only on replies
                    // to a swipe.
                    swipeRefreshLayout.setRefreshing(false);
                    // A null list means a fresh load: the parsed reply becomes the list and a new
                    // adapter is built.
                    if (notificationList == null) {
                        notificationList = new Gson().fromJson(json, NotificationList.class);
                        setNotificationAdapter(false);

                    } else {
                        NotificationList notificationListLocal = new Gson().fromJson(json, NotificationList.class);
                        // A later page is appended only when its status is "true". Otherwise it is
                        // dropped and the loaded rows stay. Any parse or null error lands in the
                        // catch and leaves the list as it was.
                        if (notificationListLocal.getStatus().equalsIgnoreCase("true")) {
                            notificationList.getData().addAll(notificationListLocal.getData());
                            setNotificationAdapter(true);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 136:
                try {
                    JSONObject jsonObjct = new JSONObject(json);
                    // On a successful delete, the list is reset and page 1 is loaded again with
                    // fresh admin rows, so deleted rows disappear and the counts are recomputed.
                    if (jsonObjct.getString("status").equalsIgnoreCase("true")) {

                        if (iv_bin != null) {
                            iv_bin.setVisibility(View.GONE);
                        }
                        pageNo = 1;
                        notificationList = null;

                        adminMsgList = databaseHelper.getAdminNotificationList();
                        serverRequestForGetNotification();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Chooses between the list view and the empty view. It merges admin rows into notificationList
     * when needed and fills the three counters. With isAlreadyAdapterSet true the existing adapter
     * is reused, otherwise a new one is built.
     */
    private void setNotificationAdapter(boolean isAlreadyAdapterSet) {

        if (notificationList != null) {

            viewTop.setVisibility(View.VISIBLE);
            rvNotificaiton.setVisibility(View.VISIBLE);
            rlNoNotification.setVisibility(View.GONE);

            // The server reported "false" but admin rows exist: the match and wink counters show
            // 0, and only the merged admin rows, plus any rows the reply carried, are listed.
            if (notificationList.getStatus().equalsIgnoreCase("false") && adminMsgList.size() > 0) {
                tvMatchCount.setText("0");
                tvWinksCount.setText("0");
                tvOtherCount.setText("" + adminMsgList.size());

                swipeRefreshLayout.setVisibility(View.VISIBLE);
                setNotificationList();

                // Timestamps are compared as strings, and reverse puts the greatest first. For
                // example, ["1600","1500"] sorts to ["1500","1600"] and is then shown as 1600
                // before 1500.
                Collections.sort(notificationList.data, new Comparator<Data>() {
                    @Override
                    public int compare(Data lhs, Data rhs) {
                        return lhs.getTimeStamp().compareTo(rhs.getTimeStamp());
                    }
                });
                Collections.reverse(notificationList.data);

                showNotificationList(isAlreadyAdapterSet);

            } else if (notificationList.getStatus().equalsIgnoreCase("true")) {

                // The server supplies the match and wink totals. Other shows the local admin
                // count.
                tvMatchCount.setText(notificationList.getTotalMatched().toString());
                tvWinksCount.setText(notificationList.getTotalJalvenex().toString());
                if (adminMsgList.size() > 0) {
                    tvOtherCount.setText("" + adminMsgList.size());

                    // An appended page joins a list that already holds the admin rows.
                    if (!isAlreadyAdapterSet) {
                        setNotificationList();
                    }

                    // On an appended page, the whole list, old rows and new, is sorted again
                    // before it goes to the adapter.
                    Collections.sort(notificationList.data, new Comparator<Data>() {
                        @Override
                        public int compare(Data lhs, Data rhs) {
                            return lhs.getTimeStamp().compareTo(rhs.getTimeStamp());
                        }
                    });
                    Collections.reverse(notificationList.data);

                    showNotificationList(isAlreadyAdapterSet);

                } else {
                    // Without admin messages the server list is shown in the order received. An
                    // appended page keeps the current adapter, and with it the scroll position.
                    tvOtherCount.setText("0");
                    showNotificationList(isAlreadyAdapterSet);

                }
                swipeRefreshLayout.setVisibility(View.VISIBLE);

            } else if (notificationList.getStatus().equalsIgnoreCase("false") && adminMsgList.size() == 0) {

                swipeRefreshLayout.setVisibility(View.VISIBLE);
                viewTop.setVisibility(View.GONE);
                rvNotificaiton.setVisibility(View.GONE);
                rlNoNotification.setVisibility(View.VISIBLE);
                tvMatchCount.setText("0");
                tvWinksCount.setText("0");
                tvOtherCount.setText("0");
            }
        } else {

            // A null list here means onFailure parsed nothing. Any admin rows are shown by
            // themselves.
            tvMatchCount.setText("0");
            tvWinksCount.setText("0");
            if (adminMsgList.size() > 0) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                viewTop.setVisibility(View.VISIBLE);
                rvNotificaiton.setVisibility(View.VISIBLE);
                rlNoNotification.setVisibility(View.GONE);
                tvOtherCount.setText("" + adminMsgList.size());
                // setNotificationList creates notificationList in this case, and the sort below
                // depends on that.
                setNotificationList();

                Collections.sort(notificationList.data, new Comparator<Data>() {
                    @Override
                    public int compare(Data lhs, Data rhs) {
                        return lhs.getTimeStamp().compareTo(rhs.getTimeStamp());
                    }
                });

                Collections.reverse(notificationList.data);
                showNotificationList(isAlreadyAdapterSet);
            } else {
                tvOtherCount.setText("0");
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                viewTop.setVisibility(View.GONE);
                rvNotificaiton.setVisibility(View.GONE);
                rlNoNotification.setVisibility(View.VISIBLE);
                tvMatchCount.setText("0");
                tvWinksCount.setText("0");
                tvOtherCount.setText("0");
            }
        }

    }

    /** Shows notificationList: a reused adapter takes the new data through setData, else a new one is built. */
    private void showNotificationList(boolean isAlreadyAdapterSet) {
        if (isAlreadyAdapterSet) {
            notificationAdapter.setData(notificationList.getData());
        } else {
            notificationAdapter = new NewNotificationAdapter(this, notificationList.getData(), getClickCallback);
            rvNotificaiton.setAdapter(notificationAdapter);
            rvNotificaiton.setHasFixedSize(false);
        }
    }

    /* converts locally stored admin broadcast messages into notification entries */
    private void setNotificationList() {

        // Each stored Chat becomes a Data row of type BROADCAST, which is the type the delete
        // click uses to send ids to the local database. The read flag maps to "1" or "0", and the
        // timestamp is the stored millisecond time as a string.
        ArrayList<Data> local_notificationList = new ArrayList<Data>();

        for (int i = 0; i < adminMsgList.size(); i++) {
            Data data = new Data();
            data.setType("BROADCAST");
            data.setDescription(adminMsgList.get(i).msg_description);
            data.setText(adminMsgList.get(i).message);
            data.setLogId(adminMsgList.get(i).message_id);

            if (adminMsgList.get(i).isNotificationRead) {
                data.setReadStatus("1");
            } else {
                data.setReadStatus("0");
            }
            data.setTimeText(getTimeText(adminMsgList.get(i).time));
            data.setNotifyTo(adminMsgList.get(i).user_id);
            data.setTimeStamp("" + adminMsgList.get(i).time);
            local_notificationList.add(data);

        }

        // Rows are appended to a loaded list. When no list is loaded, a new NotificationList
        // holding only these rows is created.
        if (notificationList != null) {
            notificationList.getData().addAll(local_notificationList);
        } else {
            notificationList = new NotificationList();
            notificationList.setData(local_notificationList);
        }
    }

    /**
     * Treats time as epoch milliseconds. Both this time and the current time are formatted to
     * whole seconds and parsed back, so milliseconds are dropped before the difference is taken.
     */
    private String getTimeText(long time) {
        Date apiDate = new Date(time);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateText = dateFormat.format(apiDate);

        String timeText = "";

        try {
            Date convertedApiDate = dateFormat.parse(dateText);
            SimpleDateFormat df3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentDate = new Date();
            Date finalCurrentDate = dateFormat.parse(dateFormat.format(currentDate));

            long diff = (finalCurrentDate.getTime() - convertedApiDate
                    .getTime()) / 1000;
            long sec = diff;
            long min = diff / 60;
            long hour = min / 60;
            long days = hour / 24;
            // The largest nonzero unit wins. For example, diff 7500 s gives min 125, hour 2 and
            // days 0, so the text is "2h ago". 90000 s gives 25 hours, so the text is "1d ago".
            if (days != 0) {
                timeText = days + "d ago";
            } else if (hour != 0) {
                timeText = hour + "h ago";
            } else if (min != 0) {
                timeText = min + "m ago";
            } else {
                timeText = sec + "s ago";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeText;
    }


    @Override
    public void onFailure(String message, String json, BaseRequestData baseRequestData) {
        // The failure json is parsed only when no list is loaded. A null result sends
        // setNotificationAdapter to the admin-only or empty view. A failed later page leaves the
        // loaded list as it is.
        swipeRefreshLayout.setRefreshing(false);
        if (notificationList == null) {
            notificationList = new Gson().fromJson(json, NotificationList.class);
            setNotificationAdapter(false);
        }
    }

    @Override
    public void getclick(int pos) {
        boolean b = false;
        for (int i = 0; i < notificationList.getData().size(); i++) {
            if (notificationList.getData().get(i).isIs_selected()) {

                if (iv_bin != null) {
                    iv_bin.setVisibility(View.VISIBLE);
                }
                b = true;
            }
            if (!b) {

                if (iv_bin != null) {
                    iv_bin.setVisibility(View.GONE);
                }
            }
        }


    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        notificationList = null;
        adminMsgList = databaseHelper.getAdminNotificationList();
        iv_bin.setVisibility(View.GONE);
        serverRequestForGetNotification();
    }

}
