/*
 * Shows the invite-friends screen: it fetches the current user's profile, then builds a Branch
 * share link and a referral message from it. onCreate reads the stored user data from preferences,
 * hides the top section and sends a GETPROFILE request with tag 105; the result arrives through
 * ResponseDelegate in onSuccess, onFailure or onNoNetwork. On success, contentLoaded creates the
 * Branch object and link properties, the top section becomes visible, the profile is stored back
 * and the invite amount text is filled in. The share button then opens Branch's share sheet. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, shows foreground
 * notifications.
 */
package com.jalvenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvenex.android.R;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;
import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the share button and as the response delegate for the profile
 * request.
 */
public class InviteFriendsActivity extends LocationGettingActivity implements OnClickListener, ResponseDelegate {
  private TitleNHeadingTextView tv_Title;
  private TextView tv_share, tv_invite_amount, tv_user_link;
  private TextView tvNotification;
  private RequestedServiceDataModel requestedServiceDataModel;
  private ImageView notification;
  private ImageView iv_back;
  private Intent intent;
  /**
   * User data parsed from the "data" preference in onCreate; it supplies the ids for the request
   * and the Branch link, and onSuccess does not update it.
   */
  private GsonData.Data gsondata;
  /**
   * This field and linkProperties are assigned only in contentLoaded, so both stay null until the
   * profile request succeeds; onClick uses both.
   */
  private BranchUniversalObject branchUniversalObject;
  private LinkProperties linkProperties;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Fabric.with(this);
    setContentView(R.layout.invite_friends);
    tv_Title = (TitleNHeadingTextView) findViewById(R.id.title);
    tv_share = (TextView) findViewById(R.id.tv_share);
    tv_invite_amount = (TextView) findViewById(R.id.tv_invite_amount);
    tv_user_link = (TextView) findViewById(R.id.tv_user_link);
    ImageView inviteimage = (ImageView) findViewById(R.id.inviteimage);
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    int width = displayMetrics.widthPixels;
    // Makes the image square at half the screen width plus 200 px; on a 1080 px wide screen that
    // is 740 by 740.
    inviteimage.getLayoutParams().width = width / 2 + 200;
    inviteimage.getLayoutParams().height = width / 2 + 200;
    tv_Title.setText(R.string.invite_friends);
    iv_back = (ImageView) findViewById(R.id.imgback);
    notification = (ImageView) findViewById(R.id.iv_notification);
    tvNotification = (TextView) findViewById(R.id.tv_notiifcation);
    tv_notiifcation = tvNotification;

    iv_back.setImageResource(R.drawable.back);
    iv_back.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    tv_share.setOnClickListener(this);
    Gson gs = new Gson();
    // Requires the "data" preference to hold the user's JSON, because serverRequestForGetProfile
    // reads the user id from the parsed object.
    gsondata = gs.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
    // Hidden until the profile request has succeeded
    findViewById(R.id.rl_top).setVisibility(View.GONE);
    serverRequestForGetProfile();

