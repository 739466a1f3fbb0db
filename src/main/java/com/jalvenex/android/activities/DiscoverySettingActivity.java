/*
 * Shows and saves the user's discovery settings: who they are seeking, an age range and a
 * discovery on/off switch. It also sells membership and superlike plans through Google Play
 * billing. onCreate binds the views. SetBodyUIFromXML then reads cached user, membership and
 * superlike JSON from preferences, sets up billing and the age slider, and sends the get-settings
 * request. onSuccess routes each server reply by the tag put on its request: 115 get, 116 save,
 * 121 delete, 125 payment confirmation. The chosen plan travels in PRODUCT_ID and planType from a
 * plan dialog, through the billing callback, to the payment reply. A local broadcast receiver
 * shows in-app banners while the activity exists.
 */
package com.jalvenex.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.jalvenex.android.R;
import com.jalvenex.android.adapters.MembershipPlanAdapter;
import com.jalvenex.android.adapters.SuperLikePlanAdapter;
import com.jalvenex.android.connectionService.LogotipoConnectionService;
import com.jalvenex.android.fonts.MediumTextView;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.response.gettersetter.SettingResponse;
import com.jalvenex.android.response.gettersetter.SuperLike;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.RangeSeekBar;
import com.jalvenex.android.utils.SelctedLineareLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request built here passes this activity as its delegate, so all replies come back through
 * onNoNetwork, onSuccess or onFailure below. The AdapterView listener methods have empty bodies.
 */
public class DiscoverySettingActivity extends LocationGettingActivity implements AdapterView.OnItemSelectedListener, ResponseDelegate {


    /**
     * The bound fields are package-private because DiscoverySettingActivity$$ViewBinder, in the
     * same package, assigns them directly.
     */
    @Bind(R.id.imgback)
    ImageView imgback;
    @Bind(R.id.middlename)
    TitleNHeadingTextView middlename;
    /**
     * Set to this activity in SetBodyUIFromXML and used as the context for toasts, requests and
     * billing.
     */
    private AppCompatActivity act;
    /**
     * Replaced by every server call, so it refers only to the latest request. Replies are told
     * apart by their tag, not by this field.
     */
    private RequestedServiceDataModel requestedServiceDataModel;

    /**
     * Range slider built in code for ages 18 to 99 and placed inside the rangeSeekbar container.
     * Reply 115 moves its thumbs to the saved range.
     */
    private RangeSeekBar<Integer> ageseekBar;
    private SettingResponse settingresponse;
    /**
     * from_age and to_age start at 0 and hold the current slider range. Reply 115 and slider drags
     * fill them, and ServerRequestToSetSetting sends them as decimal strings.
     */
    private int from_age;
    private int to_age;


