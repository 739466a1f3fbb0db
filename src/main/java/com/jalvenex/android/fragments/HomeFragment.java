/*
 * Shows a grid of nearby towns fetched page by page from the server, with pull-to-refresh, loading
 * more as the user scrolls, a reload that repeats every minute while resumed, and a rating prompt
 * made of three in-layout dialogs. onResume starts a Handler task that clears the list and
 * requests page 1. Replies come back through the ResponseDelegate callbacks, keyed by request tag
 * 111 for towns and 133 for ratings. A null townsResponse means the next towns reply replaces the
 * list, and otherwise it is appended. pageNumberForService, int_total_page and loadingMore
 * together decide whether scrolling asks for another page, and is_popup_refresh decides whether a
 * reply may change the rating dialogs.
 */
package com.jalvenex.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.CommnNavigationActivity;
import com.jalvenex.android.adapters.Home_adapter;
import com.jalvenex.android.fonts.RegularEditText;
import com.jalvenex.android.fonts.TitleNHeadingTextView;
import com.jalvenex.android.interfaces.GetUpdatedLatLng;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.response.gettersetter.TownsResponse;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.CommonMethods;
import com.jalvenex.android.utils.ExpandableHeightGridView;
import com.jalvenex.android.utils.MyApplication;
import com.jalvenex.android.utils.SelctedLineareLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements ResponseDelegate, View.OnClickListener {

    @Bind(R.id.home_gridview)
    ExpandableHeightGridView homeGridview;
    @Bind(R.id.notown)
    ImageView notown;
    @Bind(R.id.footerprogressbar)
    ProgressBar footerprogressbar;
    private View parentView;
    private Activity _activity;
    /**
     * The string "0.0" for both coordinates means no fix has arrived through the location callback
     * yet. Requests then fall back to the coordinates stored in preferences.
     */
    private String mlng = "0.0", mlat = "0.0";
    private CommonMethods commonMethods;
    private RequestedServiceDataModel requestedServiceDataModel;
    private GsonData.Data gsondata;
    private Home_adapter home_adapter;
    private TownsResponse townsResponse;
    private View footer;
    /**
     * Set to true when a next page is requested and back to false when its reply is merged. This
     * stops the many onScroll events that fire while a request is pending from sending duplicate
     * page requests.
     */
    private boolean loadingMore = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GetUpdatedLatLng getUpdatedLatLng;
    /**
     * The page that the next towns request asks for. It is reset to 1 by refresh, pause and the
     * repeating task, and advanced after each accepted reply while it does not exceed
     * int_total_page.
     */
    private int pageNumberForService = 1;
    /** The latest towns request; a reply to an older one (a page asked before a reset) is dropped. */
    private BaseRequestData townsRequest;
    /**
     * The total page count taken from the server's limit data. onPause sets it to 1, which stops
     * scroll paging until a fresh first-page reply sets it again.
     */
    int int_total_page;
    private int remainingTimeForAlarm = 0;
    private LinearLayout ll_cross_dialog_one, ll_cross_dialog_two, ll_cross_dialog_three, dialog_one, dialog_two, dialog_three;
    private ImageView iv_ok, iv_cross, iv_ok_three, iv_cross_three;
    /**
     * Holds the star value from the rating bar, truncated to an int, or -1 once the first rating
     * prompt is closed without a choice.
     */
    private int rating;
    private boolean is_compose_mail = false;
    private RatingBar ratingBar;
    private String suggestion = "";
    private Dialog progressdialog;
    /**
     * While true, a towns reply leaves the rating dialogs as they are. Refresh, paging and repeat
     * reloads set it; the user's answers in the rating dialogs clear it.
     */
    private boolean is_popup_refresh = false;
    Handler m_handler;
    Runnable m_handlerTask;
    private String otherid = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _activity = getActivity();
        parentView = inflater.inflate(R.layout.homefragment, null, false);

        // This must run before SetBodyFromUI, which immediately uses homeGridview and
        // footerprogressbar, both filled by the generated binder.
        ButterKnife.bind(this, parentView);

        SetBodyFromUI();

        return parentView;
    }

    /**
     * Looks up the dialog views and wires the listeners for refresh, grid scrolling, the dialog
     * buttons and the rating bar. It also reads the stored user data whose userid every request
     * sends, and hides the grid until the first towns reply arrives.
     */
    private void SetBodyFromUI() {


        ll_cross_dialog_one = (LinearLayout) parentView.findViewById(R.id.ll_cross_dialog_one);
        ll_cross_dialog_two = (LinearLayout) parentView.findViewById(R.id.ll_cross_dialog_two);
        ll_cross_dialog_three = (LinearLayout) parentView.findViewById(R.id.ll_cross_dialog_three);
        dialog_one = (LinearLayout) parentView.findViewById(R.id.dialog_one);
        dialog_two = (LinearLayout) parentView.findViewById(R.id.dialog_two);
        dialog_three = (LinearLayout) parentView.findViewById(R.id.dialog_three);
        iv_ok = (ImageView) parentView.findViewById(R.id.iv_ok);
        iv_ok_three = (ImageView) parentView.findViewById(R.id.iv_ok_three);
        iv_cross = (ImageView) parentView.findViewById(R.id.iv_cross);
        iv_cross_three = (ImageView) parentView.findViewById(R.id.iv_cross_three);
        ratingBar = (RatingBar) parentView.findViewById(R.id.rating);

        /*
         *
         * Set Header Title to jalvenex
         *
         * */
        TitleNHeadingTextView title = (TitleNHeadingTextView) getActivity().findViewById(R.id.title);
        title.setText(R.string.jalvenex_text);

        /* Select the first item of the ll_selected layout */
        SelctedLineareLayout ll_selected = ((SelctedLineareLayout) getActivity().findViewById(R.id.ll_selected));
        ll_selected.setselected(0);

        commonMethods = new CommonMethods(_activity, this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_refresh_layout);
        Gson gson = new Gson();
        // Parses the stored user JSON. Its userid is read by both request builders, so a missing
        // "data" preference would break every request.
        gsondata = gson.fromJson(Common.getPreferences(_activity, "data"), GsonData.Data.class);
        homeGridview.setVisibility(View.GONE);
        townsResponse = null;
        footerprogressbar.setVisibility(View.GONE);
        getUpdatedLatLng = new GetUpdatedLatLng() {
            @Override
            public void recieveLatLng(Double lat, Double lng) {
                mlat = String.valueOf(lat);
                mlng = String.valueOf(lng);
                Log.e("HomelatInterface", mlat);
                Log.e("HomelngInterface", mlng);

            }
        };

        /*
         *
         * Pull Refresh Listener
         *
         * */
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears townsResponse and restarts at page 1, so the reply rebuilds the
                // adapter instead of appending. is_popup_refresh keeps the rating dialogs
                // untouched by that reply.
                if (Common.getConnectivityStatus(_activity)) {
                    is_popup_refresh = true;
                    townsResponse = null;
                    pageNumberForService = 1;
                    footerprogressbar.setVisibility(View.GONE);
                    homeGridview.setVisibility(View.INVISIBLE);

                    Log.e("INREFRESH", "Called");

                    serverRequestForGetTowns(pageNumberForService, false, "swipeRefresh");
                } else {
                    // No request is sent, so the spinner would otherwise keep turning.
                    mSwipeRefreshLayout.setRefreshing(false);
                    Common.showToast(_activity, getString(R.string.please_check_internet_connection));

                }
            }
        });

        /*
         *
         * Gridview Scrolling Listener
         *
         * */
        homeGridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // enable/disable swiperefreshlayout based on the scroll of
                // the gridview
                int topRowVerticalPosition;

                // Pull-to-refresh is enabled only when the grid sits at its very top, meaning
                // first visible item 0 and a child top of 0 or more. Otherwise a downward swipe in
                // the middle of the list would trigger a refresh instead of scrolling.
                if (homeGridview == null || homeGridview.getChildCount() == 0)
                    topRowVerticalPosition = 0;
                else
                    topRowVerticalPosition = homeGridview.getChildAt(0).getTop();
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));


                // For example, with firstVisibleItem 8, visibleItemCount 4 and totalItemCount 12,
                // lastItem is 12, which equals the total, so the end of the grid is on screen.
                int lastItem = firstVisibleItem + visibleItemCount;

                /*
                 *
                 * Load the next page once the last item is visible
                 *
                 * */
                if (lastItem == totalItemCount && loadingMore == false && int_total_page != 1) {
                    // With 3 total pages, the counter reads 2 after page 1 and 3 after page 2.
                    // After page 3 it reads 4, so scrolling only hides the footer progress bar.
                    if (pageNumberForService <= int_total_page) {
                        is_popup_refresh = true;
                        loadingMore = true;
                        footerprogressbar.setVisibility(View.VISIBLE);
                        Log.e("INScroll", "Called");
                        serverRequestForGetTowns(pageNumberForService, false, "gridviewSwipe");
                    } else {
                        footerprogressbar.setVisibility(View.GONE);
                    }
                }
            }
        });

        /*
         *
         * Check if user can persuit defeating condition
         *
         * */
        Common common = new Common(getActivity());
        common.checkSeflDefeatingCondition(getActivity());

        /*
         * Event Handling
         * */
        ll_cross_dialog_one.setOnClickListener(this);
        ll_cross_dialog_two.setOnClickListener(this);
        iv_ok.setOnClickListener(this);
        iv_cross.setOnClickListener(this);
        ll_cross_dialog_three.setOnClickListener(this);
        iv_ok_three.setOnClickListener(this);
        iv_cross_three.setOnClickListener(this);
        // Ratings of 1 to 3 hide the first prompt and show dialog_two, which asks for a
        // suggestion. Ratings of 4 or 5 send the rating at once, and its tag 133 reply opens
        // dialog_three. The cast truncates, so 3.5 becomes 3.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating = (int) ratingBar.getRating();
                if (rating <= 3) {
                    dialog_one.setVisibility(View.GONE);
                    dialog_two.setVisibility(View.VISIBLE);
                } else {
                    dialog_one.setVisibility(View.VISIBLE);
                    serverRequestForSetRating(rating, "");
                }
            }
        });
    }

    /**
     * Stops the repeating reload so it cannot run while the fragment is paused. It also resets
     * paging, so the next reload starts fresh from page 1.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (m_handler != null && m_handlerTask != null) {
            m_handler.removeCallbacks(m_handlerTask);
            m_handler = null;
            m_handlerTask = null;
        }
        townsResponse = null;
        pageNumberForService = 1;
        int_total_page = 1;
        if (footerprogressbar != null)
            footerprogressbar.setVisibility(View.GONE);


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ONRESUME", "ONRESUME");
        MyApplication.getInstance().trackScreenView("Jalvenex-Zones Screen");
        getUpdatedLatLng = new GetUpdatedLatLng() {
            @Override
            public void recieveLatLng(Double lat, Double lng) {
                mlat = String.valueOf(lat);
                mlng = String.valueOf(lng);
                Log.e("HomelatInterface", mlat);
                Log.e("HomelngInterface", mlng);

            }
        };


        Log.e("INRESUME", "Called");


        // Removes any earlier task so that at most one reload loop is scheduled on the handler.
        if (m_handler != null && m_handlerTask != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
        m_handler = new Handler();
        m_handlerTask = new Runnable() {
            @Override
            public void run() {

                // is_popup_refresh is set only when a list was already shown. The first load after
                // a pause, which found townsResponse null, may therefore show the rating prompt,
                // while later repeats do not.
                if (townsResponse != null) {
                    is_popup_refresh = true;
                }
                townsResponse = null;
                loadingMore = false;
                pageNumberForService = 1;
                // Dropping the adapter and hiding the grid makes the coming reply build a new list
                // rather than append to the old one.
                home_adapter = null;
                if (homeGridview != null) {
                    homeGridview.setVisibility(View.GONE);
                    homeGridview.setAdapter(null);
                }

                Log.e("INHandler", "Called");

                if (!Common.getConnectivityStatus(_activity)) {
                    Common.showToast(_activity, getString(R.string.please_check_internet_connection));
                    // Returning here skips the postDelayed below, so the repeating reload stops
                    // until the next onResume.
                    return;
                }

                /*
                 *
                 * get nearby towns from server
                 *
                 * */
                if (mlat.equalsIgnoreCase("0.0") && mlng.equalsIgnoreCase("0.0")) {

                    if (!Common.getPreferences(getActivity(), "lat").equalsIgnoreCase("0.0") && (!Common.getPreferences(getActivity(), "lng").equalsIgnoreCase("0.0"))) {
                        serverRequestForGetTowns(pageNumberForService, true, "(!Common.getPreferences(getActivity(), \"lat\").equalsIgnoreCase(\"0.0\"))");
                    } else {
                        Common.showToast(_activity, getString(R.string.please_check_internet_connection));
                    }
                } else {
                    serverRequestForGetTowns(pageNumberForService, true, "(mlat.equalsIgnoreCase(\"0.0\"))");
                }

                /*
                 * m_handler repeats this task every minute
                 * */

                m_handler.postDelayed(m_handlerTask, 60 * 1000);
            }
        };
        // Running the task directly performs the first load at once instead of waiting one
        // interval.
        m_handlerTask.run();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The casts require the host activity to be a CommnNavigationActivity. It receives the
        // location listener created in SetBodyFromUI.
        getActivity().findViewById(R.id.bin).setVisibility(View.GONE);
        ((CommnNavigationActivity) _activity).setrefrence(getUpdatedLatLng);
        ((CommnNavigationActivity) _activity).SetUpdrawer(2000, "Town");
    }

    /*
     *
     * get nearby towns from server
     * pageno and isload is general parameter
     * text is only logged to show which caller made the request
     *
     * */
    private void serverRequestForGetTowns(final int pageno, final boolean isload, String text) {

        Log.e("text", text);

        if (Common.getConnectivityStatus(_activity)) {
            requestedServiceDataModel = new RequestedServiceDataModel(_activity, HomeFragment.this);
            BaseRequestData req = new BaseRequestData();
            req.setWebservice("ws-search.php");
            req.setTag(111);
            req.setServiceType(1);
            // The request is recorded before it is sent so that onSuccess can recognise its reply
            // and drop replies to earlier requests.
            townsRequest = req;
            // Live coordinates are used when a fix exists; otherwise the stored preference values
            // are sent.
            if (!mlat.equals("0.0") && !mlat.equals("0.0")) {
                requestedServiceDataModel.putQurry("lat", mlat);
                requestedServiceDataModel.putQurry("lng", mlng);
            } else {

                Log.e("lattttt", Common.getPreferences(_activity, "lat"));
                Log.e("lnggggg", Common.getPreferences(_activity, "lng"));

                requestedServiceDataModel.putQurry("lat", Common.getPreferences(_activity, "lat"));
                requestedServiceDataModel.putQurry("lng", Common.getPreferences(_activity, "lng"));
            }
            requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
            requestedServiceDataModel.putQurry("pageno", "" + pageno);
            requestedServiceDataModel.setWebServiceType("get-town");

            requestedServiceDataModel.setBaseRequestData(req);

            if (!isload) {
                requestedServiceDataModel.executeWithoutProgressbar();
            } else requestedServiceDataModel.execute();
        } else {

            Common.showToast(_activity, getString(R.string.please_check_internet_connection));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

    }

    @Override
    public void onNoNetwork(String message, BaseRequestData tag) {
        Common.showToast(_activity, getString(R.string.please_check_internet_connection));

    }

    @Override
    public void onSuccess(String message, String result, BaseRequestData tag) {

        // The tag set on each BaseRequestData routes the reply: 111 for the towns list and 133 for
        // a rating submission.
        switch (tag.getTag()) {
            case 111:
                // The views are unbound once the screen is left, and an older page's reply is stale.
                if (homeGridview == null || tag != townsRequest) {
                    break;
                }

                Gson gson = new Gson();
                mSwipeRefreshLayout.setRefreshing(false);
                homeGridview.setVisibility(View.VISIBLE);
                notown.setVisibility(View.GONE);
                footerprogressbar.setVisibility(View.GONE);
                // A null townsResponse means this reply is a first page. It is parsed into a new
                // response, the stored self_defeating_time and the total page count are updated,
                // and the grid is given a new adapter.
                if (townsResponse == null) {
                    townsResponse = gson.fromJson(result, TownsResponse.class);

                    Common.SetPreferences(getActivity(), "self_defeating_time", townsResponse.getSelf_defeating_time());

                    int_total_page = townsResponse.getLimit().getTotal_page();

                    homeGridview.setAdapter(null);
                    homeGridview.setExpanded(false);
                    homeGridview.setDrawingCacheEnabled(true);
                    homeGridview.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
                    home_adapter = new Home_adapter(_activity, townsResponse.getData());
                    homeGridview.setAdapter(home_adapter);
                    home_adapter.notifyDataSetChanged();

                    // For example, with 2 total pages the counter moves from 1 to 2 here. A later
                    // page-2 reply moves it to 3, which ends scroll paging.
                    if (pageNumberForService <= int_total_page)
                        pageNumberForService++;
                    loadingMore = false;
                } else {
                    TownsResponse loadMoreResponse = gson.fromJson(result, TownsResponse.class);

                    Common.SetPreferences(getActivity(), "self_defeating_time", townsResponse.getSelf_defeating_time());

                    if (loadMoreResponse.getData() != null) {
                        footerprogressbar.setVisibility(View.GONE);
                        int_total_page = townsResponse.getLimit().getTotal_page();
                        // Later pages are appended to the list held by townsResponse, and that
                        // combined list is passed back to the adapter. A reply whose data is null
                        // changes nothing and leaves loadingMore set.
                        townsResponse.getData().addAll(loadMoreResponse.getData());
                        home_adapter.setData(townsResponse.getData());
                        if (pageNumberForService <= int_total_page)
                            pageNumberForService++;
                        loadingMore = false;
                    }
                }

                // Only replies not caused by refresh, paging or a repeat reload can change the
                // rating prompt. An ask_rating of 0 hides both dialogs, and 1 clears the stars and
                // shows the first prompt.
                if (this.townsResponse != null && !is_popup_refresh) {
                    if (this.townsResponse.getAsk_rating() == 0) {
                        dialog_one.setVisibility(View.GONE);
                        dialog_two.setVisibility(View.GONE);
                    } else if (this.townsResponse.getAsk_rating() == 1) {
                        ratingBar.setRating(0);
                        dialog_two.setVisibility(View.GONE);
                        dialog_one.setVisibility(View.VISIBLE);
                    }
                }
                // The raw JSON is read a second time for the balances. On status "true", the
                // stored user data and the header counters are updated. Otherwise the server's msg
                // is shown. Because getJSONObject throws when "townData" is absent, the balance
                // update is skipped in that case.
                try {
                    JSONObject jobj = new JSONObject(result);
                    String msg = jobj.getString("msg");
                    if (jobj.getString("status").equalsIgnoreCase("true")) {


                        int is_paid = jobj.getInt("is_paid");
                        int like_balance = jobj.getInt("like_balance");
                        int superlike_balance = jobj.getInt("superlike_balance");

                        jobj.getJSONObject("townData");
                        GsonData.Data data = gson.fromJson(Common.getPreferences(getActivity(), "data"), GsonData.Data.class);
                        data.setSuperlike_balance(String.valueOf(jobj.getInt("superlike_balance")));
                        data.setLike_balance(String.valueOf(jobj.getInt("like_balance")));
                        data.setIs_paid(String.valueOf(jobj.getInt("is_paid")));
                        Common.SetPreferences(getActivity(), "data", new Gson().toJson(data));
                        TextView tv_location = (TextView) _activity.findViewById(R.id.tv_location);
                        TextView like = (TextView) _activity.findViewById(R.id.like);
                        TextView superlike = (TextView) _activity.findViewById(R.id.superlike);
                        // Unpaid users see their like count, and paid users see an infinity sign
                        // for likes. Both show the superlike count.
                        if (is_paid == 0) {
                            like.setText(like_balance + "");
                            superlike.setText(superlike_balance + "");
                        } else {
                            like.setText("\u221e");
                            superlike.setText(superlike_balance + "");
                        }


                    } else {
                        Common.showToast(_activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;

            // The rating reply hides both prompt dialogs. The thank-you dialog_three appears only
            // for ratings of 4 or more; -1, meaning dismissed, is excluded.
            case 133:
                dialog_one.setVisibility(View.GONE);
                dialog_two.setVisibility(View.GONE);
                Common.hideKeyboard(getActivity());
                if (!(rating == -1)) {
                    if (rating >= 4) {
                        dialog_three.setVisibility(View.VISIBLE);
                    }
                }

                break;

        }
    }

    /**
     * Opens the store listing for this app's package through a market: URI. A toast appears when
     * no installed app can handle it.
     */
    private void ratingToPlayStore() {
        final Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.no_store_app_to_rate_in, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a plain-text send intent holding the suggestion and rating. The hosting activity
     * starts it with request code 119, so its result goes to the activity, not to this fragment.
     */
    private void composeAnEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        String[] recipients = {"ratings@app.example"};
        i.putExtra(Intent.EXTRA_EMAIL, recipients);
        i.putExtra(Intent.EXTRA_SUBJECT, "Valoraciones Sugerencias Jalvenex");
        i.putExtra(Intent.EXTRA_TEXT, suggestion + " \n Rating: " + rating);
        i.putExtra(Intent.EXTRA_CC, "");
        i.setType("text/plain");
        getActivity().startActivityForResult(i, 119);
    }

    /**
     * A failed towns request replaces the grid with the notown placeholder and stops the refresh
     * spinner. Failures of other tags are ignored.
     */
    @Override
    public void onFailure(String message, String result, BaseRequestData tag) {
        switch (tag.getTag()) {
            case 111:
                if (homeGridview == null) {
                    break;
                }
                notown.setVisibility(View.VISIBLE);
                homeGridview.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                break;

        }

    }

    /**
     * Closing the first prompt sends rating -1. The cross on dialog_two sends the chosen rating
     * with no suggestion. iv_ok opens the suggestion dialog, and the dialog_three buttons either
     * just close it or also open the store.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cross_dialog_one:
                is_compose_mail = false;
                dialog_one.setVisibility(View.GONE);
                rating = -1;
                serverRequestForSetRating(rating, "");
                break;

            case R.id.iv_cross:
                is_popup_refresh = false;
                is_compose_mail = false;
                dialog_two.setVisibility(View.GONE);

                serverRequestForSetRating(rating, "");

                break;

            case R.id.ll_cross_dialog_three:
                dialog_three.setVisibility(View.GONE);
                break;

            case R.id.iv_cross_three:
                dialog_three.setVisibility(View.GONE);
                break;

            case R.id.iv_ok:
                is_popup_refresh = false;
                openSuggestionDialog();
                break;
            case R.id.iv_ok_three:
                dialog_three.setVisibility(View.GONE);
                ratingToPlayStore();
                break;
        }
    }

    /**
     * Both buttons send the rating: the back button with an empty suggestion, and submit with the
     * typed text, which is also kept in the suggestion field.
     */
    private void openSuggestionDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_submit_suggestion);
        dialog.show();
        final RegularEditText et_suggestion = (RegularEditText) dialog.findViewById(R.id.et_suggestion);
        dialog.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.hideKeyboard(getActivity());
                is_compose_mail = false;
                dialog.dismiss();

                serverRequestForSetRating(rating, "");
            }
        });

        dialog.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.hideKeyboard(getActivity());
                is_popup_refresh = false;
                is_compose_mail = true;
                dialog.dismiss();
                dialog_one.setVisibility(View.GONE);
                dialog_two.setVisibility(View.GONE);

                suggestion = et_suggestion.getText().toString();
                serverRequestForSetRating(rating, suggestion);
            }
        });
    }


    /**
     * Sends the rating, -1 when dismissed, and the suggestion under tag 133. The parameters shadow
     * the fields of the same names. The reply reaches onSuccess, and the request is not recorded
     * in townsRequest.
     */
    private void serverRequestForSetRating(int rating, String suggestion) {

        requestedServiceDataModel = new RequestedServiceDataModel(getActivity(), HomeFragment.this);
        BaseRequestData req = new BaseRequestData();
        req.setWebservice("ws-user.php");
        req.setTag(133);
        req.setServiceType(2);
        requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
        requestedServiceDataModel.putQurry("rating", "" + rating);
        requestedServiceDataModel.putQurry("suggestion", "" + suggestion);
        requestedServiceDataModel.setWebServiceType("USER-RATING");
        requestedServiceDataModel.setBaseRequestData(req);
        requestedServiceDataModel.executeWithoutProgressbar();
    }
}
