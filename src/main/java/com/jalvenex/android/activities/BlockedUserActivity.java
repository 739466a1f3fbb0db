/*
 * Shows the signed-in user's list of blocked users, and pops up a snack bar when a foreground
 * notification arrives. onCreate binds the views, and setXMLData then reads the stored user
 * record, starts the block-list request and registers the notification receiver. onSuccess turns
 * the response into a count line and a BlockUserAdapter. The receiver registered in setXMLData is
 * removed in onDestroy, so the two calls must stay paired.
 */
package com.jalvenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jalvenex.android.R;
import com.jalvenex.android.adapters.BlockUserAdapter;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.AllUsersResponse;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;

public class BlockedUserActivity extends LocationGettingActivity implements ResponseDelegate {

    @Bind(R.id.block_recler_views)
    RecyclerView blockReclerViews;
    @Bind(R.id.imgback)
    ImageView imgback;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.txt)
    RegularTextView txt;
    @Bind(R.id.txttotaluserblock)
    RegularTextView txttotaluserblock;
    @Bind(R.id.iv_notification)
    ImageView iv_notification;
    @Bind(R.id.tv_notiifcation)
    TextView tvNotiifcation;
    @Bind(R.id.imgmore)
    FrameLayout imgmore;
    /**
     * Parsed from the "data" preference in setXMLData; both the request and the adapter read its
     * userid, so it must be set before ServerRequestForBlockUser runs.
     */
    private GsonData.Data gsondata;
    private BlockUserAdapter blockUserAdapter;
    private RequestedServiceDataModel requestedServiceDataModel;
    private AllUsersResponse allUsersResponse;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
        ButterKnife.bind(this);
        // Copies the bound view into tv_notiifcation, a field this class does not declare, so code
        // outside this class reaches the same view.
        tv_notiifcation = tvNotiifcation;
        setLayout();
        setXMLData();
    }

    private void setXMLData() {
        Gson gson = new Gson();
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        blockReclerViews.setLayoutManager(new LinearLayoutManager(BlockedUserActivity.this));
        ServerRequestForBlockUser();
        // A space is appended so its last character can be replaced by the block icon: for a text
        // of n characters, the span covers index n to n+1, which is the added space.
        SpannableString ss = new SpannableString(getString(R.string.blocked_users_s_list_they_are_not_able_to_see_you_or_chat_with_you_unless_you_push_the)+" ");

        // put the block icon in place of the trailing space
        ImageSpan imagespan = new ImageSpan(this, R.drawable.user_block_small);
        ss.setSpan(imagespan, ss.length() - 1, ss.length(), 0);
        txt.setText(ss);
        LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));
    }

    /**
     * Requests the block list from ws-user.php with tag 114 and service type 1, sending the user's
     * id; the answer comes back through onSuccess, onFailure or onNoNetwork.
     */
    private void ServerRequestForBlockUser() {
        requestedServiceDataModel = new RequestedServiceDataModel(BlockedUserActivity.this, this);
        BaseRequestData baseRequestData;
        baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(114);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.setWebServiceType("BLOCK-USER-LIST");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();
    }

    @OnClick({R.id.imgback, R.id.iv_notification})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgback:
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
            case R.id.iv_notification:
                Intent intent = new Intent();
                intent.setClass(BlockedUserActivity.this, NotificationCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    /**
     * With no network or a failed request nothing is done: the list gets no adapter and the count
     * text stays unchanged.
     */
    @Override
    public void onNoNetwork(String msg, BaseRequestData baseRequestData) {

    }

    /**
     * The count is the list size joined straight to the users_blocked text, e.g. 3 entries give
     * "3" followed by that string; the adapter also receives the count view.
     */
    @Override
    public void onSuccess(String msg, String result, BaseRequestData baseRequestData) {
        Gson gson = new Gson();
        allUsersResponse = gson.fromJson(result, AllUsersResponse.class);
        txttotaluserblock.setText(allUsersResponse.getData().size() + getString(R.string.users_blocked));
        blockUserAdapter = new BlockUserAdapter(BlockedUserActivity.this, gsondata.getUserid(), allUsersResponse.getData(), txttotaluserblock);
        blockReclerViews.setAdapter(blockUserAdapter);
    }

    @Override
    public void onFailure(String msg, String error, BaseRequestData baseRequestData) {

    }

    /**
     * Shows an in-app snack bar for each new_foreground_notification broadcast, placed below the
     * toolbar and the status bar.
     */
    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Toolbar t = (Toolbar) findViewById(R.id.toolbar);

            int h = t.getHeight();
            Log.e("height", "" + h);

            // The status_bar_height dimension is looked up by name, and if it is not found the id
            // is 0 and the offset stays 0; e.g. a 56 px toolbar with a 24 px status bar gives h =
            // 80.
            int status_bar_height = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                status_bar_height = getResources().getDimensionPixelSize(resourceId);
            }

            Log.e("status_bar_height", "" + status_bar_height);
            // snack bar is shown below the toolbar and the status bar
            h = h + status_bar_height;

            Common common = new Common(BlockedUserActivity.this);
            String message = "";
            // The notification view is made visible for every type, before the type is checked.
            findViewById(R.id.tv_notiifcation).setVisibility(View.VISIBLE);

            // Types are compared ignoring case: CHAT builds its message from notification_data,
            // WINK shows only when is_matched is "0", MATCHED shows an empty message, and any
            // other type gets the generic notification text.
            if (intent.getStringExtra("notification_type").equalsIgnoreCase("CHAT")) {
                message = intent.getStringExtra("notification_data");
                message = message.toUpperCase() + " " + getString(R.string.send_you_a_message);
                common.showSanckBar(h, intent.getStringExtra("notification_type"), message, intent.getStringExtra("notification_data"));
            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("WINK")) {
                try {
                    // For WINK the data is JSON; bad JSON or a missing key is caught and printed,
                    // and no snack bar is shown.
                    JSONObject object = new JSONObject(intent.getStringExtra("notification_data"));
                    message = object.getString("likeusername");
                    message = message.toUpperCase() + " " + BlockedUserActivity.this.getString(R.string.have_sent_you_a_wink);
                    if (object.getString("is_matched").equalsIgnoreCase("0")) {
                        common.showSanckBar(h, intent.getStringExtra("notification_type"), message, intent.getStringExtra("notification_data"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("MATCHED")) {
                message = "";
                common.showSanckBar(h, intent.getStringExtra("notification_type"), message, intent.getStringExtra("notification_data"));
            } else {
                message = getString(R.string.jalvenex_notification);
                common.showSanckBar(h, intent.getStringExtra("notification_type"), message, intent.getStringExtra("notification_data"));
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
    }
}