    /**
     * strIntersedIn is MALE, FEMALE or BOTH, set by a tab tap or by reply 115. strdicovery is "1"
     * or "0", set by the switch or by reply 115. Both are null until one of those happens.
     */
    private String strIntersedIn, strdicovery;
    private String strGender;
    @Bind(R.id.iv_notification)
    ImageView iv_notification;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rl_membership)
    RelativeLayout rlMembership;
    @Bind(R.id.rl_winks)
    RelativeLayout rlWinks;
    @Bind(R.id.tv_male)
    RegularTextView tvMale;
    @Bind(R.id.ll_male)
    LinearLayout llMale;
    @Bind(R.id.tv_female)
    RegularTextView tvFemale;
    @Bind(R.id.ll_female)
    LinearLayout llFemale;
    @Bind(R.id.tv_both)
    RegularTextView tvBoth;
    @Bind(R.id.ll_both)
    LinearLayout llBoth;
    @Bind(R.id.range_seekbar)
    RelativeLayout rangeSeekbar;
    @Bind(R.id.show_age_range)
    RegularTextView showAgeRange;
    @Bind(R.id.tv_visible)
    RegularTextView tvVisible;
    @Bind(R.id.tv_invisible)
    RegularTextView tvInvisible;
    @Bind(R.id.signin)
    Button signin;
    @Bind(R.id.rl_premium)
    RelativeLayout rlPremium;
    @Bind(R.id.switch1)
    SwitchCompat switch1;
    @Bind(R.id.rl_block)
    RelativeLayout rlBlock;
    @Bind(R.id.rl_delete_account)
    RelativeLayout rlDeleteAccount;
    @Bind(R.id.like)
    RegularTextView like;
    @Bind(R.id.superlike)
    RegularTextView superlike;

    private Intent intent;
    @Bind(R.id.cardview1)
    CardView cardview1;
    @Bind(R.id.tv_notiifcation)
    TextView tvNotiifcation;
    /**
     * Set from the top-level superlike_balance of reply 115, then increased in reply 125 by the
     * superlike count of the plan just bought.
     */
    private int superlike_balance;
    private Tracker mTracker;
    String countryNames[] = {"Town Selection", "Town A", "Town B", "Town C", "Town D"};
    int[] flags = new int[]{
            R.drawable.grid_image,
            R.drawable.grid_image,
            R.drawable.girlpic,
            R.drawable.grayone,
            R.drawable.graytwo,
    };

    private BillingProcessor bp;
    /**
     * Play product id of the plan picked in either dialog, carried into the billing call and into
     * the payment confirmation. Each dialog resets it to an empty string when it opens, and the
     * buy buttons refuse while it is empty.
     */
    private String PRODUCT_ID = "";
    private GsonData.Data gsondata;
    private SuperLike gsonMemberShip;
    private SuperLike gsomSuperLike;
    /**
     * Either "membership" or "superlike", depending on which dialog's adapter last reported a
     * selection. It chooses the branch taken in reply 125.
     */
    private String planType;
    private int invoiceid;
    private String memberPlanid;
    private String superlikeId;
    private String amount;
    /**
     * Becomes true in onBillingInitialized.
     */
    private boolean readyToPurchase = false;

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    private Thread mthread = null;

    /**
     * ButterKnife.bind must run before SetBodyUIFromXML because that method uses the bound views
     * at once. tv_notiifcation and setLayout are not declared in this class, so they come from its
     * superclass chain.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_activity);
        ButterKnife.bind(this);
        tv_notiifcation = tvNotiifcation;
        SetBodyUIFromXML();
        setLayout();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads three cached JSON strings from preferences (user data, membership plans and superlike
     * plans) and parses them with Gson. The user data is dereferenced right away, so it must
     * already be stored when this screen opens. Then, in order: fills the balance counters,
     * registers the notification receiver, creates the billing processor, builds the age slider,
     * sends the get-settings request and wires the discovery switch.
     */
    private void SetBodyUIFromXML() {
        act = this;
        cardview1.setPreventCornerOverlap(false);
        Gson gson = new Gson();
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        gsonMemberShip = gson.fromJson(Common.getSinglePreferences(this, "membership"), SuperLike.class);
        gsomSuperLike = gson.fromJson(Common.getSinglePreferences(this, "superlike"), SuperLike.class);
        // is_paid is stored as a string. 1 means a paid member, who sees the premium row instead
        // of the membership offer and an infinity sign in place of a like count. Any other number
        // takes the else branch; a non-numeric value throws NumberFormatException.
        if (Integer.parseInt(gsondata.getIs_paid()) == 1) {
            rlMembership.setVisibility(View.GONE);
            rlPremium.setVisibility(View.VISIBLE);
            like.setText("\u221E");
        } else {
            like.setText("" + gsondata.getLike_balance());
            rlMembership.setVisibility(View.VISIBLE);
            rlPremium.setVisibility(View.GONE);

        }
        // The superlike count is shown whether or not the user has paid.
        superlike.setText("" + gsondata.getSuperlike_balance());
        // Registered here and unregistered in onDestroy, so banners appear only while this
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));
        // When billing is unavailable the user only gets a toast; the processor below is still
        // created.
        if (!BillingProcessor.isIabServiceAvailable(act)) {
            Common.showToast(act, getString(R.string.in_app_billing_service_unavailable));
        }

        // The handler links the plan dialogs to the server. A finished purchase hands its Play
        // order id, together with the planType chosen before the purchase began, to
        // serverRequestForPayementConfirm.
        bp = new BillingProcessor(act, LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.e("purchased", "complete");
                Log.e("productId", productId);
                Log.e("details", "" + details.purchaseTime.getTime());
                Log.e("details", "" + details.purchaseInfo.purchaseData.developerPayload);
                // Keeps the bought product id in preferences under productId before the server is
                // told.
                Common.SetPreferences(DiscoverySettingActivity.this, "productId", productId);
                serverRequestForPayementConfirm(planType, details.purchaseInfo.purchaseData.orderId);

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                try {
                    Log.e("error", "" + error.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
            }

            // Only logs the owned products and subscriptions; nothing on screen changes.
            @Override
            public void onPurchaseHistoryRestored() {
                for (String sku : bp.listOwnedProducts())
                    Log.d("Jalvenex", "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d("Jalvenex", "Owned Subscription: " + sku);
            }
        });
        // Setting Samll Range Slider
        ageseekBar = new RangeSeekBar<Integer>(18, 99, act);
        // The slider's range is fixed at 18 to 99 by the constructor above. Its background is made
        // transparent so the container's look shows through.
        ageseekBar.setBackgroundResource(R.drawable.transparent);
        ageseekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                Log.v("", "minValue.." + minValue);
                Log.v("", "maxValue.." + maxValue);
                // Keeps from_age, to_age and the label in step with the thumbs. For example,
                // dragging to 25 and 40 sets from_age 25 and to_age 40 and shows "25-40".
                from_age = minValue;
                to_age = maxValue;
                showAgeRange.setText(minValue + "-" + maxValue);
            }
        });

        // add RangeSeekBar to pre-defined layout
        rangeSeekbar.addView(ageseekBar);
        // Calling SETTING API
        ServerRequestToGetSetting();

        // Keeps strdicovery as "1" or "0" to match the switch. setChecked in reply 115 also fires
        // this listener, with the value that reply has just stored.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    strdicovery = "1";
                } else {
                    strdicovery = "0";
                }
            }
        });
    }

    /**
     * Shows an in-app banner for each new_foreground_notification broadcast. The banner sits below
     * the toolbar and status bar, and its text depends on notification_type. The type is read in
     * every comparison, so a broadcast without that extra throws NullPointerException.
     */
    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            int toolBarHeight = toolbar.getHeight();
            Log.e("height", "" + toolBarHeight);
            int status_bar_height = 0;
            // The status bar height is looked up as the platform dimen status_bar_height; if no
            // such resource exists, 0 is used.
            int resourceId = DiscoverySettingActivity.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                status_bar_height = DiscoverySettingActivity.this.getResources().getDimensionPixelSize(resourceId);
            }
            Log.e("status_bar_height", "" + status_bar_height);
            // Vertical offset for the banner. For example, a 168 px toolbar and a 72 px status bar
            // give 240.
            int length = toolBarHeight + status_bar_height;
            Common common = new Common(DiscoverySettingActivity.this);
            // The bound notification text view is made visible before any banner is shown.
            findViewById(R.id.tv_notiifcation).setVisibility(View.VISIBLE);
            // For CHAT, notification_data is the sender's name itself, upper-cased and put in
            // front of the message text.
            if (intent.getStringExtra("notification_type").equalsIgnoreCase("CHAT")) {
                String user_name = intent.getStringExtra("notification_data");
                String test = user_name.toUpperCase() + " "+getString(R.string.send_you_a_message);
                common.showSanckBar(length, intent.getStringExtra("notification_type"), test, intent.getStringExtra("notification_data"));
            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("WINK")) {
                JSONObject jObject;
                try {
                    // For WINK, notification_data is a JSON object, and the banner appears only
                    // when is_matched is "0". Bad JSON or a missing key is caught and only
                    // printed.
                    jObject = new JSONObject(intent.getStringExtra("notification_data"));
                    String user_name = jObject.getString("likeusername");
                    String test = user_name.toUpperCase() + " "+getString(R.string.have_sent_you_a_wink);
                    if (jObject.getString("is_matched").equalsIgnoreCase("0"))
                        common.showSanckBar(length, intent.getStringExtra("notification_type"), test, intent.getStringExtra("notification_data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase("MATCHED")) {
                // MATCHED banners are shown with empty text.
                String test = "";
                common.showSanckBar(length, intent.getStringExtra("notification_type"), test, intent.getStringExtra("notification_data"));
            } else {
                // Any other type uses the generic notification string.
                String test = getString(R.string.jalvenex_notification);
                common.showSanckBar(length, intent.getStringExtra("notification_type"), test, intent.getStringExtra("notification_data"));
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in SetBodyUIFromXML.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
    }


    /**
     * Tells the server about a finished Play purchase (tag 125), with the order id sent as
     * invoiceno. plan_id comes from the PRODUCT_ID field rather than a parameter, so it is the
     * plan chosen when the purchase began unless a plan dialog has been opened since.
     */
    private void serverRequestForPayementConfirm(String strplanType, String strorderId) {
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-payment.php");
        baseRequestData.setTag(125);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.setWebServiceType("PAYMENT-STATUS");
        requestedServiceDataModel.putQurry("invoiceno", strorderId);
        requestedServiceDataModel.putQurry("plan_id", PRODUCT_ID);
        requestedServiceDataModel.putQurry("payment_for", strplanType);
        requestedServiceDataModel.putQurry("userid", Common.getPreferences(act, "userid"));
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();
    }

    /**
     * Asks for the saved settings (tag 115). The user is re-read from preferences first, so the
     * userid sent is the stored one.
     */
    private void ServerRequestToGetSetting() {
        Gson gson = new Gson();
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        requestedServiceDataModel = new RequestedServiceDataModel(act, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-setting.php");
        baseRequestData.setTag(115);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.setWebServiceType("GETSETTING");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();
    }

    /**
     * Saves the current choices (tag 116) to the same endpoint as the get request, adding
     * seeking_for, discovery and the age range. Ages go as strings, e.g. "25". A preference that
     * was never set by a tap or by reply 115 is passed as null.
     */
    private void ServerRequestToSetSetting() {
        Gson gson = new Gson();
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        requestedServiceDataModel = new RequestedServiceDataModel(act, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-setting.php");
        baseRequestData.setTag(116);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("seeking_for", strIntersedIn);
        requestedServiceDataModel.putQurry("discovery", strdicovery);
        requestedServiceDataModel.putQurry("from_age", String.valueOf(from_age));
        requestedServiceDataModel.putQurry("to_age", String.valueOf(to_age));
        requestedServiceDataModel.setWebServiceType("SETSETTING");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();
    }

    /**
     * One handler serves every listed id; the binder wraps each view in a debouncing listener that
     * calls here.
     */
    @OnClick({R.id.imgback, R.id.iv_notification, R.id.rl_membership, R.id.rl_winks, R.id.ll_male, R.id.ll_female, R.id.ll_both, R.id.signin, R.id.rl_block, R.id.rl_delete_account, R.id.rl_premium})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgback:
                onBackPressed();
                break;

            case R.id.iv_notification:
                // Opens the notification list with a right-to-left slide; the same transition is
                // used for the blocked-users screen.
                intent = new Intent();
                intent.setClass(this, NotificationCenterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;

            case R.id.rl_membership:
                // The plan lists come from the membership and superlike JSON parsed in
                // SetBodyUIFromXML.
                showMembershipDialog(gsonMemberShip.getData());
                break;

            case R.id.rl_winks:
                showSuperLikeDialog(gsomSuperLike.getData());
                break;

            // Each gender tab records its value for the next save and restyles all three tabs.
            case R.id.ll_male:
                strIntersedIn = "MALE";
                selectedMale();
                break;

            case R.id.ll_female:
                strIntersedIn = "FEMALE";
                selectedFemale();
                break;

            case R.id.ll_both:
                strIntersedIn = "BOTH";
                selectedBoth();
                break;

            // This button saves the settings; the screen closes only when reply 116 arrives.
            case R.id.signin:
                ServerRequestToSetSetting();
                break;

            case R.id.rl_block:
                intent = new Intent();
                intent.setClass(this, BlockedUserActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;

            case R.id.rl_delete_account:
                // Deletion waits for confirmation in showDialog.
                showDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Confirmation dialog for deleting the account, with a transparent background and no dimming.
     * Close only dismisses it. Done dismisses it and then sends the delete request.
     */
    public void showDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setDimAmount(0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        RegularTextView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RegularTextView done = dialog.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                serverRequestForDelete();
            }
        });
        dialog.show();

    }

    /**
     * Sends the delete request (tag 121). The local gsondata, read fresh from preferences, hides
     * the field of the same name and supplies only the userid.
     */
    private void serverRequestForDelete() {

        Gson gson = new Gson();
        GsonData.Data gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-user.php");
        baseRequestData.setTag(121);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.setWebServiceType("DELETE-USER");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.execute();

    }

    /**
     * Lets the user pick and buy a superlike plan. The adapter reports taps through getclick. The
     * buy button starts a Play purchase once a plan has set PRODUCT_ID, and the outcome returns
     * through onActivityResult and the billing handler.
     */
    private void showSuperLikeDialog(ArrayList<SuperLike.DataSuperLike> data) {

        // Reset so that the buy button below refuses until a plan is picked in this dialog.
        PRODUCT_ID = "";
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_plan_winks);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clearing the dim flag leaves the screen behind undarkened; the window is then stretched
        // to fill the screen.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        final MediumTextView txt_get_super_like = dialog.findViewById(R.id.txt_get_super_like);
        ImageView iv_bottem = dialog.findViewById(R.id.iv_bottem);
        RelativeLayout rl_line = dialog.findViewById(R.id.rl_line);
        ImageView img_one = dialog.findViewById(R.id.img_one);
        ImageView img_center = dialog.findViewById(R.id.img_center);
        ImageView img_two = dialog.findViewById(R.id.img_two);
        ImageView star = dialog.findViewById(R.id.star);
        ImageView iv_starcircle = dialog.findViewById(R.id.iv_starcircle);
        // Glide is given the service's static context rather than this activity.
        Glide.with(LogotipoConnectionService.context).load(R.drawable.starwinkring1).into(star);
        Glide.with(LogotipoConnectionService.context).load(R.drawable.starwinkring).into(img_one);
        Glide.with(LogotipoConnectionService.context).load(R.drawable.starwinkring).into(img_center);
        Glide.with(LogotipoConnectionService.context).load(R.drawable.starwinkring).into(img_two);


        final MediumTextView txt_get_membership = dialog.findViewById(R.id.txt_get_membership);
        final SelctedLineareLayout layout = dialog.findViewById(R.id.llplans);
        final RecyclerView llplansList = dialog.findViewById(R.id.llPlansList);

        // Paid members do not see the divider or the link to the membership dialog.
        if (Integer.parseInt(gsondata.getIs_paid()) == 1) {
            rl_line.setVisibility(View.GONE);
            txt_get_membership.setVisibility(View.GONE);
        } else {
            rl_line.setVisibility(View.VISIBLE);
            txt_get_membership.setVisibility(View.VISIBLE);

        }


        RecyclerView.LayoutManager llPlansLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        llplansList.setLayoutManager(llPlansLayoutManager);

        SuperLikePlanAdapter llPlansAdapter = new SuperLikePlanAdapter(this, data, new SuperLikePlanAdapter.getClickCallback() {
            @Override
            public void getclick(int pos) {
                // The selection is found from the is_selected flags in data, not from pos. The
                // loop stops at the first selected item. If none is selected, the earlier values
                // of PRODUCT_ID and the rest stay as they were.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isIs_selected()) {
                        superlikeId = data.get(i).getId();
                        amount = data.get(i).getAmount();
                        PRODUCT_ID = data.get(i).getProduct_plan_id();
                        planType = "superlike";
                        break;
                    }
                }
            }
        });
        llplansList.setAdapter(llPlansAdapter);


        txt_get_super_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumePurchase runs first so that an earlier purchase of the same one-time
                // product does not stop it being bought again. purchase then opens the Play flow,
                // and the dialog closes without waiting for the result.
                if (!PRODUCT_ID.equalsIgnoreCase("")) {
                    bp.consumePurchase(PRODUCT_ID);
                    bp.purchase(DiscoverySettingActivity.this, PRODUCT_ID);
                    dialog.dismiss();
                } else {
                    Common.showToast(DiscoverySettingActivity.this, "Please select a plan");
                }
            }

        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        iv_bottem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Moves to the membership dialog, which resets PRODUCT_ID again.
        txt_get_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showMembershipDialog(gsonMemberShip.getData());
            }
        });
        dialog.show();
    }

    /**
     * Plays slide_and_rotate on the image with an unlimited repeat count. When the animation ends,
     * the image is replaced by the heart drawable.
     */
    private void slideAndRotate(final ImageView img_center) {
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_and_rotate);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img_center.setImageResource(R.drawable.heart);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        img_center.startAnimation(rotateAnimation);
    }


    /**
     * Same flow as showSuperLikeDialog but for membership plans, with no link to the other dialog.
     * A tapped plan fills memberPlanid, PRODUCT_ID and amount, and sets planType to "membership".
     * The buy button consumes, then subscribes with the user id passed as the developer payload.
     */
    private void showMembershipDialog(ArrayList<SuperLike.DataSuperLike> data) {

        PRODUCT_ID = "";
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_plan_membership);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        final MediumTextView txt_get_membership = dialog.findViewById(R.id.txt_get_membership);
        ImageView iv_bottem = dialog.findViewById(R.id.iv_bottem);
        final RecyclerView llplansList = dialog.findViewById(R.id.llPlansList);
        final SelctedLineareLayout layout = dialog.findViewById(R.id.llplans);

        RecyclerView.LayoutManager llPlansLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        llplansList.setLayoutManager(llPlansLayoutManager);

        ImageView iv_starcircle = dialog.findViewById(R.id.iv_starcircle);
        Glide.with(LogotipoConnectionService.context).load(R.drawable.transform).into(iv_starcircle);


        MembershipPlanAdapter llPlansAdapter = new MembershipPlanAdapter(this, data, new MembershipPlanAdapter.getClickCallback() {
            @Override
            public void getclick(int pos) {
                // As in the superlike dialog, the first item flagged is_selected wins and pos is
                // not read.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isIs_selected()) {
                        memberPlanid = data.get(i).getId();
                        planType = "membership";
                        PRODUCT_ID = data.get(i).getProduct_plan_id();
                        amount = data.get(i).getAmount();
                        break;
                    }
                }
            }
        });
        llplansList.setAdapter(llPlansAdapter);
        txt_get_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PRODUCT_ID.equalsIgnoreCase("")) {
                    Log.e("PLanNUMBER", "" + amount);
                    bp.consumePurchase(PRODUCT_ID);
                    bp.subscribe(DiscoverySettingActivity.this, PRODUCT_ID, gsondata.getUserid());
                    dialog.dismiss();
                } else {
                    Common.showToast(DiscoverySettingActivity.this, "Please select a plan");
                }
            }

        });
        iv_bottem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Spins the image from 0 to 180 degrees around its centre, at a steady speed and 5 seconds per
     * pass. The repeat count of 10,000,000 gives about 50,000,000 seconds of spinning.
     */
    public void rotateImage(ImageView imageView) {
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(5000);
        rotate.setRepeatCount(10000000);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }

    /**
     * Marks BOTH as the active tab: black bold text, a filled right-hand border and the active
     * icon. MALE and FEMALE get gray #626262 normal text, outline borders and plain icons. The
     * three tab methods differ only in which tab is active, so a style change must be made in all
     * three.
     */
    private void selectedBoth() {
        tvBoth.setTextColor(Color.BLACK);
        llBoth.setBackground(getResources().getDrawable(R.drawable.right_round_border));
        tvBoth.setTypeface(null, Typeface.BOLD);
        tvBoth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.both_tabactive), null, null, null);
        // Padding is set again after setBackground because a background drawable with its own
        // padding replaces the view's padding.
        llBoth.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));
        tvMale.setTextColor(Color.parseColor("#626262"));
        tvMale.setTypeface(null, Typeface.NORMAL);
        llMale.setBackground(getResources().getDrawable(R.drawable.left_round_border_white));
        tvMale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.male_tab), null, null, null);
        llMale.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));
        tvFemale.setTextColor(Color.parseColor("#626262"));
        tvFemale.setTypeface(null, Typeface.NORMAL);
        llFemale.setBackground(getResources().getDrawable(R.drawable.center_round_border_white));
        tvFemale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.female_tab), null, null, null);
        llFemale.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));

    }

    /**
     * Same pattern as selectedBoth, with FEMALE active and using the centre border drawables.
     */
    private void selectedFemale() {
        tvFemale.setTextColor(Color.BLACK);
        llFemale.setBackground(getResources().getDrawable(R.drawable.center_round_border));
        tvFemale.setTypeface(null, Typeface.BOLD);
        tvFemale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.female_tabactive), null, null, null);
        llFemale.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));
        tvMale.setTextColor(Color.parseColor("#626262"));
        tvMale.setTypeface(null, Typeface.NORMAL);
        llMale.setBackground(getResources().getDrawable(R.drawable.left_round_border_white));
        tvMale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.male_tab), null, null, null);
        llMale.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));
        tvBoth.setTextColor(Color.parseColor("#626262"));
        llBoth.setBackground(getResources().getDrawable(R.drawable.right_round_border_white));
        tvBoth.setTypeface(null, Typeface.NORMAL);
        tvBoth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.both_tab), null, null, null);
        llBoth.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));

    }

    /**
     * Same pattern with MALE active. Only this method also sets vertical centring on all three
     * texts; the other two leave gravity as it is.
     */
    private void selectedMale() {
        tvMale.setTextColor(Color.BLACK);
        tvMale.setTypeface(null, Typeface.BOLD);
        llMale.setBackground(getResources().getDrawable(R.drawable.left_round_border));
        llMale.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));
        tvMale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.male_tabactive), null, null, null);
        tvMale.setGravity(Gravity.CENTER_VERTICAL);

        tvBoth.setTextColor(Color.parseColor("#626262"));
        llBoth.setBackground(getResources().getDrawable(R.drawable.right_round_border_white));
        tvBoth.setTypeface(null, Typeface.NORMAL);
        tvBoth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.both_tab), null, null, null);
        llBoth.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));
        tvBoth.setGravity(Gravity.CENTER_VERTICAL);
        tvFemale.setTextColor(Color.parseColor("#626262"));
        tvFemale.setTypeface(null, Typeface.NORMAL);
        llFemale.setBackground(getResources().getDrawable(R.drawable.center_round_border_white));
        tvFemale.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.female_tab), null, null, null);
        tvFemale.setGravity(Gravity.CENTER_VERTICAL);
        llFemale.setPadding((int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom), (int) getResources().getDimension(R.dimen.discovery_paddingleft_right), (int) getResources().getDimension(R.dimen.discovery_paddingtop_bottom));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * No network: only the message is shown and no state changes.
     */
    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {
        Common.showToast(act, message);
    }

    /**
     * Routes each successful reply by the tag set on its request: 115 settings loaded, 116
     * settings saved, 121 account deleted, 125 payment confirmed. Other tags fall through the
     * switch and do nothing.
     */
    @Override
    public void onSuccess(String message, String json, BaseRequestData baseRequestData) {
        switch (baseRequestData.getTag()) {

            case 115:
                Gson gson = new Gson();
                settingresponse = gson.fromJson(json, SettingResponse.class);
                // Any value other than MALE or FEMALE, including an empty string, selects BOTH.
                if (settingresponse.getData().getSeeking_for().equalsIgnoreCase("MALE")) {
                    strIntersedIn = "MALE";
                    selectedMale();
                } else if (settingresponse.getData().getSeeking_for().equalsIgnoreCase("FEMALE")) {
                    strIntersedIn = "FEMALE";
                    selectedFemale();
                } else {
                    strIntersedIn = "BOTH";
                    selectedBoth();
                }
                // A discovery value other than "1" or "0" leaves the switch and strdicovery as
                // they were.
                if (settingresponse.getData().getDiscovery().equalsIgnoreCase("1")) {
                    strdicovery = "1";
                    switch1.setChecked(true);
                } else if (settingresponse.getData().getDiscovery().equalsIgnoreCase("0")) {
                    strdicovery = "0";
                    switch1.setChecked(false);
                }
                // Ages arrive as strings and are not caught if they fail to parse. For example,
                // "20" and "35" place the thumbs at 20 and 35 and show "20-35".
                from_age = Integer.valueOf(settingresponse.getData().getFrom_age());
                to_age = Integer.valueOf(settingresponse.getData().getTo_age());
                ageseekBar.setSelectedMinValue(from_age);
                ageseekBar.setSelectedMaxValue(to_age);
                showAgeRange.setText(from_age + "-" + to_age);
                // The same reply is parsed again as raw JSON to read status, message and balances
                // from its top level. A JSON error here is only printed, after the settings above
                // are already applied.
                try {
                    JSONObject jObject = new JSONObject(json);
                    String msg = jObject.getString("msg");
                    String status = jObject.getString("status");
                    if (status.equalsIgnoreCase("true")) {
                        int is_paid = jObject.getInt("is_paid");
                        int like_balance = jObject.getInt("like_balance");
                        this.superlike_balance = jObject.getInt("superlike_balance");
                        // The fresh balances are written back into the stored user JSON, so later
                        // reads of the data preference see them.
                        GsonData.Data gsondata = new Gson().fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
                        gsondata.setIs_paid(String.valueOf(is_paid));
                        gsondata.setSuperlike_balance(String.valueOf(superlike_balance));
                        gsondata.setLike_balance(String.valueOf(like_balance));
                        Common.SetPreferences(this, "data", new Gson().toJson(gsondata));
                        // is_paid 0 shows both counts and the membership offer. Any other value
                        // shows infinity for likes and the premium row.
                        if (is_paid == 0) {
                            like.setText("" + like_balance);
                            superlike.setText("" + superlike_balance);
                            rlMembership.setVisibility(View.VISIBLE);
                            rlPremium.setVisibility(View.GONE);

                        } else {
                            like.setText("\u221E");
                            superlike.setText("" + superlike_balance);
                            rlMembership.setVisibility(View.GONE);
                            rlPremium.setVisibility(View.VISIBLE);

                        }

                    } else {
                        Common.showToast(act, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Settings saved: the screen closes with a left-to-right slide.
            case 116:
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;

            // After deletion: log out of Facebook, clear the prefs_login preferences and stop the
            // connection service. Then finish and open SliderActivity with clearing flags, so this
            // screen is not returned to.
            case 121:
                Toast.makeText(this, "Account Deleted Successfully", Toast.LENGTH_SHORT).show();
                LoginManager.getInstance().logOut();
                SharedPreferences settings = getSharedPreferences("prefs_login", Context.MODE_PRIVATE);
                settings.edit().clear().commit();
                sendBroadCastTodisconect();
                Intent intent = new Intent();
                intent.setClass(this, SliderActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;

            case 125:
                try {
                    JSONObject jObject = new JSONObject(json);
                    Gson gsonn = new Gson();
                    // The reply's data object replaces the user both in memory and in the data
                    // preference.
                    gsondata = gsonn.fromJson(jObject.getJSONObject("data").toString(), GsonData.Data.class);
                    Common.SetPreferences(this, "data", jObject.getJSONObject("data").toString());

                    //update Balance
                    if (planType.equalsIgnoreCase("membership")) {

                        // A membership purchase switches to the premium state at once.
                        rlMembership.setVisibility(View.GONE);
                        rlPremium.setVisibility(View.VISIBLE);
                        like.setText("\u221E");
                        superlike.setText("" + gsondata.getSuperlike_balance());

                    } else {
                        // For a superlike purchase the stored balance is shown first. If a plan in
                        // the superlike list matches PRODUCT_ID, the count from reply 115 plus
                        // that plan's number_of_superlike replaces it; for example, 5 plus a
                        // 10-superlike plan shows 15. Any exception in this branch is caught and
                        // printed.
                        superlike.setText("" + gsondata.getSuperlike_balance());
                        for (int i = 0; i < gsomSuperLike.getData().size(); i++) {
                            if (gsomSuperLike.getData().get(i).getProduct_plan_id().equalsIgnoreCase(PRODUCT_ID)) {
                                superlike_balance = superlike_balance + Integer.parseInt(gsomSuperLike.getData().get(i).getNumber_of_superlike());
                                superlike.setText("" + superlike_balance);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stops LogotipoConnectionService through an explicit intent.
     */
    private void sendBroadCastTodisconect() {
        Intent intent = new Intent(this, LogotipoConnectionService.class);
        stopService(intent);
    }


    @Override
    public void onFailure(String message, String json, BaseRequestData baseRequestData) {
        // Failed replies only show the message; no fields or views change.
        Common.showToast(act, message);
    }


    /**
     * The save is sent, and the activity then leaves without waiting for reply 116.
     */
    @Override
    public void onBackPressed() {
        // Before the stored settings have come back there is nothing of the user's to save.
        if (settingresponse != null) {
            ServerRequestToSetSetting();
        }
        super.onBackPressed();
    }

    /**
     * The billing processor sees the result first, which is how a Play purchase completes and
     * reaches onProductPurchased. The superclass is called in either case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
