/*
 * Binds a list of user profiles to card rows in a RecyclerView and turns the like, superlike and
 * cross taps on each card into server requests whose replies reshape that card. A tap disables its
 * button. When both the viewer and the other user are unpaid, the tap first sends a town check
 * tagged 119, and its success sends the like request tagged 113; otherwise the like request goes
 * out at once. Replies return to this adapter through its ResponseDelegate methods, which find the
 * row again from the user and holder stored in the request rather than from shared fields such as
 * resquestFor. A match opens a full-screen dialog that stores a chat row and schedules an expiry
 * alarm, a dislike removes the user from the list, and a daily-limit failure opens a plan dialog
 * with a countdown whose chosen product goes to PurchasePlan.buyPlan.
 */
package com.jalvenex.android.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.OtherUserProfileActivty;
import com.jalvenex.android.activities.SingleChatActivity;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.connectionService.DeleteChatBroadCast;
import com.jalvenex.android.connectionService.LogotipoConnectionService;
import com.jalvenex.android.connectionService.Status;
import com.jalvenex.android.fonts.BoldTextView;
import com.jalvenex.android.fonts.MediumTextView;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.fragments.UserInTownFragment;
import com.jalvenex.android.interfaces.PurchasePlan;
import com.jalvenex.android.receiver.AlarmManagerBroadcastReceiver;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.AllUsersResponse;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.response.gettersetter.SuperLike;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.SelctedLineareLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseDelegate. Every RequestedServiceDataModel built here gets this adapter,
 * so onSuccess, onFailure and onNoNetwork receive the replies and branch on the request's tag: 113
 * for like requests, 119 for the town check and 124 for a payment reply.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ItemViewHolder> implements ResponseDelegate {

    /**
     * Screen size in pixels, read once in the constructor. width sizes every card photo: on a
     * 1080-pixel-wide display the image view is 540 wide and 640 tall, and Picasso resizes the
     * bitmap to 540 by 540.
     */
    private final int width;
    private final int height;
    /**
     * Static, so it is shared by every adapter instance; in this class only the tag-124 reply
     * writes it.
     */
    public static int invoiceid;

    private String myimageUrl = "";
    private String myid = "";
    /**
     * Type of the latest tap on any row. Each tap overwrites it, so replies take the type from
     * UserRequestData instead of reading this field.
     */
    private String resquestFor = "";
    /**
     * Set from the tapped row on every tap. otherUserImage is the photo path the plan dialogs show
     * when a later failure reply opens them.
     */
    private String otherUserName;
    private LayoutInflater mInflater;
    private String lat;
    private String lng;
    private boolean blink;
    private final Gson gson;
    private String amount;
    /**
     * The match dialog on screen, if any. A new match dismisses it and clears the field before
     * showmatchDialog builds the next one, so at most one tracked match dialog stays open.
     */
    private Dialog match_dialogView;
    /**
     * Threshold in milliseconds; once a timer's remaining time drops below it, each tick flips
     * txt_time's visibility.
     */
    private long timeBlinkInMilliseconds;
    /**
     * Most recently started plan-dialog timer. Dismissal cancels a timer through its own captured
     * reference, not through this field.
     */
    private CountDownTimer countDownTimer;
    /**
     * Ids of the plan last selected in a membership or superlike dialog, written by the plan
     * adapters' selection callbacks.
     */
    public String memberPlanid;
    public String superlikeId;
    private long totalTimeCountInMilliseconds;

    private String townid;
    private int isPaid;
    /**
     * The list object the caller passed, not a copy: removing a disliked user here also removes it
     * from the caller's list, and setData swaps in a different list.
     */
    private ArrayList<AllUsersResponse.Data> alllist;
    private final Activity mctx;
    private String otherUserImage;
    /**
     * Snapshots parsed from preferences in the constructor. A like reply rewrites the "data"
     * preference, but gsondata is not read again, so the daily-limit branches and the match chat
     * row see the values from when the adapter was built.
     */
    private SuperLike gsonMemberShip;
    private SuperLike gsomSuperLike;
    private GsonData.Data gsondata;
    /**
     * Product id for the next purchase, static and shared by all dialogs. Each plan dialog resets
     * it to "" when it opens and each buy button refuses an empty value, so a purchase goes ahead
     * only once a selection callback has set it after the latest dialog opened.
     */
    public static String PRODUCT_ID = "";

    private BillingProcessor bp;
    /**
     * Receives buyPlan(productId, planType) from the buy buttons; the purchase itself happens
     * outside this adapter.
     */
    private PurchasePlan purchasePlan;

    /**
     * Keeps the caller's list by reference and reads three preference entries through Gson: the
     * user's own data, and the membership and superlike plan lists used by the daily-limit
     * dialogs. The context must be an Activity because the display metrics come from its
     * WindowManager and the click handlers call overridePendingTransition on it.
     */
    public UserAdapter(Activity context, ArrayList<AllUsersResponse.Data> mlist, String lat, String lng, String userid, String town_id, String myimage, int is_paid, BillingProcessor bp, PurchasePlan purchasePlan) {
        this.mctx = context;
        this.mInflater = LayoutInflater.from(context);
        this.alllist = mlist;
        this.lat = lat;
        this.lng = lng;
        this.myid = userid;
        this.townid = town_id;
        this.isPaid = is_paid;
        this.myimageUrl = myimage;
        gson = new Gson();
        gsondata = gson.fromJson(Common.getPreferences(mctx, "data"), GsonData.Data.class);
        gsonMemberShip = gson.fromJson(Common.getSinglePreferences(mctx, "membership"), SuperLike.class);
        gsomSuperLike = gson.fromJson(Common.getSinglePreferences(mctx, "superlike"), SuperLike.class);
        this.bp = bp;
        this.purchasePlan = purchasePlan;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the default display's size in pixels, from which width and
        // height are taken.
        mctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
    }

    /**
     * Plays the star animation on the row's center Lottie view, loading star.json and its images
     * folder from assets by name, at half speed and looping. The holder comes from the request
     * data, so the animation lands on the holder that sent the superlike. Besides the end
     * listener, the delayed step of the superlike reply hides this view 1800 ms after the ripple
     * starts.
     */
    public void setComposition(LottieComposition composition, BaseRequestData baseRequestData) {
        ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.setImageAssetsFolder("images/");
        ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.setAnimation("star.json");
        ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.setSpeed(0.5f);
        ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.addAnimatorListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.setVisibility(View.GONE);

            }
        });
        ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.loop(true);
        ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.playAnimation();
    }


    /**
     * Inflates row_users against the parent for its layout params but without attaching it, since
     * RecyclerView adds the view itself.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mctx).inflate(R.layout.row_users, parent, false);
        return new ItemViewHolder(v);
    }

    /**
     * Runs for a new row and again whenever a holder is reused or a notify call rebinds, so every
     * piece of per-row view state is set here from the list item, and click listeners are replaced
     * rather than added.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        // CardView adds no extra padding to keep content clear of its rounded corners.
        itemViewHolder.card_view.setPreventCornerOverlap(false);
        // Photo and ripple share one size, half the screen wide and 100 pixels taller than wide;
        // with width 720 that is 360 by 460.
        itemViewHolder.userimage.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, (width / 2) + 100));
        itemViewHolder.ripple_background.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, (width / 2) + 100));
        // Ripple views are hidden on every bind because the superlike reply changes them on a
        // holder that may later show another user.
        itemViewHolder.rippleImage.setVisibility(View.GONE);
        itemViewHolder.ripple_background.setVisibility(View.GONE);
        // A request of the row this holder showed before leaves its button disabled. The click
        // listeners set below make the buttons clickable again.
        itemViewHolder.like.setEnabled(true);
        itemViewHolder.superlike.setEnabled(true);
        itemViewHolder.cross.setEnabled(true);
        // Joins name and age with " , ", giving a label such as "<name> , 24".
        itemViewHolder.tv_name.setText(alllist.get(position).getName() + " , " + alllist.get(position).getAge());

        // There are four states. Matched shows only the Chat label, and LIKE leaves only a centred
        // superlike. SUPERLIKE shows the Winked label, and anything else shows like and superlike
        // on either side of viewLine. A null status counts as no request, so a recycled holder is
        // reset too.
        if (alllist.get(position).getRequest_status() == null) {
            alllist.get(position).setRequest_status("");
        }
        // After the null replacement this check always passes, so each row falls into exactly one
        // of the four states.
        if (alllist.get(position).getRequest_status() != null) {
            Log.e("matched", alllist.get(position).getRequest_status());
            // A match takes precedence over the stored request status, so a matched row shows Chat
            // whatever its status says; sent_superlike becomes the tappable Chat label handled by
            // its listener below.
            if (alllist.get(position).getIs_matched() == 1) {
                System.out.println("issssssss");
                itemViewHolder.sent_superlike.setVisibility(View.VISIBLE);
                itemViewHolder.viewLine.setVisibility(View.INVISIBLE);
                itemViewHolder.sent_superlike.setText(R.string.chat_text);
                itemViewHolder.sent_superlike.setTextColor(Color.parseColor("#FFFFFF"));
                itemViewHolder.like.setVisibility(View.GONE);
                itemViewHolder.superlike.setVisibility(View.GONE);
                itemViewHolder.sent_superlike.setClickable(true);
            } else {
                // Compared ignoring case, so "like" and "LIKE" both select the one-button layout.
                if (alllist.get(position).getRequest_status().equalsIgnoreCase("LIKE")) {


                    Log.e("LIKE", alllist.get(position).getRequest_status());
                    itemViewHolder.like.setVisibility(View.GONE);
                    itemViewHolder.sent_superlike.setVisibility(View.GONE);
                    itemViewHolder.viewLine.setVisibility(View.INVISIBLE);
                    itemViewHolder.sent_superlike.setClickable(false);
                    itemViewHolder.superlike.setVisibility(View.VISIBLE);


                    // Fresh params replace the ones a recycled holder carried, including the
                    // RIGHT_OF rule from the default state, so superlike sits centred at the
                    // bottom.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(

                            RelativeLayout.LayoutParams.WRAP_CONTENT,

                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // RelativeLayout.TRUE switches the rule on instead of anchoring it to a view
                    // id.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                    itemViewHolder.superlike.setLayoutParams(layoutParams);

                } else if (alllist.get(position).getRequest_status().equalsIgnoreCase("SUPERLIKE")) {
                    // A sent superlike shows the Winked label in place of both buttons. The label
                    // is made unclickable here, and its tap listener does nothing for unmatched
                    // rows anyway.
                    Log.e("SUPERLIKE", alllist.get(position).getRequest_status());
                    itemViewHolder.sent_superlike.setVisibility(View.VISIBLE);
                    itemViewHolder.viewLine.setVisibility(View.INVISIBLE);
                    itemViewHolder.like.setVisibility(View.GONE);
                    itemViewHolder.superlike.setVisibility(View.GONE);
                    itemViewHolder.sent_superlike.setClickable(false);
                    itemViewHolder.sent_superlike.setText(R.string.winked);
                    itemViewHolder.sent_superlike.setTextColor(Color.parseColor("#FF4500"));
                } else {
                    // No request yet: both buttons are shown and their layout params are rebuilt,
                    // since the LIKE state and the like reply give superlike centred params that
                    // must not carry over onto this row.
                    itemViewHolder.like.setVisibility(View.VISIBLE);
                    itemViewHolder.viewLine.setVisibility(View.VISIBLE);
                    itemViewHolder.superlike.setVisibility(View.VISIBLE);


                    itemViewHolder.sent_superlike.setVisibility(View.GONE);


                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(

                            RelativeLayout.LayoutParams.WRAP_CONTENT,

                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

//add left of view line
                    layoutParams.addRule(RelativeLayout.LEFT_OF, itemViewHolder.viewLine.getId());

                    itemViewHolder.like.setLayoutParams(layoutParams);


                    RelativeLayout.LayoutParams superlikeLayoutParams = new RelativeLayout.LayoutParams(

                            RelativeLayout.LayoutParams.WRAP_CONTENT,

                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    superlikeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                    superlikeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    superlikeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    //add right of view line
                    superlikeLayoutParams.addRule(RelativeLayout.RIGHT_OF, itemViewHolder.viewLine.getId());

                    itemViewHolder.superlike.setLayoutParams(superlikeLayoutParams);


                }
            }

        }


        // The image field is a path appended to the server_base_url string resource to form the
        // URL.
        String USERIMAGE = alllist.get(position).getImage();
        // The placeholder shows while loading. Success hides the progress bar and an error shows
        // it.
        Picasso.with(mctx).load(mctx.getString(R.string.server_base_url) + USERIMAGE).placeholder(R.drawable.user_placeholder).resize(width / 2, width / 2).into(itemViewHolder.userimage, new Callback() {
            @Override
            public void onSuccess() {
                itemViewHolder.pb.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                itemViewHolder.pb.setVisibility(View.VISIBLE);
            }
        });

        // Any touch listener is removed, since a touch listener that consumes events would keep
        // the click listener below from firing.
        itemViewHolder.userimage.setOnTouchListener(null);
        // Opens the other user's profile. The position is read at tap time with
        // getAdapterPosition, so a row that shifted after a removal still opens the right user;
        // both the viewer's and the other user's paid flags go along.
        itemViewHolder.userimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("CIKC", "PREEEEEEEEEEEE");
                Intent intent = new Intent();
                intent.setClass(mctx, OtherUserProfileActivty.class);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("ispaid", isPaid);
                intent.putExtra("userpaid", alllist.get(itemViewHolder.getAdapterPosition()).getIs_paid());
                intent.putExtra("otheruserid", alllist.get(itemViewHolder.getAdapterPosition()).getUserid());
                intent.putExtra("town_id", townid);
                mctx.startActivity(intent);
                mctx.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

            }
        });


        // Each button carries its holder as a tag, and the listeners read it back from the clicked
        // view; the tag is the holder the view belongs to.
        itemViewHolder.superlike.setTag(itemViewHolder); //set a tag so we know which View was clicked.
        itemViewHolder.like.setTag(itemViewHolder);
        itemViewHolder.cross.setTag(itemViewHolder);
        itemViewHolder.ll_main.setTag(itemViewHolder);
        itemViewHolder.normalAnimation.setTag(itemViewHolder);
        itemViewHolder.viewLine.setTag(itemViewHolder);


        // Superlike tap. resquestFor is set to SUPERLIKE just before the comparisons, so in the
        // else branch only the SUPERLIKE request is sent.
        itemViewHolder.superlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ItemViewHolder mitemViewHolder = (ItemViewHolder) view.getTag(); //get the View's tag that was set.
                int posss = mitemViewHolder.getAdapterPosition();
                resquestFor = "SUPERLIKE";
                otherUserName = alllist.get(posss).getName();
                otherUserImage = alllist.get(posss).getThumb_image();
                // Disabled so repeated taps can't send more requests while this one is pending.
                // A failed or unsent request and the next bind turn it back on.
                view.setEnabled(false);
                view.setClickable(false);


                // The tap goes through the town check first only when both sides are unpaid; the
                // check's success reply then sends the like request. Example: a paid viewer
                // (isPaid 1) or a paid other user skips the check and the request is sent at once.
                if (isPaid == 0 && alllist.get(posss).getIs_paid() == 0) {
                    serverRequestToCheckUserAvailbe(posss, mitemViewHolder, view);
                } else {

                    if (resquestFor.equals("LIKE")) {
                        serverRequestForLIKE("LIKE", "1", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                    } else if (resquestFor.equals("SUPERLIKE")) {
                        serverRequestForLIKE("SUPERLIKE", "1", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                    } else if (resquestFor.equals("DISLIKE")) {
                        serverRequestForLIKE("DISLIKE", "0", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                    }
                }
            }
        });

        // Like tap, the same path as superlike with type LIKE. The like reply then either shows
        // Chat on a match or animates the button away and leaves a centred superlike.
        itemViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ItemViewHolder mitemViewHolder = (ItemViewHolder) view.getTag(); //get the View's tag that was set.
                int posss = mitemViewHolder.getAdapterPosition();
                otherUserName = alllist.get(posss).getName();
                otherUserImage = alllist.get(posss).getThumb_image();
                resquestFor = "LIKE";
                view.setEnabled(false);
                view.setClickable(false);


                if (isPaid == 0 && alllist.get(posss).getIs_paid() == 0) {
                    serverRequestToCheckUserAvailbe(posss, mitemViewHolder, view);
                } else {


                    if (resquestFor.equals("LIKE")) {
                        serverRequestForLIKE("LIKE", "1", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                    } else if (resquestFor.equals("SUPERLIKE")) {
                        serverRequestForLIKE("SUPERLIKE", "1", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                    } else if (resquestFor.equals("DISLIKE")) {
                        serverRequestForLIKE("DISLIKE", "0", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                    }
                }


            }
        });


        // Cross tap, sending DISLIKE. The local chat with this user is deleted and
        // DeleteChatBroadCast is sent before any request, so both happen even if the request later
        // fails; a successful reply removes the row.
        itemViewHolder.cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Any exception from the lookups, the database or the broadcast ends in a toast;
                // the button stays disabled until the row is bound again.
                try {
                    Log.e("position", "" + position);
                    ItemViewHolder mitemViewHolder = (ItemViewHolder) view.getTag(); //get the View's tag that was set.
                    int posss = mitemViewHolder.getAdapterPosition();
                    otherUserName = alllist.get(posss).getName();
                    otherUserImage = alllist.get(posss).getThumb_image();
                    resquestFor = "DISLIKE";
                    view.setEnabled(false);
                    view.setClickable(false);

                    // Removes the stored chat with the other user from the local database.
                    DatabaseHelper database = DatabaseHelper.getIntance(mctx);
                    database.deteteChat(alllist.get(posss).getUserid());

                    // Explicit broadcast to the DeleteChatBroadCast class carrying the other
                    // user's id.
                    Intent i = new Intent(mctx, DeleteChatBroadCast.class);
                    i.putExtra("userid", alllist.get(posss).getUserid());
                    mctx.sendBroadcast(i);


                    // The same paid test as for likes decides whether the dislike waits for the
                    // town check.
                    if (isPaid == 0 && alllist.get(posss).getIs_paid() == 0) {
                        serverRequestToCheckUserAvailbe(posss, mitemViewHolder, view);
                    } else {

                        if (resquestFor.equals("LIKE")) {
                            serverRequestForLIKE("LIKE", "1", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                        } else if (resquestFor.equals("SUPERLIKE")) {
                            serverRequestForLIKE("SUPERLIKE", "1", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                        } else if (resquestFor.equals("DISLIKE")) {
                            serverRequestForLIKE("DISLIKE", "0", alllist.get(posss).getUserid(), posss, mitemViewHolder, view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.showToast(mctx, "Something went wrong");
                }


            }
        });


        itemViewHolder.sent_superlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only matched rows open the chat. For other rows the tap does nothing. The position
                // is read at tap time, since removals above shift it.
                int posss = itemViewHolder.getAdapterPosition();
                if (alllist.get(posss).getIs_matched() == 1) {
                    Log.e("IIIII", alllist.get(posss).getUserid());
                    Intent intent = new Intent();
                    intent.setClass(mctx, SingleChatActivity.class);
                    intent.putExtra("otheruserid", alllist.get(posss).getUserid());
                    intent.putExtra("otherUserName", alllist.get(posss).getName());
                    mctx.startActivity(intent);
                    mctx.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            }
        });


    }

    /**
     * Size of the current list, logged on every call; after a dislike reply removes an item this
     * shrinks by one.
     */
    @Override
    public int getItemCount() {
        Log.e("size", "" + alllist.size());
        return alllist.size();
    }


    /**
     * The reply comes back with tag 119 and carries the holder, tapped view, request type and
     * user, so the like request can follow from onSuccess.
     */
    private void serverRequestToCheckUserAvailbe(int pos, ItemViewHolder itemViewHolder, View view) {

        // Records the holder of the latest request; every request overwrites it.
        outerviewhoder = itemViewHolder;

        // A new service model per request with this adapter as its delegate. The field keeps only
        // the latest one, while each reply carries its own request data.
        requestedServiceDataModel = new RequestedServiceDataModel(mctx, this);
        UserRequestData baseRequestData = new UserRequestData();
        baseRequestData.requestType = resquestFor;
        baseRequestData.user = alllist.get(pos);

        baseRequestData.setWebservice("ws-search.php");
        // Tag 119 routes the reply to the town-check branches of onSuccess and onFailure. The
        // tapped button is the base view, so failure and no-network replies can re-enable it, and
        // the holder rides along for the like request that follows.
        baseRequestData.setTag(119);
        baseRequestData.setBaseView(view);
        baseRequestData.setViewHolder(itemViewHolder);
        baseRequestData.setServiceType(1);
        // The query names the town, the viewer and the other user whose presence is checked.
        requestedServiceDataModel.putQurry("townid", townid);
        requestedServiceDataModel.putQurry("userid", myid);
        requestedServiceDataModel.putQurry("otherid", alllist.get(pos).getUserid());
        requestedServiceDataModel.setWebServiceType("CHECKUSERINTOWN");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();

    }

    /**
     * status is "1" for LIKE and SUPERLIKE and "0" for DISLIKE, as the callers pass it. The reply
     * comes back with tag 113. The holder, tapped view, request type and user travel in
     * baseRequestData so the reply can update that row.
     */
    private void serverRequestForLIKE(String request_type, String status, String otheruserid, int position, ItemViewHolder itemView, View view) {

        outerviewhoder = itemView;

        requestedServiceDataModel = new RequestedServiceDataModel(mctx, this);
        UserRequestData baseRequestData = new UserRequestData();
        baseRequestData.requestType = request_type;
        baseRequestData.user = alllist.get(position);
        baseRequestData.setWebservice("ws-like.php");
        // Tag 113 sends the reply to the like branches. On success the branch is chosen by
        // requestType and the row by user. On failure the base view, the tapped button, is
        // re-enabled and the daily-limit dialogs may open.
        baseRequestData.setTag(113);
        baseRequestData.setBaseView(view);
        baseRequestData.setViewHolder(itemView);
        baseRequestData.setServiceType(1);
        // The server gets the viewer's id, the liked user's id, the type string and the status
        // flag.
        requestedServiceDataModel.putQurry("userid", myid);
        requestedServiceDataModel.putQurry("like_id", otheruserid);
        requestedServiceDataModel.putQurry("like_type", request_type);
        requestedServiceDataModel.putQurry("status", status);
        requestedServiceDataModel.setWebServiceType("ADD-LIKE");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }


    /**
     * Called for either request tag when there is no connection; the message from the service
     * model is shown as a toast.
     */
    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {
        Common.showToast(mctx, message);
        // The request was not sent, so the tapped button is turned back on for a retry.
        baseRequestData.getBaseView().setClickable(true);
        baseRequestData.getBaseView().setEnabled(true);

    }


    private ItemViewHolder outerviewhoder;

    /**
     * Dispatches on the tag the request was built with. Each branch works from baseRequestData,
     * which holds the button, holder and user of the request that produced this reply.
     */
    @Override
    public void onSuccess(String message, String json, BaseRequestData baseRequestData) {
        switch (baseRequestData.getTag()) {

            // payment gateway response
            case 124:
                // Only invoiceid is stored. The reads before it need status, msg and
                // payment_link.response to be present; if any is missing, the JSONException is
                // printed and invoiceid keeps its previous value.
                try {
                    JSONObject mainjson = new JSONObject(json);
                    String statusw = mainjson.getString("status");
                    String msg = mainjson.getString("msg");
                    JSONObject paymentLinkJsonObject = mainjson.getJSONObject("payment_link");
                    JSONObject jsonObjectResponse = paymentLinkJsonObject.getJSONObject("response");
                    invoiceid = mainjson.getInt("invoiceid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // like / superlike / dislike response
            case 113:
                // Every like reply, whatever its type, stores its data object as the "data"
                // preference. A reply without it only prints the exception, and the branches below
                // still run.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Common.SetPreferences(mctx, "data", jsonObject.getJSONObject("data").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The branch is picked by the type of the request that produced the reply, not by
                // resquestFor, which taps on other rows may have changed meanwhile.
                UserRequestData request = (UserRequestData) baseRequestData;
                if (request.requestType.equals("LIKE")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // is_matched and self_defeating_time are required; if either is missing,
                        // the JSONException is printed and the row keeps its disabled button until
                        // it is bound again.
                        int ismatch = jsonObject.getInt("is_matched");
                        String self_defeating_time = jsonObject.getString("self_defeating_time");
                        // The position is looked up from the request's user when the reply
                        // arrives, since the holder may show another row by now. The animation
                        // callbacks below run later and update that user.
                        int pos = alllist.indexOf(request.user);
                        // On a match the holder switches to the Chat label at once, the list item
                        // is marked matched with status LIKE, and notifyDataSetChanged rebinds
                        // every row, where the matched state wins; then the match dialog opens for
                        // that user.
                        if (ismatch == 1) {
                            Common.SetPreferences(mctx, "self_defeating_time", self_defeating_time);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).like.setVisibility(View.GONE);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setVisibility(View.VISIBLE);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).viewLine.setVisibility(View.INVISIBLE);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setText("Chat");
                            ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setTextColor(Color.parseColor("#FFFFFF"));
                            ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setClickable(true);
                            alllist.get(pos).setIs_matched(1);
                            alllist.get(pos).setRequest_status("LIKE");
                            notifyDataSetChanged();
                            // Dismisses a match dialog still open from an earlier reply, so only
                            // one is tracked in match_dialogView.
                            if (match_dialogView != null) {
                                match_dialogView.dismiss();
                                match_dialogView = null;
                            }
                            showmatchDialog(self_defeating_time, pos);
                        } else {
                            // No match: the like button plays add_like_grid, and only when it ends
                            // is the user marked LIKE and the row turned into the
                            // centred-superlike state that onBindViewHolder also draws for LIKE.
                            Animation animationLike = AnimationUtils.loadAnimation(mctx, R.anim.add_like_grid);
                            animationLike.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    Log.e("AnimationStart", "Start");
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Log.e("AnimationEnd", "End");
                                    request.user.setIs_matched(0);
                                    request.user.setRequest_status("LIKE");
                                    ((ItemViewHolder) baseRequestData.getViewHolder()).like.setVisibility(View.GONE);
                                    ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setVisibility(View.GONE);
                                    ((ItemViewHolder) baseRequestData.getViewHolder()).viewLine.setVisibility(View.INVISIBLE);
                                    ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setClickable(false);
                                    ((ItemViewHolder) baseRequestData.getViewHolder()).superlike.setVisibility(View.VISIBLE);


                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(

                                            RelativeLayout.LayoutParams.WRAP_CONTENT,

                                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                                    ((ItemViewHolder) baseRequestData.getViewHolder()).superlike.setLayoutParams(layoutParams);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // The base view is the tapped like button, so the animation runs on
                            // it.
                            baseRequestData.getBaseView().startAnimation(animationLike);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (request.requestType.equals("SUPERLIKE")) {
                    // Looked up from the request's user for the same reason as in the LIKE branch.
                    // The label is shown right away and then filled in by the match or the
                    // non-match path.
                    int pos = alllist.indexOf(request.user);
                    ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) baseRequestData.getViewHolder()).viewLine.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int ismatch = jsonObject.getInt("is_matched");
                        String self_defeating_time = jsonObject.getString("self_defeating_time");
                        if (ismatch == 1) {
                            Common.SetPreferences(mctx, "self_defeating_time", self_defeating_time);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setText("Chat");
                            ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setClickable(true);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setTextColor(Color.parseColor("#FFFFFF"));
                            // Only is_matched is set and request_status is left as it was, which
                            // is enough because a matched item always binds as Chat.
                            // notifyItemChanged rebinds just this row.
                            alllist.get(pos).setIs_matched(1);
                            notifyItemChanged(pos);
                            if (match_dialogView != null) {
                                match_dialogView.dismiss();
                                match_dialogView = null;
                            }
                            showmatchDialog(self_defeating_time, pos);
                        } else {
                            // No match: like, the divider and the label are hidden and the center
                            // animation view is shown. A chain then runs: shake, then
                            // move_superlike, then the star, blur and ripple, and after 1800 ms
                            // the Winked state.
                            Log.e("super like", "else");
                            ((ItemViewHolder) baseRequestData.getViewHolder()).like.setVisibility(View.GONE);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).viewLine.setVisibility(View.GONE);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setVisibility(View.GONE);
                            ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.setVisibility(View.VISIBLE);

                            Animation animationShake = AnimationUtils.loadAnimation(mctx, R.anim.super_like_shake);

                            animationShake.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // Started when the shake ends; its listener continues the
                                    // chain when this move ends.
                                    Animation animation_super_like = AnimationUtils.loadAnimation(mctx, R.anim.move_superlike);
                                    baseRequestData.getBaseView().startAnimation(animation_super_like);
                                    animation_super_like.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Loaded asynchronously from assets; when it is ready,
                                            // setComposition plays the star on this request's
                                            // holder.
                                            LottieComposition.Factory.fromAssetFileName(mctx, "star.json", new OnCompositionLoadedListener() {
                                                @Override
                                                public void onCompositionLoaded(LottieComposition composition) {
                                                    setComposition(composition, baseRequestData);
                                                }
                                            });


                                            // Blurs the current photo into the same image view:
                                            // radius 10, sampled down by 8, computed off the main
                                            // thread and faded in over 1500 ms. The rebind at the
                                            // end of the 1800 ms delay reloads the photo through
                                            // Picasso, replacing the blurred image.
                                            Blurry.with(mctx)
                                                    .radius(10)
                                                    .sampling(8)
                                                    .async()
                                                    .animate(1500)
                                                    .capture(((ItemViewHolder) baseRequestData.getViewHolder()).userimage)
                                                    .into(((ItemViewHolder) baseRequestData.getViewHolder()).userimage);
                                            ((ItemViewHolder) baseRequestData.getViewHolder()).superlike.setVisibility(View.GONE);
                                            ((ItemViewHolder) baseRequestData.getViewHolder()).ripple_background.setVisibility(View.GONE);
                                            ((ItemViewHolder) baseRequestData.getViewHolder()).ripple_background.setBackgroundColor(Color.argb(56, 192, 192, 192));
                                            ((ItemViewHolder) baseRequestData.getViewHolder()).rippleImage.setVisibility(View.GONE);
                                            ((ItemViewHolder) baseRequestData.getViewHolder()).ripple_background.startRippleAnimation();
                                            // Handler() binds to the looper of the current thread,
                                            // the main thread that runs the animation callbacks,
                                            // so the delayed step can touch views.
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).ripple_background.stopRippleAnimation();
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).ripple_background.setVisibility(View.GONE);
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).normalAnimation.setVisibility(View.GONE);
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setVisibility(View.VISIBLE);
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).viewLine.setVisibility(View.INVISIBLE);
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).like.setVisibility(View.GONE);
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).superlike.setVisibility(View.GONE);
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setClickable(false);
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setText("Winked");
                                                    ((ItemViewHolder) baseRequestData.getViewHolder()).sent_superlike.setTextColor(Color.parseColor("#FF4500"));
                                                    // The user object from the request is updated
                                                    // directly, so the change holds even if the row
                                                    // moved. notifyDataSetChanged then rebinds all rows,
                                                    // and the bind's SUPERLIKE state matches what was
                                                    // just drawn.
                                                    request.user.setIs_matched(0);
                                                    request.user.setRequest_status("SUPERLIKE");
                                                    notifyDataSetChanged();

                                                }
                                            }, 1800);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            //Finally, just start the animation.
                            baseRequestData.getBaseView().startAnimation(animationShake);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (request.requestType.equals("DISLIKE")) {

                    // The row is found by the request's user, since the holder may show another
                    // row by now, and a user already removed is not removed again. Removing the
                    // row shifts every later position down by one. Click handlers read
                    // getAdapterPosition(), so they follow the shift. alllist is the list the
                    // caller passed in, so the caller's list loses the entry too.
                    int pos = alllist.indexOf(request.user);
                    if (pos != -1) {
                        alllist.remove(pos);
                        notifyItemRemoved(pos);
                    }
                }
                break;
            // user-in-town check passed, send the pending request
            case 119:
                // The position is looked up from the request's user, since rows may have moved
                // and the holder may show another row by now. The request type comes with the
                // request too, since taps on other rows may have changed resquestFor.
                UserRequestData check = (UserRequestData) baseRequestData;
                int posss = alllist.indexOf(check.user);
                if (check.requestType.equals("LIKE")) {
                    // The holder and tapped view go on to the like request, so its reply updates
                    // the same row and re-enables the same button on failure.
                    serverRequestForLIKE("LIKE", "1", alllist.get(posss).getUserid(), posss, (ItemViewHolder) baseRequestData.getViewHolder(), baseRequestData.getBaseView());
                } else if (check.requestType.equals("SUPERLIKE")) {
                    serverRequestForLIKE("SUPERLIKE", "1", alllist.get(posss).getUserid(), posss, (ItemViewHolder) baseRequestData.getViewHolder(), baseRequestData.getBaseView());
                } else if (check.requestType.equals("DISLIKE")) {
                    serverRequestForLIKE("DISLIKE", "0", alllist.get(posss).getUserid(), posss, (ItemViewHolder) baseRequestData.getViewHolder(), baseRequestData.getBaseView());

                }
                break;

            default:
                break;
        }
    }


    /**
     * Handles a failed reply by tag. Both known tags re-enable the button kept in the request;
     * other tags are ignored.
     */
    @Override
    public void onFailure(String message, String json, BaseRequestData baseRequestData) {
        switch (baseRequestData.getTag()) {
            case 113:
                Log.e("failer response", json);
                // The button is re-enabled for every failure, whatever the body holds.
                baseRequestData.getBaseView().setClickable(true);
                baseRequestData.getBaseView().setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // remaining_time is in seconds, since startTimer multiplies it by 1000 for the
                    // countdown. balance and remaining_time are both required, or the catch shows
                    // the message.
                    int balance = jsonObject.getInt("balance");
                    int remaining_time = jsonObject.getInt("remaining_time");
                    String msg = jsonObject.getString("msg");
                    // Dialogs open only when balance is 0 and msg matches one of two texts,
                    // compared ignoring case; any other failure just leaves the re-enabled button.
                    if (balance == 0) {
                        if (msg.equalsIgnoreCase("You reached your daily LIKE limit")) {
                            // gsondata, gsomSuperLike and gsonMemberShip are the preference
                            // snapshots taken in the constructor. A paid user who still has
                            // superlikes gets the plain notice. A paid user with none is offered
                            // superlike plans, and an unpaid user is offered membership. A
                            // non-numeric or missing value throws, and the catch below shows the
                            // message instead.
                            if (Integer.parseInt(gsondata.getIs_paid()) == 1) {
                                if (Integer.parseInt(gsondata.getSuperlike_balance()) > 0) {
                                    showStartWithSwipeDialog();
                                } else {
                                    showSuperLikeDialog(gsomSuperLike.getData(), "like", remaining_time);
                                }
                            } else {
                                showMembershipDialogForLike(gsonMemberShip.getData(), remaining_time);
                            }
                        } else if (msg.equalsIgnoreCase("You reached your daily SUPERLIKE limit")) {
                            // A superlike limit offers superlike plans to paid and unpaid users
                            // alike; showSuperLikeDialog itself hides the membership option for
                            // paid users.
                            showSuperLikeDialog(gsomSuperLike.getData(), "superlike", remaining_time);
                        }
                    }
                } catch (Exception e) {
                    // A body without balance or remaining_time, or a missing plan or user
                    // preference, still shows why the request failed.
                    e.printStackTrace();
                    Common.showToast(mctx, message);
                }

                break;
            case 119:
                Common.showToast(mctx, message);
                // The like request was not sent, so the tapped button is turned back on.
                baseRequestData.getBaseView().setClickable(true);
                baseRequestData.getBaseView().setEnabled(true);
                break;

            default:
                break;
        }

    }

    /**
     * Full-screen match dialog. Besides showing both photos and the expiry time, it records the
     * match locally: the minutes go to a per-user preference, a Chat row is inserted and, unless
     * the minutes are "0", an alarm is set for the expiry.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showmatchDialog(String self_defeating_time, int posss) {
        match_dialogView = new Dialog(mctx, R.style.CustomDialogTheme);
        match_dialogView.setContentView(R.layout.match_found_layout);
        Window window = match_dialogView.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears only the dim flag bit from the window flags and keeps the others, so the screen
        // behind is not darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        match_dialogView.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        match_dialogView.show();
        RegularTextView tv_send_message = match_dialogView.findViewById(R.id.tv_send_message);
        RegularTextView tv_keep_playing = match_dialogView.findViewById(R.id.tv_keep_playing);
        RegularTextView tv_msg = (RegularTextView) match_dialogView.findViewById(R.id.tv_msg);
        RegularTextView bottomtext = (RegularTextView) match_dialogView.findViewById(R.id.bottomtext);


        RoundedImageView iv_matches_pic = (RoundedImageView) match_dialogView.findViewById(R.id.iv_matches_pic);
        RoundedImageView iv_user_pic = (RoundedImageView) match_dialogView.findViewById(R.id.iv_user_pic);
        // getTimeFromSelfDefeatingTime parses the minutes, so a non-numeric value throws here,
        // after show() has already put the dialog on screen.
        String time = getTimeFromSelfDefeatingTime(self_defeating_time);
        // Strings come from the resources of LogotipoConnectionService.context, a static context,
        // rather than from mctx.
        bottomtext.setText(LogotipoConnectionService.context.getResources().getString(R.string.remember_if_you_both_dont_send_atleast_one_message_by) + " " + time + " " + LogotipoConnectionService.context.getResources().getString(R.string.this_match_will_disappear));

        // The other user's name is wrapped in a font tag and rendered by Html.fromHtml, so only
        // the name is coloured.
        tv_msg.setText(Html.fromHtml(LogotipoConnectionService.context.getResources().getString(R.string.you_and) + " " + "<font color='#9451F9'>" + alllist.get(posss).getName() + "</font>" + " " + LogotipoConnectionService.context.getResources().getString(R.string.like_each_other)));
        System.out.println("OtherImage" + mctx.getString(R.string.server_base_url) + alllist.get(posss).getThumb_image());
        System.out.println("Othermy" + mctx.getString(R.string.server_base_url) + myimageUrl);
        // Both photos load by appending paths to server_base_url: the other user's thumbnail and
        // the viewer's image passed to the constructor.
        Picasso.with(mctx).load(mctx.getString(R.string.server_base_url) + alllist.get(posss).getThumb_image()).into(iv_matches_pic);
        Picasso.with(mctx).load(mctx.getString(R.string.server_base_url) + myimageUrl).into(iv_user_pic);


        // One timestamp serves as both the chat's time and its match time.
        long match_time = Calendar.getInstance().getTimeInMillis();
        // The key is "self_defeating_time-" plus the other user's id, so each match keeps its own
        // minutes; the Chat row then reads the value back from this key.
        Common.SetPreferencesInteger(mctx, "self_defeating_time" + "-" + alllist.get(posss).getUserid(), Integer.parseInt(self_defeating_time));
        // The match is stored as a Chat row with message id "0", an empty message, no unread
        // messages and status SENDING, holding both users' names and ids.
        Chat chat = new Chat();
        chat.frnd_user_id = alllist.get(posss).getUserid();
        chat.message_id = "0";
        chat.message = "";
        chat.frnd_name = alllist.get(posss).getName();
        chat.user_name = gsondata.getName();
        chat.user_id = gsondata.getUserid();
        chat.local_id = 0L;
        chat.readCount = 0;
        chat.isSend = true;
        chat.status = Status.SENDING;
        chat.time = match_time;
        chat.self_defeating_time = Common.getPreferencesInteger(mctx, "self_defeating_time" + "-" + alllist.get(posss).getUserid());
        chat.match_time = match_time;
        DatabaseHelper databaseHelper = DatabaseHelper.getIntance(mctx);
        databaseHelper.insertChat(chat);
        // Minutes of "0" set no alarm; any other value schedules the expiry alarm for this pair.
        if (!self_defeating_time.equalsIgnoreCase("0")) {
            setAlarmManager(alllist.get(posss).getUserid(), gsondata.getUserid(), self_defeating_time);
        }
        tv_keep_playing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                match_dialogView.dismiss();
            }
        });
        // Send message dismisses the dialog and opens the chat with this user; posss was fixed
        // when the dialog opened.
        tv_send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                match_dialogView.dismiss();
                Intent intent = new Intent();
                intent.setClass(mctx, SingleChatActivity.class);
                intent.putExtra("otheruserid", alllist.get(posss).getUserid());
                intent.putExtra("otherUserName", alllist.get(posss).getName());
                mctx.startActivity(intent);
                mctx.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    /**
     * Clock time the match expires: now plus the minutes converted to seconds, formatted as
     * 12-hour "hh:mm a". Example: "90" at 10:15 AM gives 11:45 AM.
     */
    private String getTimeFromSelfDefeatingTime(String self_defeating_time) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, Integer.parseInt(self_defeating_time) * 60);
        Date currentTime = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        String formattedDate = dateFormat.format(currentTime).toString();
        System.out.println(formattedDate);
        return formattedDate;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone to epoch milliseconds. On a
     * ParseException date stays null and date.getTime() throws NullPointerException.
     */
    private long getTimeStamp(String dtdate) {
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

    private RequestedServiceDataModel requestedServiceDataModel;

    /**
     * Sets an exact wake-up alarm at now plus the given minutes. When it fires,
     * AlarmManagerBroadcastReceiver gets action "self_defeating_match_alarm" with the other user's
     * id.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setAlarmManager(String otheruserid, String userid, String self_defeating_time) {

        // Minutes to seconds: "30" puts the alarm 1800 seconds from now, the same instant
        // getTimeFromSelfDefeatingTime displayed.
        int time = Integer.parseInt(self_defeating_time);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, time * 60);

        AlarmManager am = (AlarmManager) mctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mctx, AlarmManagerBroadcastReceiver.class);
        intent.setAction("self_defeating_match_alarm");
        intent.putExtra("otherid", otheruserid);
        // The request code is Common.pairId of the two ids, as the cancelling side computes it. The
        // same code and intent for the same pair give back the same PendingIntent, so a new alarm
        // replaces the earlier one.
        PendingIntent pi = PendingIntent.getBroadcast(mctx, Common.pairId(otheruserid, userid), intent, 0);

        Log.d("alarmSet", "Set");
        am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    /**
     * Shown to a paid user who hits the like limit but still has superlikes; OK cancels it.
     */
    private void showStartWithSwipeDialog() {
        Dialog dialog = new Dialog(mctx);
        dialog.setContentView(R.layout.dialog_for_no_like_superlikes_more);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Membership offer for an unpaid user out of likes, with a countdown of remaining_time
     * seconds. Choosing a plan sets PRODUCT_ID, and the buy button passes it with planType to
     * purchasePlan.
     */
    private void showMembershipDialogForLike(ArrayList<SuperLike.DataSuperLike> data, int remaining_time) {
        // Cleared so a product chosen in an earlier dialog is not bought from this one.
        PRODUCT_ID = "";

        Dialog dialog = new Dialog(mctx, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_plan_membership_withtimer);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Touching outside dismisses the dialog, which also cancels its countdown through the
        // listener startTimer installs.
        dialog.setCanceledOnTouchOutside(true);
        ImageView user_image = dialog.findViewById(R.id.user_image);
        ImageView iv_bottem = dialog.findViewById(R.id.iv_bottem);
        RegularTextView txt_time = (RegularTextView) dialog.findViewById(R.id.txt_time);
        RegularTextView view1 = (RegularTextView) dialog.findViewById(R.id.tv_otherUserNameMsg);
        txt_time.setVisibility(View.VISIBLE);
        MediumTextView txt_get_membership = (MediumTextView) dialog.findViewById(R.id.txt_get_membership);
        SelctedLineareLayout layout = (SelctedLineareLayout) dialog.findViewById(R.id.llplans);
        RecyclerView llPlansList = (RecyclerView) dialog.findViewById(R.id.llPlansList);
        ImageView iv_starcircle = dialog.findViewById(R.id.iv_starcircle);
        // otherUserImage holds the thumbnail stored by the latest tap on any card.
        Picasso.with(mctx).load(mctx.getString(R.string.server_base_url) + otherUserImage).placeholder(R.drawable.user_placeholder).into(user_image);
        llPlansList.setLayoutManager(new LinearLayoutManager(mctx, LinearLayoutManager.HORIZONTAL, false));
        // The selection callback does not use pos; it scans the list for the first item flagged
        // selected and copies its id, product id and amount, and planType becomes "membership".
        MembershipPlanAdapter llPlansAdapter = new MembershipPlanAdapter(mctx, data, new MembershipPlanAdapter.getClickCallback() {
            @Override
            public void getclick(int pos) {

                for (int i = 0; i < data.size(); i++) {

                    if (data.get(i).isIs_selected()) {
                        memberPlanid = data.get(i).getId();
                        UserInTownFragment.planType = "membership";
                        PRODUCT_ID = data.get(i).getProduct_plan_id();
                        amount = data.get(i).getAmount();
                        break;
                    }
                }
            }
        });
        llPlansList.setAdapter(llPlansAdapter);
        txt_get_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // equalsIgnoreCase("") is true only for an empty string, so a selected product id
                // goes to buyPlan and the dialog closes; with none, the user is asked to select a
                // plan.
                if (!(PRODUCT_ID.equalsIgnoreCase(""))) {
                    purchasePlan.buyPlan(PRODUCT_ID, UserInTownFragment.planType);
                    dialog.dismiss();
                } else {
                    Common.showToast(mctx, LogotipoConnectionService.context.getResources().getString(R.string.please_select_a_Plan));
                }

            }
        });
        iv_bottem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Starts the countdown on txt_time and ties its cancellation to this dialog's dismissal.
        startTimer(remaining_time, txt_time, "like", dialog);
        // Glide loads the transform drawable into the star circle, using the static service
        // context.
        Glide.with(LogotipoConnectionService.context).load(R.drawable.transform).into(iv_starcircle);
        dialog.show();
    }

    /**
     * Superlike plan offer with a countdown. type picks the out-of-likes or out-of-winks text, and
     * paid users see no membership option.
     */
    private void showSuperLikeDialog(ArrayList<SuperLike.DataSuperLike> data, String type, int remaining_time) {
        PRODUCT_ID = "";

        Dialog dialog = new Dialog(mctx, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_plan_winks_withtimer);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        ImageView user_image = dialog.findViewById(R.id.user_image);
        ImageView iv_bottem = dialog.findViewById(R.id.iv_bottem);
        RegularTextView txt_time = dialog.findViewById(R.id.txt_time);
        RegularTextView view1 = (RegularTextView) dialog.findViewById(R.id.tv_otherUserNameMsg);
        RegularTextView tv_text_for_likes_winks = (RegularTextView) dialog.findViewById(R.id.tv_text_for_likes_winks);
        txt_time.setVisibility(View.VISIBLE);
        MediumTextView txt_get_super_like = (MediumTextView) dialog.findViewById(R.id.txt_get_super_like);
        MediumTextView txt_get_membership = (MediumTextView) dialog.findViewById(R.id.txt_get_membership);
        SelctedLineareLayout layout = (SelctedLineareLayout) dialog.findViewById(R.id.llplans);
        RecyclerView llPlansList = (RecyclerView) dialog.findViewById(R.id.llPlansList);
        Picasso.with(mctx).load(mctx.getString(R.string.server_base_url) + otherUserImage).placeholder(R.drawable.user_placeholder).into(user_image);
        RelativeLayout llorline = dialog.findViewById(R.id.llorline);
        if (type.equalsIgnoreCase("like")) {
            tv_text_for_likes_winks.setText(LogotipoConnectionService.context.getResources().getString(R.string.you_are_out_of_likes));
        } else {
            tv_text_for_likes_winks.setText(LogotipoConnectionService.context.getResources().getString(R.string.you_are_out_of_winks));
        }
        // gsondata from the constructor decides: is_paid 1 hides the "or" row and the membership
        // button, and any other number shows them.
        if (Integer.parseInt(gsondata.getIs_paid()) == 1) {
            llorline.setVisibility(View.GONE);
            txt_get_membership.setVisibility(View.GONE);
        } else {
            llorline.setVisibility(View.VISIBLE);
            txt_get_membership.setVisibility(View.VISIBLE);
        }
        llPlansList.setLayoutManager(new LinearLayoutManager(mctx, LinearLayoutManager.HORIZONTAL, false));
        // Same scan as the membership dialogs, but it records superlikeId and sets planType to
        // "superlike".
        SuperLikePlanAdapter llPlansAdapter = new SuperLikePlanAdapter(mctx, data, new SuperLikePlanAdapter.getClickCallback() {
            @Override
            public void getclick(int pos) {
                for (int i = 0; i < data.size(); i++) {

                    if (data.get(i).isIs_selected()) {
                        superlikeId = data.get(i).getId();
                        amount = data.get(i).getAmount();
                        PRODUCT_ID = data.get(i).getProduct_plan_id();
                        UserInTownFragment.planType = "superlike";
                        break;
                    }
                }
            }
        });
        llPlansList.setAdapter(llPlansAdapter);
        startTimer(remaining_time, txt_time, type, dialog);
        txt_get_super_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(PRODUCT_ID.equalsIgnoreCase(""))) {
                    purchasePlan.buyPlan(PRODUCT_ID, UserInTownFragment.planType);
                    dialog.dismiss();
                } else {
                    Common.showToast(mctx, LogotipoConnectionService.context.getResources().getString(R.string.please_select_a_Plan));
                }
            }
        });
        iv_bottem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Switches to the plain membership dialog. Dismissing this one cancels its countdown, and
        // showMembershipDialog resets PRODUCT_ID before its own selection.
        txt_get_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showMembershipDialog(gsonMemberShip.getData());
            }
        });
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        ImageView img_one = dialog.findViewById(R.id.img_one);
        ImageView img_two = dialog.findViewById(R.id.img_two);
        ImageView img_three = dialog.findViewById(R.id.img_three);
        Glide.with(LogotipoConnectionService.context).load(R.drawable.starwinkring1).into(img_one);
        Glide.with(LogotipoConnectionService.context).load(R.drawable.starwinkring1).into(img_two);
        Glide.with(LogotipoConnectionService.context).load(R.drawable.starwinkring1).into(img_three);
        // Set before any selection too, so planType reflects this dialog even if an earlier dialog
        // had set "membership".
        UserInTownFragment.planType = "superlike";
        dialog.show();
    }

    /**
     * Counts down time seconds on txt_time, ticking every 500 ms, and cancels the countdown when
     * the given dialog is dismissed.
     */
    private void startTimer(int time, RegularTextView txt_time, String type, Dialog dialog) {

        totalTimeCountInMilliseconds = time * 1000;
        // Each call starts a new timer and overwrites countDownTimer. A timer started earlier
        // keeps ticking on its own view until its dialog is dismissed.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {

            // 500 means, onTick function will be called at every 500 milliseconds

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Whole seconds left, rounded down: 59999 ms gives 59.
                long seconds = leftTimeInMilliseconds / 1000;

                // Below the threshold each tick flips visibility, so the time shows on every other
                // tick; blink is one field shared by all timers.
                if (leftTimeInMilliseconds < timeBlinkInMilliseconds) {
                    if (blink) {
                        txt_time.setVisibility(View.VISIBLE);
                        // if blink is true, textview will be visible
                    } else {
                        txt_time.setVisibility(View.INVISIBLE);
                    }

                    blink = !blink; // toggle the value of blink
                }

                // 3725 seconds becomes 01:02:05: 3725/3600 is 1 hour, 125/60 is 2 minutes and
                // 3725%60 is 5 seconds.
                txt_time.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60)));

            }

            @Override
            public void onFinish() {
                // this function will be called when the timecount is finished
                txt_time.setVisibility(View.GONE);
            }
        }.start();
        // Captured locally because countDownTimer is overwritten by the next dialog's timer; the
        // dismiss listener must cancel this dialog's own timer.
        final CountDownTimer timer = countDownTimer;
        // Replaces any dismiss listener set earlier on this dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                timer.cancel();
            }
        });
    }

    /**
     * Plain membership offer, reached from the superlike dialog, with no timer and no photo;
     * selection and purchase work as in showMembershipDialogForLike.
     */
    private void showMembershipDialog(ArrayList<SuperLike.DataSuperLike> data) {
        PRODUCT_ID = "";
        Dialog dialog = new Dialog(mctx, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_plan_membership);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        MediumTextView txt_get_membership = (MediumTextView) dialog.findViewById(R.id.txt_get_membership);
        ImageView iv_bottem = dialog.findViewById(R.id.iv_bottem);
        SelctedLineareLayout layout = (SelctedLineareLayout) dialog.findViewById(R.id.llplans);
        RecyclerView llPlansList = (RecyclerView) dialog.findViewById(R.id.llPlansList);
        ImageView iv_starcircle = dialog.findViewById(R.id.iv_starcircle);
        Glide.with(LogotipoConnectionService.context).load(R.drawable.transform).into(iv_starcircle);
        txt_get_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(PRODUCT_ID.equalsIgnoreCase(""))) {
                    purchasePlan.buyPlan(PRODUCT_ID, UserInTownFragment.planType);
                    dialog.dismiss();
                } else {
                    Common.showToast(mctx, LogotipoConnectionService.context.getResources().getString(R.string.please_select_a_Plan));
                }
            }
        });
        iv_bottem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        llPlansList.setLayoutManager(new LinearLayoutManager(mctx, LinearLayoutManager.HORIZONTAL, false));
        MembershipPlanAdapter llPlansAdapter = new MembershipPlanAdapter(mctx, data, new MembershipPlanAdapter.getClickCallback() {
            @Override
            public void getclick(int pos) {

                for (int i = 0; i < data.size(); i++) {

                    if (data.get(i).isIs_selected()) {
                        memberPlanid = data.get(i).getId();
                        UserInTownFragment.planType = "membership";
                        PRODUCT_ID = data.get(i).getProduct_plan_id();
                        amount = data.get(i).getAmount();
                        break;
                    }
                }
            }
        });
        llPlansList.setAdapter(llPlansAdapter);
        dialog.show();
    }

    /**
     * Replaces the list reference, not its contents, and rebinds every row; later dislikes remove
     * items from this new list.
     */
    public void setData(ArrayList<AllUsersResponse.Data> newdata) {
        alllist = newdata;

        notifyDataSetChanged();
    }

    /**
     * A town check or like request with its type and the user it is for, since the row's holder
     * may show another user, and resquestFor another type, by the time the reply arrives.
     */
    private static class UserRequestData extends BaseRequestData {
        /**
         * Set when the request is built and read by the tag-113 and tag-119 success branches to
         * choose what to do.
         */
        private String requestType;
        /**
         * The item object the tap came from. indexOf finds its current position while it is still
         * in the list, and the animation callbacks update it directly.
         */
        private AllUsersResponse.Data user;
    }

    /**
     * Looks up each row view once by id. The divider is R.id.view and the center Lottie view is
     * R.id.superlike_center, and the tags set in onBindViewHolder point back to this holder.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        BoldTextView tv_name;
        BoldTextView tv_occupasion;

        LinearLayout ll_bottom;
        ImageView like;
        ImageView superlike;
        RelativeLayout ll_main;
        CardView card_view;
        ImageView cross;
        private MediumTextView sent_superlike;
        ImageView userimage;
        private View viewLine;
        private ImageView rippleImage;
        private ProgressBar pb;
        private RippleBackground ripple_background;
        LottieAnimationView normalAnimation;


        public ItemViewHolder(View itemView) {
            super(itemView);

            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.tv_occupasion = itemView.findViewById(R.id.tv_occupasion);
            this.sent_superlike = itemView.findViewById(R.id.sent_superlike);
            this.ll_bottom = itemView.findViewById(R.id.ll_bottom);
            this.like = itemView.findViewById(R.id.like);
            this.superlike = itemView.findViewById(R.id.superlike);
            this.cross = itemView.findViewById(R.id.cross);
            this.ll_main = itemView.findViewById(R.id.ll_main);
            this.card_view = itemView.findViewById(R.id.card_view);
            this.pb = itemView.findViewById(R.id.progresbar);
            this.viewLine = itemView.findViewById(R.id.view);
            this.rippleImage = itemView.findViewById(R.id.rippleImage);
            this.userimage = itemView.findViewById(R.id.userimage);
            this.ripple_background = itemView.findViewById(R.id.ripple_background);
            this.normalAnimation = itemView.findViewById(R.id.superlike_center);


        }

    }
}
