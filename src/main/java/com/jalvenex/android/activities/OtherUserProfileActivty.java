/*
 * Shows another user's profile. onCreate registers the banner receiver, requests the profile under
 * tag 105 and, when opened from a notification, marks that notification read. onSuccess fills the
 * text views and builds the photo pager with its indicator. The pager's adapter opens
 * FullSizeImageActivity for request 111, and onActivityResult moves the pager to the page
 * returned. bannerReceiver is static and shared with FullSizeImageActivity, and it turns
 * foreground pushes into a snackbar for whichever activity it was built for.
 */
package com.jalvenex.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;
import com.jalvenex.android.R;
import com.jalvenex.android.adapters.OtherUserphotoPagerAdapter;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.OtherUserData;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;

/**
 * Another user's profile ("otheruserid", seen from "lat"/"lng"): name and age, profession,
 * biography and photos, fetched with OTHERUSERINFO. Opened from a notification
 * ("fromnotification" "1") it marks that notification ("logid") read.
 */
public class OtherUserProfileActivty extends AppCompatActivity implements ResponseDelegate {
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private TextView name, job, tvBio;
    private String otheruserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile);
        viewPager = (ViewPager) findViewById(R.id.iv_header_back_viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        name = (TextView) findViewById(R.id.name);
        job = (TextView) findViewById(R.id.job);
        tvBio = (TextView) findViewById(R.id.tv_bio);
        // Sent both to the profile request and to the photo adapter.
        otheruserid = getIntent().getStringExtra("otheruserid");
        findViewById(R.id.imgback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Registered for the activity's whole life and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));
        serverRequestForOtherUserInfo();
        // Only the exact string "1" marks the notification read.
        if ("1".equals(getIntent().getStringExtra("fromnotification"))) {
            new Common(this).serverRequestForReadNotification(getIntent().getStringExtra("logid"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Plays the reverse of the slide used when the profile was opened.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * FullSizeImageActivity (request 111) hands back the photo it showed last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // A result without "pos" returns the pager to page 0.
            viewPager.setCurrentItem(data.getIntExtra("pos", 0));
        }
    }

    private void serverRequestForOtherUserInfo() {
        RequestedServiceDataModel requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-search.php");
        baseRequestData.setTag(105);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", Common.getPreferences(this, "userid"));
        requestedServiceDataModel.putQurry("otheruser_id", otheruserid);
        // The position comes from the intent that opened this screen, not from the stored prefs.
        requestedServiceDataModel.putQurry("lat", getIntent().getStringExtra("lat"));
        requestedServiceDataModel.putQurry("lng", getIntent().getStringExtra("lng"));
        requestedServiceDataModel.setWebServiceType("OTHERUSERINFO");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {
        Common.showToast(this, getString(R.string.please_check_internet_connection));
    }

    @Override
    public void onSuccess(String message, String data, BaseRequestData baseRequestData) {
        // Only the profile response (tag 105) is handled; any other tag is ignored.
        if (baseRequestData.getTag() == 105) {
            OtherUserData.Data user = new Gson().fromJson(data, OtherUserData.class).getData();
            // Shown as the name, then " , ", then the age.
            name.setText(user.getName() + " , " + user.getAge());
            job.setText(user.getProfession());
            tvBio.setText(user.getBiography());
            int width = getResources().getDisplayMetrics().widthPixels;
            // Passes half the screen width and the full width in pixels, for example 540 and 1080
            // on a 1080-pixel-wide screen.
            viewPager.setAdapter(new OtherUserphotoPagerAdapter(this, user.getImages(), otheruserid, width / 2, width));
            indicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onFailure(String message, String data, BaseRequestData baseRequestData) {
        Common.showToast(this, message);
    }

    /**
     * Built when the activity object is constructed, so onCreate can register it.
     */
    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = bannerReceiver(this);

    /**
     * CHAT and WINK notifications show a snackbar at the top of the activity's rltop (this
     * screen and FullSizeImageActivity).
     */
    static BroadcastReceiver bannerReceiver(final Activity activity) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null type makes equalsIgnoreCase throw; the catch below logs it and shows no
                // snackbar.
                String type = intent.getStringExtra("notification_type");
                String data = intent.getStringExtra("notification_data");
                String textMessage = "";
                try {
                    if (type.equalsIgnoreCase("CHAT")) {
                        // For CHAT, data is the sender's name, shown in upper case.
                        textMessage = data.toUpperCase() + " " + activity.getString(R.string.send_you_a_message);
                    } else if (type.equalsIgnoreCase("WINK")) {
                        JSONObject jsonObject = new JSONObject(data);
                        // A WINK from an already matched user ("is_matched" other than "0") shows
                        // no snackbar.
                        if (!jsonObject.getString("is_matched").equalsIgnoreCase("0"))
                            return;
                        textMessage = jsonObject.getString("likeusername").toUpperCase() + " " + activity.getString(R.string.have_sent_you_a_wink);
                    }
                } catch (Exception e) {
                    // Bad JSON or a missing key is logged, and no snackbar is shown.
                    e.printStackTrace();
                    return;
                }
                // Any other type, MATCHED included, also reaches this call, with an empty text.
                new Common(activity).showSanckBar(0, type, textMessage, data);
            }
        };
    }
}
