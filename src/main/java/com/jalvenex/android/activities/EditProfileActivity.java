/*
 * Shows the signed-in user's profile and lets them edit the bio and profession. onCreate binds
 * views, starts the connection service if it is not running, loads the cached user record and
 * registers a local receiver that shows in-app notification snackbars. onResume measures the
 * screen and requests the profile (tag 105), whose response fills the views, caches the returned
 * data and sizes the header from the screen width. Tapping the edit icon shows edit fields and
 * sets isEdit, so the next back press sends the edit request (tag 108) instead of closing. Success
 * stores the new data and opens the navigation screen.
 */
package com.jalvenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;
import com.jalvenex.android.R;
import com.jalvenex.android.adapters.ProdcutPagerAdapter;
import com.jalvenex.android.connectionService.LogotipoConnectionService;
import com.jalvenex.android.fonts.MediumTextView;
import com.jalvenex.android.fonts.RegularEditText;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends LocationGettingActivity implements ResponseDelegate {

    @Bind(R.id.imggallary)
    ImageView imggallary;
    @Bind(R.id.indicator)
    CirclePageIndicator indicator;
    @Bind(R.id.name)
    TitleNHeadingTextView name;
    @Bind(R.id.job)
    RegularTextView job;
    @Bind(R.id.txt_premium)
    MediumTextView txt_premium;
    @Bind(R.id.tv_bio)
    RegularTextView tvBio;
    @Bind(R.id.iv_header_back_viewpager)
    ViewPager ivHeaderBackViewpager;
    @Bind(R.id.rltop)
    LinearLayout rltop;
    /**
     * Replaced by a new instance on every request. Both requests use this activity as the response
     * delegate, so all results arrive in onSuccess or onFailure.
     */
    private RequestedServiceDataModel requestedServiceDataModel;
    /**
     * Last parsed profile response, read only inside the tag 105 branch of onSuccess.
     */
    private GsonData responsedata;
    private ProdcutPagerAdapter userimagesadapter;
    @Bind(R.id.imgback)
    ImageView imgback;
    @Bind(R.id.editprofile)
    ImageView editprofile;
    @Bind(R.id.etjob)
    RegularEditText etjob;
    @Bind(R.id.et_bio)
    RegularEditText etBio;
    /**
     * Cached user record parsed from the "data" preference; it supplies the userid for both the
     * profile and edit requests.
     */
    private GsonData.Data gsondata;
    /**
     * Set by the edit icon and checked in onBackPressed. Among the shown paths, only a failed edit
     * request (tag 108) sets it back to false.
     */
    private boolean isEdit = false;
    @Bind(R.id.scroll_view)
    ScrollView scrollView;
    @Bind(R.id.rl_img)
    RelativeLayout rl_img;
    private Intent intent;
    @Bind(R.id.iv_notification)
    ImageView iv_notification;
    @Bind(R.id.tv_notiifcation)
    TextView tv_notiifcation;
    @Bind(R.id.imgmore)
    FrameLayout imgmore;
    /**
     * Screen size in pixels, set on every resume before the profile request. onSuccess sizes the
     * header and scroll area from width.
     */
    private int width, height;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ButterKnife.bind(this);

        // Hands the bound badge view to the field of the same name in LocationGettingActivity.
        // This must come after ButterKnife.bind, or the value passed up would be null.
        super.tv_notiifcation= tv_notiifcation;


        // The service is started only when Common.isServiceRunning reports it absent, so
        // recreating the activity does not issue another start.
        boolean is_xammp_running = Common.isServiceRunning(LogotipoConnectionService.class, this);
        if (!is_xammp_running) {
            startService(new Intent(this, LogotipoConnectionService.class));
        }
        // Registers the notification receiver once per creation, paired with the unregister call
        // in onDestroy.
        setBodyUIFromXML();

    }



    @Override
    public void onResume() {
        super.onResume();
        // Metrics are read on every resume, so the header layout in onSuccess uses the current
        // width, which can change on rotation.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
         height = displaymetrics.heightPixels;
         width = displaymetrics.widthPixels;

        Gson gson = new Gson();
        // Reloads the cached record so the request below uses whatever user data is stored now,
        // including data written by an earlier response.
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        serverRequestForGetProfile();
    }
    /**
     * ===========================================================================
     * <br>Load saved user data and register the foreground notification receiver</br>
     * ===========================================================================
     */
    private void setBodyUIFromXML() {

        Gson gson = new Gson();
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        // Only local broadcasts with the action "new_foreground_notification" reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver,
                new IntentFilter("new_foreground_notification"));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this call, LocalBroadcastManager would keep holding the receiver, and with it
        // the activity, after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
    }

    /**
     * On each broadcast, it computes a vertical offset below the toolbar and status bar, makes the
     * badge visible, and builds a snackbar message chosen by the "notification_type" extra.
     */
    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


            int toolBarHeight = toolbar.getHeight();
            Log.e("height",""+toolBarHeight);
            int result = 0;
            // The status bar height comes from the platform dimension resource. If the id is not
            // found (0), result stays 0 and the offset is the toolbar height alone. For example, a
            // 168 px toolbar and a 72 px status bar give 240.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }


            Log.e("status_bar_height",""+result);

            int height = toolBarHeight+result;

            Common common = new Common(EditProfileActivity.this);
            // The badge is shown for every notification type, before the type is examined.
            findViewById(R.id.tv_notiifcation).setVisibility(View.VISIBLE);
          // For CHAT, "notification_data" is the sender's name as plain text, upper-cased in front
          // of the message string.
          if (intent.getStringExtra("notification_type").equalsIgnoreCase("CHAT")) {
                String user_name = intent.getStringExtra("notification_data");
                String textMessage = user_name.toUpperCase() + " "
                        + getString(R.string.send_you_a_message);
                common.showSanckBar(height, intent.getStringExtra("notification_type"), textMessage, intent.getStringExtra("notification_data"));

            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("WINK")) {
                try {
                    // For WINK, "notification_data" is JSON. A parse error or a missing key is
                    // caught below, and then no snackbar appears.
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("notification_data"));
                    String user_name =jsonObject.getString("likeusername");
                    String textMessage = user_name.toUpperCase() + " "
                            + getString(R.string.have_sent_you_a_wink);
                    // A wink is shown only when "is_matched" equals "0", ignoring case. Matched
                    // winks only light the badge.
                    if (jsonObject.getString("is_matched").equalsIgnoreCase("0")) {
                        common.showSanckBar(height, intent.getStringExtra("notification_type"), textMessage, intent.getStringExtra("notification_data"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("MATCHED")) {
              // MATCHED passes an empty message together with the raw notification data.
              String textMessage ="";
                common.showSanckBar(height, intent.getStringExtra("notification_type"), textMessage, intent.getStringExtra("notification_data"));
            } else {
              // Any other type gets the generic notification string.
              String textMessage = getString(R.string.jalvenex_notification);
                common.showSanckBar(height, intent.getStringExtra("notification_type"), textMessage, intent.getStringExtra("notification_data"));
            }

        }
    };



    /**
     * ===========================================================================
     * <br>Calling Get Profile API</br>
     * ===========================================================================
     */
    private void serverRequestForGetProfile() {

        // Tag 105 routes the response to the profile branch of onSuccess; execute sends the
        // request.
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(105);
        baseRequestData.setServiceType(1);
        // Both keys carry the cached user's own id.
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("otherid", gsondata.getUserid());
        requestedServiceDataModel.setWebServiceType("GETPROFILE");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();

    }

    @Override
    public void onBackPressed() {
        // In edit mode, a back press sends the edit instead of leaving. The screen closes only
        // when the edit succeeds, in onSuccess.
        if (isEdit) {
            checkValidation();
        } else {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    /**
     * ===========================================================================
     * <br>Check Validation edit</br>
     * ===========================================================================
     */
    private void checkValidation() {

        // Sends the current text of both edit fields as it is.
        serverRequestForEdit();//calling edit Api
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Nothing is done when there is no network, and isEdit is unchanged, so in edit mode a later
     * back press sends the edit again.
     */
    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {

    }

    @Override
    public void onSuccess(String message, String json, BaseRequestData baseRequestData) {
        // Tag 105: a profile load started from onResume.
        if (baseRequestData.getTag() == 105) {
            Gson gson = new Gson();
            responsedata = gson.fromJson(json, GsonData.class);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // The top section becomes visible only once a response has been received.
                rltop.setVisibility(View.VISIBLE);
                // Overwrites the cached "data" preference with the server's data object, so the
                // next onResume reads the fresh copy.
                Common.SetPreferences(this, "data", jsonObject.getJSONObject("data").toString());
                // Name and age are joined with " , ", so an age of 29 reads as "<name> , 29".
                name.setText(responsedata.getData().getName() + " , " + responsedata.getData().getAge());
                tvBio.setText(responsedata.getData().getBiography());
                job.setText(responsedata.getData().getProfession());
                etBio.setText(responsedata.getData().getBiography());
                etjob.setText(responsedata.getData().getProfession());
                // The premium label is visible only when is_paid is "1". Otherwise it is
                // INVISIBLE, so it still takes up its space.
                if (responsedata.getData().getIs_paid().equalsIgnoreCase("1"))
                    txt_premium.setVisibility(View.VISIBLE);
                    else
                txt_premium.setVisibility(View.INVISIBLE);
                // Header height is half the width. With width 1080, the header is 1080×540 and the
                // scroll view's top margin is 540 − 90 = 450, so the scroll view overlaps the
                // header's bottom by width/12 = 90 px, with a 20 px bottom margin.
                rl_img.setLayoutParams(new FrameLayout.LayoutParams(width, (width/2)));
                ivHeaderBackViewpager.setLayoutParams(new RelativeLayout.LayoutParams(width, (width/2)));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, (width/2)-(width/12), 0, 20); //substitute parameters for left, top, right, bottom
                scrollView.setLayoutParams(params);

                // The adapter and indicator are set up only when there is at least one image. The
                // adapter gets the same height as the scroll view's top margin (450 in the example
                // above).
                if(responsedata.getData().getImages().size() >0) {
                    userimagesadapter = new ProdcutPagerAdapter(this, responsedata.getData().getImages(), (width/2)-(width/12));
                    ivHeaderBackViewpager.setAdapter(userimagesadapter);
                    indicator.setViewPager(ivHeaderBackViewpager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (baseRequestData.getTag() == 108) {
            Log.e("ssssssssssss",message);
            try {
                // Clears the edit fields and caches the returned data. It then opens
                // CommnNavigationActivity and finishes this screen, so going back does not return
                // to the edit state.
                etjob.setText("");
                etBio.setText("");
                Common.SetPreferences(this, "data", new JSONObject(json).getJSONObject("data").toString());

                Intent intent = new Intent(this, CommnNavigationActivity.class);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFailure(String message, String json, BaseRequestData baseRequestData) {
        Common.showToast(this, message);
        // The edit was not saved: the next back leaves without sending it again.
        if (baseRequestData.getTag() == 108) {
            isEdit = false;
        }
    }

    /**
     * One handler serves all four clickable views; the view id selects the branch.
     */
    @OnClick({R.id.editprofile, R.id.imgback, R.id.imggallary, R.id.iv_notification})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.editprofile:
                // Enters edit mode: the edit fields are shown, while the read-only texts and the
                // edit icon are hidden.
                isEdit = true;
                etBio.setVisibility(View.VISIBLE);
                etjob.setVisibility(View.VISIBLE);
                editprofile.setVisibility(View.GONE);
                job.setVisibility(View.GONE);
                tvBio.setVisibility(View.GONE);
                break;
            case R.id.imgback:
                onBackPressed();
                break;
            // Opens the picture editor with "isnewuser" set to "0" and slides it in from the
            // right.
            case R.id.imggallary:
                intent = new Intent();
                intent.setClass(this, EditProfilePictureActivity.class);
                intent.putExtra("isnewuser", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            // Opens the notification centre with the same slide animation.
            case R.id.iv_notification:
                intent = new Intent();
                intent.setClass(this, NotificationCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    /**
     * ===========================================================================
     * <br>Calling Edit API</br>
     * ===========================================================================
     */
    private void serverRequestForEdit() {

        // Tag 108 routes the result to the edit branches of onSuccess and onFailure.
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(108);
        baseRequestData.setServiceType(1);
        // The condition guards only the log call; the bio is sent with its line breaks unchanged.
        if (etBio.getText().toString().contains(System.getProperty("line.separator")))

            Log.e("ETBIO",etBio.getText().toString());
       // The userid comes from the cached record, while biography and profession are the edit
       // fields' current text.
       requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("biography", etBio.getText().toString());
        requestedServiceDataModel.putQurry("profession", etjob.getText().toString());
        requestedServiceDataModel.setWebServiceType("EDITPROFILE");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeRequestNotCancleProgressbar();

    }
}