    notification.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        intent = new Intent();
        intent.setClass(InviteFriendsActivity.this, NotificationCenterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      }
    });
    LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));
  }

  /**
   * Sends a GETPROFILE request to ws-user.php with tag 105, which onSuccess matches to route the
   * response; userid and otherid are both the current user, so the profile fetched is the user's
   * own.
   */
  private void serverRequestForGetProfile() {
    requestedServiceDataModel = new RequestedServiceDataModel(this, this);
    BaseRequestData baseRequestData = new BaseRequestData();
    baseRequestData.setWebservice("ws-user.php");
    baseRequestData.setTag(105);
    baseRequestData.setServiceType(1);
    requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
    requestedServiceDataModel.putQurry("otherid", gsondata.getUserid());
    requestedServiceDataModel.setWebServiceType("GETPROFILE");
    requestedServiceDataModel.setBaseRequestData(baseRequestData);
    requestedServiceDataModel.execute();
  }

  /**
   * Handles the same broadcast as HelpActivity with the same logic: it reveals the badge and picks
   * the message by notification type.
   */
  private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      int height = toolbar.getHeight();
      Log.e("height", "" + height);
      int heightStatusBar = 0;
      // getIdentifier returns 0 when the platform dimension is missing, which leaves
      // heightStatusBar at 0.
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        heightStatusBar = getResources().getDimensionPixelSize(resourceId);
      }
      Log.e("status_bar_height", "" + heightStatusBar);
      // Example: a 168 px toolbar plus a 72 px status bar gives 240, which is passed first to each
      // showSanckBar call below.
      int allHeight = height + heightStatusBar;

      Common common = new Common(InviteFriendsActivity.this);
      findViewById(R.id.tv_notiifcation).setVisibility(View.VISIBLE);
      String textMessage = "";
      // For CHAT, compared case-insensitively, the data extra is the sender's name itself.
      if (intent.getStringExtra("notification_type").equalsIgnoreCase("CHAT")) {
        String user_name = intent.getStringExtra("notification_data");

        textMessage = user_name.toUpperCase() + " " + getString(R.string.send_you_a_message);
        common.showSanckBar(allHeight, intent.getStringExtra("notification_type"), textMessage,
            intent.getStringExtra("notification_data"));
      } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("WINK")) {
        // For WINK the data extra is JSON; the message is shown only when is_matched equals "0",
        // and a parsing failure is printed and shows nothing.
        try {
          JSONObject jsonObject = new JSONObject(intent.getStringExtra("notification_data"));
          String user_name = jsonObject.getString("likeusername");

          textMessage =
              user_name.toUpperCase() + " " + getString(R.string.have_sent_you_a_wink);
          if (jsonObject.getString("is_matched").equalsIgnoreCase("0")) {
            common.showSanckBar(allHeight, intent.getStringExtra("notification_type"),
                textMessage, intent.getStringExtra("notification_data"));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("MATCHED")) {
        // MATCHED sends an empty message but still forwards the data extra.
        textMessage = "";
        common.showSanckBar(allHeight, intent.getStringExtra("notification_type"), textMessage,
            intent.getStringExtra("notification_data"));
      } else {
        // Every other type uses the generic notification string.
        textMessage = getString(R.string.jalvenex_notification);
        common.showSanckBar(allHeight, intent.getStringExtra("notification_type"), textMessage,
            intent.getStringExtra("notification_data"));
      }

    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
  }

  /**
   * Called from onSuccess once the profile arrives; it sets up the Branch object and link
   * properties that the share sheet needs.
   */
  void contentLoaded() {

    // The canonical id joins the referral code and the user id; for example, code AB12 and user 57
    // give AB12_57. Both values are also added as metadata.
    branchUniversalObject = new BranchUniversalObject()
        .setCanonicalIdentifier(gsondata.getReferral_code() + "_" + gsondata.getUserid())
        .setTitle(getString(R.string.app_name))
        .setContentDescription(getString(R.string.check_this_latest_dating_app))
        .setContentImageUrl("https://example.com/mycontent-12345.png")
        .addContentMetadata("item_id", gsondata.getReferral_code())
        .addContentMetadata("user_id", gsondata.getUserid());
    branchUniversalObject.registerView();
    branchUniversalObject.listOnGoogleSearch(this);
    linkProperties =
        new LinkProperties().setFeature("sharing").setStage("new user");
    // Link creation is asynchronous; the callback fills tv_user_link only when no error is
    // reported, and otherwise leaves the link text as it was.
    branchUniversalObject.generateShortUrl(this, linkProperties, new Branch.BranchLinkCreateListener() {
              @Override
              public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                  Log.e("URL", url);
                  tv_user_link.setText(url);
                }
              }
            }
    );
  }

  /**
   * Only tv_share registers this listener, so every click opens the share sheet; it needs
   * contentLoaded to have run first.
   */
  @Override
  public void onClick(View v) {
    // The sheet uses the check_this_out title and the friend message with a trailing space, and it
    // lists five preferred channels plus a more-options entry with a system search icon.
    ShareSheetStyle shareSheetStyle = new ShareSheetStyle(this, getString(R.string.check_this_out)
        , getString(R.string.hey_friend_i_know_you_will_love_this) + " ")
        .setCopyUrlStyle(null, "", "")
        .setMoreOptionStyle(this.getResources().getDrawable(android.R.drawable.ic_menu_search), getString(R.string.show_more))
        .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
        .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
        .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
        .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
        .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP);

    // The listener only logs each stage; no share result is acted on.
    branchUniversalObject.showShareSheet(this, linkProperties, shareSheetStyle, new Branch.BranchLinkShareListener() {
      @Override
      public void onShareLinkDialogLaunched() {
        Log.e("channelName", "onShareLinkDialogLaunched");
      }

      @Override
      public void onShareLinkDialogDismissed() {
        Log.e("channelName", "onShareLinkDialogDismissed");
      }

      @Override
      public void onChannelSelected(String channelName) {
        Log.e("channelName", channelName);
      }

      @Override
      public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
        Log.e("sharedLink", sharedLink);
      }
    });
  }

  /**
   * Nothing happens when there is no network, so the top section stays hidden.
   */
  @Override
  public void onNoNetwork(String errorMessage, BaseRequestData mBaseRequestData) {

  }

  @Override
  public void onSuccess(String message, String jsonResponse, BaseRequestData mBaseRequestData) {
    // Only tag 105, the profile request, is handled; responses with any other tag are ignored.
    switch (mBaseRequestData.getTag()) {
      case 105: {
        try {
          JSONObject jsonObject = new JSONObject(jsonResponse);

          // Runs before the response fields are read, so if a later step throws, the Branch setup
          // has already started even though the catch hides the top section again.
          contentLoaded();
          findViewById(R.id.rl_top).setVisibility(View.VISIBLE);

          Gson gs = new Gson();
          // This local gsondata shadows the field, so the field keeps the values read in onCreate
          // while only the preference below is refreshed.
          GsonData gsondata = gs.fromJson(jsonResponse, GsonData.class);
          // Stores only the inner data object, which is the same shape onCreate parses as
          // GsonData.Data.
          Common.SetPreferences(this, "data", jsonObject.getJSONObject("data").toString());

          // Surrounds the referral_superlike value from the fresh response with two localized
          // strings.
          tv_invite_amount.setText(getString(R.string.invite_your_friends)
              + gsondata.getData().getReferral_superlike()
              + getString(R.string.winks_for_each_one_registers));
        } catch (Exception e) {
          e.printStackTrace();
          // Any failure in parsing, storing or formatting hides the top section and shows a
          // generic failure toast.
          findViewById(R.id.rl_top).setVisibility(View.GONE);
          Common.showToast(this, getString(R.string.request_failed));
        }
      }
      break;
    }
  }

  @Override
  public void onFailure(String errorMessage, String jsonResponse, BaseRequestData mBaseRequestData) {
    // Shows the error message from the request layer; the top section stays hidden because it is
    // revealed only on success.
    Common.showToast(this, errorMessage);
  }
}
