/*
 * Shows, in a two-column grid, the users the server returns for one town, and handles in-app
 * purchases started from that list. onResume, pull-to-refresh and two local broadcasts each clear
 * the held response and send a search (tag 112). onSuccess or onFailure then builds the adapter
 * and copies balances and paid state into the stored "data" profile. buyPlan records the product
 * and plan type and starts the billing flow. The purchase callback sends the order id for
 * confirmation (tag 125), and that reply replaces the stored profile.
 */
package com.jalvenex.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.jalvenex.android.R;
import com.jalvenex.android.SpacesItemDecoration;
import com.jalvenex.android.activities.CommnNavigationActivity;
import com.jalvenex.android.activities.EditProfilePictureActivity;
import com.jalvenex.android.adapters.UserAdapter;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.interfaces.GetUpdatedLatLng;
import com.jalvenex.android.interfaces.PurchasePlan;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.AllUsersResponse;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.MyApplication;
import com.jalvenex.android.utils.SelctedLineareLayout;

import java.util.Calendar;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInTownFragment extends Fragment implements ResponseDelegate, PurchasePlan {


    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    ImageView iv_bin;
    private RecyclerView recyclerView;
    private ImageView nouser;
    private SwipeRefreshLayout SwipeRefresh;
   /**
    * Latest location the activity pushes through getUpdatedLatLng, kept as text. "0.0" means none
    * has arrived yet, and the refresh request checks for it.
    */
   private String mlng = "0.0";
   private String mlat = "0.0";
    private Activity _activity;
    /**
     * Read from the "townid" argument. An empty value stops each user search before any request is
     * sent.
     */
    private String town_id;
    private RequestedServiceDataModel requestedServiceDataModel;
    /**
     * Held user list for the current search. Null tells onSuccess to build a new adapter; non-null
     * tells it to append the reply's users.
     */
    private AllUsersResponse allUsersResponse;
    private GridLayoutManager mlayoutmanager;
    private UserAdapter alluseradapter;
    private GetUpdatedLatLng getUpdatedLatLng;
    private String town_name;

    /**
     * Signed-in user's profile, parsed from the "data" preference when the view is built. It
     * supplies the userid and thumbnail for requests and the adapter.
     */
    private GsonData.Data gsondata;

    private FrameLayout container;

    /**
     * Overlay shown when a search reply has ask_image "1". The takepic and cross buttons both hide
     * it, and all three fields are nulled by ButterKnife.unbind.
     */
    @Bind(R.id.takepic)
    LinearLayout takepic;
    @Bind(R.id.cross)
    LinearLayout cross;
    @Bind(R.id.trans)
    LinearLayout trans;

    private BillingProcessor bp;
    /**
     * Set by buyPlan and sent as plan_id when the purchase is confirmed.
     */
    private String productId;

    /**
     * Static, so every instance shares one value. buyPlan writes it, and the payment confirmation
     * sends it as payment_for.
     */
    public static String planType;

    /**
     * Holds this fragment, and is passed to UserAdapter as its PurchasePlan.
     */
    private PurchasePlan purchasePlan;

    private boolean readyToPurchase = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_users, container, false);
        ButterKnife.bind(this, v);
        _activity = getActivity();
        purchasePlan = this;
        town_id = getArguments().getString("townid");
        town_name = getArguments().getString("townname");

        Gson gson = new Gson();
        // Parsed once here. Later balance updates rewrite the preference but not this copy.
        gsondata = gson.fromJson(Common.getPreferences(_activity, "data"), GsonData.Data.class);
        recyclerView = (RecyclerView) v.findViewById(R.id.scroll);

        SwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swpie_refresh);
        FrameLayout frameLayout= (FrameLayout) v.findViewById(R.id.container);

        nouser = (ImageView) v.findViewById(R.id.nouser);
        RecyclerView.ItemAnimator animator = new LandingAnimator();
        animator.setRemoveDuration(300);
        recyclerView.setItemAnimator(animator);
        // Two columns per row.
        mlayoutmanager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mlayoutmanager);

        recyclerView.addItemDecoration(new SpacesItemDecoration(2, 35, false));

        TitleNHeadingTextView title=(TitleNHeadingTextView)getActivity().findViewById(R.id.title);



            title.setText(town_name);


        // The picture prompt starts hidden. A search reply with ask_image "1" shows it.
        trans.setVisibility(View.GONE);
        // Registered here and unregistered in onDestroyView, so broadcasts reach only a fragment
        // whose view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unMatchUserBroadCastReceiver, new IntentFilter("UN_MATCH_USER"));

        // Handed to the activity in onViewCreated so it can report new coordinates. They are
        // stored as text, e.g. 51.5 becomes "51.5", for the refresh request.
        getUpdatedLatLng = new GetUpdatedLatLng() {
            @Override
            public void recieveLatLng(Double lat, Double lng) {
                mlat = String.valueOf(lat);
                mlng = String.valueOf(lng);
            }
        };

        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the held response first, so the reply builds a fresh adapter instead of
                // appending to the old list.
                if (!town_id.equals("")) {
                    allUsersResponse = null;
                    recyclerView.setVisibility(View.INVISIBLE);
                    recyclerView.setAdapter(null);
                    serverRequestForGetUSERSFromRefresh(-1);
                } else {
                    Common.showToast(getActivity(), getString(R.string.this_is_not_a_valid_town));
                }
            }
        });

        SelctedLineareLayout sellayout = (SelctedLineareLayout) getActivity().findViewById(R.id.ll_selected);

        sellayout.setselected(1);
        // Billing setup continues even when the service is unavailable; the toast only informs the
        // user.
        if (!BillingProcessor.isIabServiceAvailable(getActivity())) {
            Common.showToast(getActivity(), getString(R.string.in_app_billing_service_unavailable));
        }

        bp = new BillingProcessor(getActivity(), LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Relies on productId and planType already set by buyPlan, because the
                // confirmation request reads both.
                serverRequestForPayementConfirm(details.purchaseInfo.purchaseData.orderId);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                for (String sku : bp.listOwnedProducts())
                    Log.d("Jalvenex", "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d("Jalvenex", "Owned Subscription: " + sku);

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
            }
        });

        // Listens for foreground notifications. The receiver is removed in onDestroyView along
        // with the unmatch receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));

        return v;
    }


    private void checkOnceADayPic() {
        int currendate = Calendar.getInstance().get(Calendar.DATE);
        Log.e("date", currendate + "");

        SharedPreferences myPrefs = getActivity().getSharedPreferences("appInfo", Context.MODE_PRIVATE);
        int date = myPrefs.getInt("date", 0);
        if (date != currendate) {
            trans.setVisibility(View.VISIBLE);

            SharedPreferences.Editor prefsEditor = myPrefs.edit();
            prefsEditor.putInt("date", currendate);
            prefsEditor.commit();

        } else {
            trans.setVisibility(View.GONE);
        }
    }

    //===========================Server Request For Get USERS==================================//
    private void serverRequestForGetUSERS(int pageno) {

        // Same request as the refresh variant except for location: this one always sends the
        // stored lat and lng preferences.
        requestedServiceDataModel = new RequestedServiceDataModel(getActivity(), this);
        BaseRequestData data = new BaseRequestData();
        data.setWebservice("ws-search.php");
        data.setTag(112);
        data.setServiceType(1);

        requestedServiceDataModel.putQurry("lat", Common.getPreferences(_activity, "lat"));
        requestedServiceDataModel.putQurry("lng", Common.getPreferences(_activity, "lng"));
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("town_id", town_id);
        requestedServiceDataModel.putQurry("pageno", "" + pageno);
        requestedServiceDataModel.setWebServiceType("nearby");
        requestedServiceDataModel.setBaseRequestData(data);
        requestedServiceDataModel.execute();
    }

    private void serverRequestForGetUSERSFromRefresh(int pageno) {

        requestedServiceDataModel = new RequestedServiceDataModel(getActivity(), this);
        BaseRequestData data = new BaseRequestData();
        data.setWebservice("ws-search.php");
        data.setTag(112);
        data.setServiceType(1);
        // Prefer the latest received location over the stored one
        if(!mlat.equals("0.0") && !mlng.equals("0.0")) {
            requestedServiceDataModel.putQurry("lat", mlat);
            requestedServiceDataModel.putQurry("lng", mlng);
        }else{
            requestedServiceDataModel.putQurry("lat", Common.getPreferences(_activity, "lat"));
            requestedServiceDataModel.putQurry("lng", Common.getPreferences(_activity, "lng"));
        }

        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("town_id", town_id);
        requestedServiceDataModel.putQurry("pageno", "" + pageno);
        requestedServiceDataModel.setWebServiceType("nearby");
        requestedServiceDataModel.setBaseRequestData(data);
        requestedServiceDataModel.execute();
    }

    //===========================RESPONSE CALLBACKS=============================================//
    @Override
    public void onNoNetwork(String message, BaseRequestData requestData) {
        //-------ACTION IF NO NETWORK FOUND: stop the refresh and show the empty view, as a failure does
        if (requestData.getTag() == 112) {
            SwipeRefresh.setRefreshing(false);
            nouser.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String message, String result, BaseRequestData requestData) {
        Log.e("ALLUSERS", result);
        // trans is unbound (null) once the screen is left; a late reply then changes nothing
        if (requestData.getTag() == 112 && trans != null) {

            SwipeRefresh.setRefreshing(false);
            nouser.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            Gson gson = new Gson();

            try {


                // The list is detached before parsing. If Gson throws, the exception is only
                // logged and the list stays empty, while the JSON block below still runs.
                recyclerView.setAdapter(null);
                // Each search caller nulls allUsersResponse first, so a search reply takes this
                // branch. The else branch appends a reply's users to the held list and gives the
                // merged list to the adapter.
                if (allUsersResponse == null) {
                    recyclerView.setAdapter(null);
                    allUsersResponse = gson.fromJson(result, AllUsersResponse.class);
                    // The adapter gets the last pushed coordinates (possibly "0.0"), the town, the
                    // user's id and thumbnail, the paid flag, the billing processor, and this
                    // fragment for purchases.
                    alluseradapter = new UserAdapter(_activity, allUsersResponse.getData(), mlat, mlng, gsondata.getUserid(), town_id,gsondata.getThumb_image(),allUsersResponse.getIs_paid(),bp,purchasePlan);
                    recyclerView.setAdapter(alluseradapter);

                } else {
                    AllUsersResponse localresponse = gson.fromJson(result, AllUsersResponse.class);
                    // A page with no data adds nothing and leaves the adapter as it is.
                    if (localresponse.getData() != null) {
                        allUsersResponse.getData().addAll(localresponse.getData());
                        alluseradapter.setData(allUsersResponse.getData());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // The reply is parsed again as plain JSON for status, balances, prompt and town. A
                // missing key throws, and the rest of this block is skipped.
                JSONObject localobjcect = new JSONObject(result);

                String msg = localobjcect.getString("msg");
                String status = localobjcect.getString("status");

                if (status.equalsIgnoreCase("true")) {

                    int is_paid = localobjcect.getInt("is_paid");
                    int like_balance = localobjcect.getInt("like_balance");
                    int superlike_balance = localobjcect.getInt("superlike_balance");

                    String ask_image = localobjcect.getString("ask_image");

                    JSONObject jsonObjectTowndata = localobjcect.getJSONObject("townData");
                    TextView tvLocation = (TextView) _activity.findViewById(R.id.tv_location);
                    // Re-reads the stored profile, overwrites its like, superlike and paid fields
                    // with the reply's values as strings, and saves it back. Other profile fields
                    // keep their stored values.
                    GsonData.Data data = gson.fromJson(Common.getPreferences(getActivity(), "data"), GsonData.Data.class);
                    data.setSuperlike_balance(String.valueOf(localobjcect.getInt("superlike_balance")));
                    data.setLike_balance(String.valueOf(localobjcect.getInt("like_balance")));
                    data.setIs_paid(String.valueOf(localobjcect.getInt("is_paid")));
                    Common.SetPreferences(getActivity(), "data", new Gson().toJson(data));

                    // Only the text "1", ignoring case, shows the picture prompt; any other value
                    // hides it.
                    if (ask_image.equalsIgnoreCase("1")) {
                        trans.setVisibility(View.VISIBLE);
                    } else {
                        trans.setVisibility(View.GONE);
                    }


                    try {
                        String town_nameApi = jsonObjectTowndata.getString("town_name");
                        // Example: with argument "paris", a reply of "Paris" shows "Paris", and a
                        // reply of "Lyon" shows "paris". A different server name never replaces
                        // the requested town.
                        if (town_nameApi != null && town_nameApi.equalsIgnoreCase(town_name))
                            tvLocation.setText(town_nameApi);
                        else
                            tvLocation.setText(town_name);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A status other than "true" shows the server's msg. The list handling above
                    // has already run by this point.
                    Common.showToast(_activity, msg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestData.getTag() == 125) {
            try {
                JSONObject localobject = new JSONObject(result);
                // The reply's data object is stored as-is, replacing the whole "data" preference.
                Common.SetPreferences(getActivity(), "data", localobject.getJSONObject("data").toString());



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String message, String result, BaseRequestData requestData) {
        switch (requestData.getTag()) {
            case 112:
                // The view is already unbound, so a reply that arrives after onDestroyView touches
                // nothing.
                if (trans == null) {
                    break;
                }
                // The empty view is shown first. The body is then parsed for balances, prompt and
                // town; a body that is not JSON or lacks a key stops at the catch.
                getActivity().findViewById(R.id.bin).setVisibility(View.GONE);
                SwipeRefresh.setRefreshing(false);
                SwipeRefresh.setEnabled(true);
                nouser.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                try {
                    JSONObject localobjcect = new JSONObject(result);

                    int is_paid = localobjcect.getInt("is_paid");
                    int like_balance = localobjcect.getInt("like_balance");
                    int superlike_balance = localobjcect.getInt("superlike_balance");
                    JSONObject jsonObjectTowndata = localobjcect.getJSONObject("townData");
                    TextView tvLocation = (TextView) _activity.findViewById(R.id.tv_location);
                    TextView like = (TextView) _activity.findViewById(R.id.like);
                    TextView superlike = (TextView) _activity.findViewById(R.id.superlike);
                    String ask_image = localobjcect.getString("ask_image");
                    if (ask_image.equalsIgnoreCase("1")) {
                        trans.setVisibility(View.VISIBLE);
                    } else {
                        trans.setVisibility(View.GONE);
                    }
                    Gson gson = new Gson();
                    GsonData.Data data = gson.fromJson(Common.getPreferences(getActivity(), "data"), GsonData.Data.class);
                    data.setSuperlike_balance(String.valueOf(localobjcect.getInt("superlike_balance")));
                    data.setLike_balance(String.valueOf(localobjcect.getInt("like_balance")));
                    data.setIs_paid(String.valueOf(localobjcect.getInt("is_paid")));
                    Common.SetPreferences(getActivity(), "data", new Gson().toJson(data));
                    try {
                        // This local name hides the field, and here the server's town name is
                        // shown as-is, unlike in onSuccess.
                        String town_name = jsonObjectTowndata.getString("town_name");
                        if (town_name != null) {
                            tvLocation.setText(town_name);
                        } else {
                            tvLocation.setText("");
                        }
                    } catch (Exception e) {
                        tvLocation.setText("");
                        e.printStackTrace();
                    }

                    // Example: is_paid 0 with like_balance 5 shows "5". Any non-zero is_paid shows
                    // the infinity sign for likes, while superlikes always show their count.
                    if (is_paid == 0) {
                        like.setText("" + like_balance);
                        superlike.setText("" + superlike_balance);
                    } else {
                        like.setText("" + '\u221e');
                        superlike.setText("" + superlike_balance);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.requestApplyInsets(getActivity().findViewById(R.id.toolbar));

        ((CommnNavigationActivity) getActivity()).setrefrence(getUpdatedLatLng);
        ((CommnNavigationActivity) getActivity()).SetUpdrawer(2000, "User");

    }

    //-----Add toolbar margin at top of recyclerview
    private void addviewmargin() {

        View v = getActivity().findViewById(R.id.toolbar);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        params.setMargins(0, v.getHeight() - 20, 0, 0);
        recyclerView.setLayoutParams(params);
    }


    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.bin).setVisibility(View.GONE);

        // Every return to the screen restarts the search from an empty list, so the grid is
        // rebuilt rather than extended.
        if (!town_id.equals("")) {
            allUsersResponse = null;
            recyclerView.setVisibility(View.INVISIBLE);
            recyclerView.setAdapter(null);
            serverRequestForGetUSERS(-1);
        } else {
            Common.showToast(getActivity(), getString(R.string.this_is_not_a_valid_town));
        }

        //===============GA=============//
        MyApplication.getInstance().trackScreenView("Profiles Screen");


    }




    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MATCHED notifications reload the list. An empty town id skips the reload
            // without a toast, unlike the other callers.
            if (intent.getStringExtra("notification_type").equalsIgnoreCase("MATCHED")) {
                if (!town_id.equals("")) {
                    allUsersResponse = null;
                    recyclerView.setVisibility(View.INVISIBLE);
                    recyclerView.setAdapter(null);
                    serverRequestForGetUSERSFromRefresh(-1);
                }
            }
        }
    };

    private BroadcastReceiver unMatchUserBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty otheruserid is ignored; otherwise the list reloads using the latest pushed
            // coordinates.
            if (!intent.getStringExtra("otheruserid").equalsIgnoreCase("")) {

                if (!town_id.equals("")) {
                    allUsersResponse = null;
                    recyclerView.setVisibility(View.INVISIBLE);
                    recyclerView.setAdapter(null);
                    serverRequestForGetUSERSFromRefresh(-1);
                }
                else {
                    Common.showToast(getActivity(), getString(R.string.this_is_not_a_valid_town));
                }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingProcessor gets the result first. Only results it does not handle reach the
        // default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void buyPlan(String productId, String planType) {
        this.productId = productId;
        this.planType = planType;

        // Plan type is compared ignoring case: "superlike" starts a one-time purchase and
        // "membership" a subscription. Any other value starts nothing, though both ids are still
        // stored.
        if(planType.equalsIgnoreCase("superlike")){
            bp.consumePurchase(productId);
            bp.purchase(getActivity(), productId );
        }else if(planType.equalsIgnoreCase("membership")){
               bp.consumePurchase(productId);
               bp.subscribe(getActivity(), productId);
            }
        }

    private void serverRequestForPayementConfirm(String strorderId) {
        // Confirms a completed purchase by sending the order id, the product and plan type stored
        // by buyPlan, and the userid preference. The reply (tag 125) replaces the stored profile.
        requestedServiceDataModel = new RequestedServiceDataModel(getActivity(), this);
        BaseRequestData data = new BaseRequestData();
        data.setWebservice("ws-payment.php");
        data.setTag(125);
        data.setServiceType(1);
        requestedServiceDataModel.setWebServiceType("PAYMENT-STATUS");
        requestedServiceDataModel.putQurry("invoiceno", strorderId);
        requestedServiceDataModel.putQurry("plan_id", productId);
        requestedServiceDataModel.putQurry("payment_for", planType);
        requestedServiceDataModel.putQurry("userid", Common.getPreferences(getActivity(), "userid"));
        requestedServiceDataModel.setBaseRequestData(data);
        requestedServiceDataModel.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers registered in onCreateView are removed here. After ButterKnife.unbind the
        // bound views are null, which the reply handlers check.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unMatchUserBroadCastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newForegroundNotificationBroadCastReceiver);
        ButterKnife.unbind(this);
    }




    @OnClick({R.id.takepic, R.id.cross})
    public void onViewClicked(View view) {
        // takepic and cross both hide the prompt and notify the server through the ask-image
        // update. takepic also opens the picture editor with isnewuser "0".
        switch (view.getId()) {
            case R.id.takepic:
                trans.setVisibility(View.GONE);
                serverRequestForUpDateAskImage();

                Intent intent = new Intent();
                intent.setClass(getActivity(), EditProfilePictureActivity.class);
                intent.putExtra("isnewuser", "0");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);



                break;
            case R.id.cross:
                trans.setVisibility(View.GONE);
                serverRequestForUpDateAskImage();

                break;
        }
    }

    /**
     * Sent without a progress bar. Its reply carries tag 134, which matches no branch in
     * onSuccess, so it changes nothing on screen.
     */
    private void serverRequestForUpDateAskImage() {
        requestedServiceDataModel = new RequestedServiceDataModel(getActivity(), this);
        BaseRequestData data = new BaseRequestData();
        data.setWebservice("ws-user.php");
        data.setTag(134);
        data.setServiceType(1);
        requestedServiceDataModel.setWebServiceType("UPDATE-ASK-IMAGE");
        requestedServiceDataModel.putQurry("userid", Common.getPreferences(getActivity(), "userid"));
        requestedServiceDataModel.setBaseRequestData(data);
        requestedServiceDataModel.executeWithoutProgressbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = getActivity().getSharedPreferences("PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = prefs.edit();

        PE.putInt("x", 1);
        PE.putInt("y", 3);

        PE.commit();


    }

}
