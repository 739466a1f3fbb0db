/*
 * Shows a chosen town on a Google map with its name, description and address, and places a pin for
 * each town the server returns. onCreate reads the selected town from the intent, then starts
 * loading the map and requesting the towns at the same time. Whichever of onMapReady and onSuccess
 * runs second finds both googleMap and townsResponse set and adds the markers. Tapping a pin looks
 * up its town in the markers table and refreshes the text views. A local broadcast receiver,
 * registered in onCreate and released in onDestroy, turns foreground notifications into a snackbar
 * call.
 */
package com.jalvenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.jalvenex.android.R;
import com.jalvenex.android.fonts.BoldTextView;
import com.jalvenex.android.fonts.RegularTextView;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.response.gettersetter.TownsResponse;
import com.jalvenex.android.utils.Common;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class MapActivity extends LocationGettingActivity implements OnMapReadyCallback, ResponseDelegate {

    @Bind(R.id.tv_townname)
    BoldTextView tvTownname;
    @Bind(R.id.tv_townDesc)
    RegularTextView tvTownDesc;
    @Bind(R.id.tv_townAddress)
    RegularTextView tvTownAddress;
    @Bind(R.id.backButton)
    ImageView backButton;
    private ArrayList<TownsResponse.Data> allTownList;
    /**
     * User data parsed from the "data" preference in onCreate; serverRequestForGetAllTowns sends
     * its user id, so this must be set before that call.
     */
    private GsonData.Data gsondata;
    /**
     * Maps each added Marker's id to the town it stands for, so the click listener can find that
     * town; only createMapMarker fills it.
     */
    private Hashtable<String, TownsResponse.Data> markers;
    /**
     * Null until onSuccess handles the towns reply; onMapReady checks it to decide whether markers
     * can be drawn yet.
     */
    private TownsResponse townsResponse;
    private RequestedServiceDataModel requestedServiceDataModel;
    /**
     * Null until onMapReady runs; onSuccess draws markers only once this is set.
     */
    private GoogleMap googleMap;
    /**
     * Town passed in the intent; its id decides which pin is purple and where the camera goes.
     */
    private TownsResponse.Data selected_town;
    private int width;
    @Bind(R.id.map_layout)
    CardView mapLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapactivity);
        ButterKnife.bind(this);
        Log.e("inMapActivity", "inMAP");
        // Both extras are cast without checks, and the selected town has to be present because its
        // fields are read right away.
        allTownList = (ArrayList<TownsResponse.Data>) getIntent().getSerializableExtra("all_town");
        selected_town = (TownsResponse.Data) getIntent().getSerializableExtra("selected_town");
        tvTownname.setText(selected_town.getTown_name());
        markers = new Hashtable<>();

        // A null description leaves the view as the layout defines it, while an empty one hides
        // it.
        if (selected_town.getTown_description() != null) {
            if (selected_town.getTown_description().equals("")) {
                tvTownDesc.setVisibility(View.GONE);
            } else {
                tvTownDesc.setVisibility(View.VISIBLE);
                tvTownDesc.setText(selected_town.getTown_description());
            }
        }
        tvTownAddress.setText(selected_town.getAddress());
        tvTownDesc.setText(selected_town.getTown_description());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously and calls onMapReady later, possibly after the towns reply
        // has already arrived.
        mapFragment.getMapAsync(this);


        // Sizes the map card to the full screen width and makes it 80dp shorter than it is wide.
        // For example, a width of 1080 px at density 3 gives px 240, so the card becomes 1080 by
        // 840.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        int width = mDisplay.getWidth();
        ViewGroup.LayoutParams mapLayoutParams = mapLayout.getLayoutParams();
        mapLayoutParams.width = width;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        mapLayoutParams.height = width - px;
        Gson gson = new Gson();
        // Has to come before serverRequestForGetAllTowns, which reads the user id from gsondata.
        gsondata = gson.fromJson(Common.getPreferences(this, "data"), GsonData.Data.class);
        // Paired with the unregister call in onDestroy, so the receiver lives only as long as this
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(newForegroundNotificationBroadCastReceiver, new IntentFilter("new_foreground_notification"));
        serverRequestForGetAllTowns();

    }

    /**
     * Requests the town list from ws-search.php using the stored lat and lng and the user id. Tag
     * 111 is the value onSuccess switches on to parse the reply. Without connectivity it only
     * shows a toast, and no markers are ever added.
     */
    private void serverRequestForGetAllTowns() {


        if (Common.getConnectivityStatus(this)) {

            requestedServiceDataModel = new RequestedServiceDataModel(this, this);
            BaseRequestData baseRequestData = new BaseRequestData();
            baseRequestData.setWebservice("ws-search.php");
            baseRequestData.setTag(111);
            baseRequestData.setServiceType(1);

            requestedServiceDataModel.putQurry("lat", Common.getPreferences(this, "lat"));
            requestedServiceDataModel.putQurry("lng", Common.getPreferences(this, "lng"));
            requestedServiceDataModel.putQurry("userid", gsondata.getUserid());
            requestedServiceDataModel.putQurry("pageno", "-1");
            requestedServiceDataModel.setWebServiceType("get-town");
            requestedServiceDataModel.setBaseRequestData(baseRequestData);
            requestedServiceDataModel.execute();


        } else {
            Common.showToast(this, "Please check your internet connection.");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newForegroundNotificationBroadCastReceiver);

    }

    /**
     * Turns a local "new_foreground_notification" broadcast into a snackbar, choosing the message
     * text by the notification type.
     */
    private BroadcastReceiver newForegroundNotificationBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The offset starts from the height of the back button's parent, read when the
            // broadcast arrives so the laid-out size is used.
            int toot = ((View) backButton.getParent()).getHeight();
            Log.e("height", toot + "");
            int status_height = 0;
            // getIdentifier returns 0 when the platform has no such dimen, which leaves the status
            // bar part of the offset at 0.
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                status_height = getResources().getDimensionPixelSize(
                        resourceId);
            }

            Log.e("status_bar_height", status_height + "");

            // snackbar offset: toolbar height plus status bar height
            final int height = toot + status_height;
            Common _commonMethod = new Common(MapActivity.this);

            // Types are compared case-insensitively; any type other than CHAT, WINK or MATCHED
            // gets the generic notification text.
            if (intent.getStringExtra("notification_type").equalsIgnoreCase(
                    "CHAT")) {
                String message = intent.getStringExtra("notification_data");
                // For example, a sender "abc" yields "ABC " followed by the send_you_a_message
                // string.
                String msg = message.toUpperCase() + " " +
                        getString(R.string.send_you_a_message);
                _commonMethod.showSanckBar(height, intent.getStringExtra("notification_type"),
                        msg, intent.getStringExtra("notification_data"));

            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase(
                    "WINK")) {
                JSONObject jsonObject = null;
                try {
                    // The WINK payload is JSON. likeusername gives the sender, and a snackbar
                    // appears only when is_matched is "0". A parse error or a missing key goes to
                    // the catch block, and nothing is shown.
                    jsonObject = new JSONObject(intent.getStringExtra("notification_data"));
                    String message = jsonObject.getString("likeusername");
                    String msg = message.toUpperCase() + " " +
                            getString(R.string.have_sent_you_a_wink);

                    if (jsonObject.getString("is_matched").equalsIgnoreCase(
                            "0")) {
                        _commonMethod.showSanckBar(height, intent.getStringExtra("notification_type"),
                                msg, intent.getStringExtra("notification_data"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getStringExtra("notification_type").equalsIgnoreCase(
                    "MATCHED")) {
                // MATCHED passes an empty message, while the type and the raw data still go to
                // showSanckBar.
                String msg = "";
                _commonMethod.showSanckBar(height, intent.getStringExtra("notification_type"),
                        msg, intent.getStringExtra("notification_data"));
            } else {
                String msg = getString(R.string.jalvenex_notification);
                _commonMethod.showSanckBar(height, intent.getStringExtra("notification_type"),
                        msg, intent.getStringExtra("notification_data"));
            }
        }
    };

    /**
     * Adds one pin for a town, records it in markers and installs the click listener. The selected
     * town gets the purple pin, and the camera animates to it at zoom 15; every other town gets a
     * grey pin. Needs googleMap to be set, and latitude and longitude strings that parseDouble
     * accepts, otherwise it throws NumberFormatException.
     */
    private void createMapMarker(TownsResponse.Data detail) {
        MarkerOptions gocalMarker = new MarkerOptions()
                .position(new LatLng(Double.parseDouble(detail.getLatitude()),
                        Double.parseDouble(detail.getLongitude())));
        Log.e("townNAME", detail.getTown_name() + " ");

        // Towns are matched by id, compared case-insensitively, rather than by object identity,
        // since the reply's items are separate objects from the intent's town.
        if (detail.getTown_id().equalsIgnoreCase(selected_town.getTown_id())) {
            LatLng point = new LatLng(Double.parseDouble(detail.getLatitude()),
                    Double.parseDouble(detail.getLongitude()));
            Marker m = googleMap.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pin_purple))
                    .title(detail.getTown_name()));


            googleMap
                    .animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            markers.put(m.getId(), detail);

        } else {
            LatLng point = new LatLng(Double.parseDouble(detail.getLatitude()),
                    Double.parseDouble(detail.getLongitude()));
            Marker m = googleMap.addMarker(new MarkerOptions()
                    .position(point).title(detail.getTown_name())
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pin_grey)));
            markers.put(m.getId(), detail);
        }
        // Each call replaces the map's listener with an equivalent one, so a single listener ends
        // up serving all the markers.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker with no entry in the table leaves the text views unchanged.
                TownsResponse.Data datum = markers.get(marker.getId());
                if (datum != null) {
                    tvTownname.setText(datum.getTown_name());
                    if (datum.getTown_description() != null) {
                        if (datum.getTown_description().equals("")) {
                            tvTownDesc.setVisibility(View.GONE);
                        } else {
                            tvTownDesc.setVisibility(View.VISIBLE);
                            tvTownDesc.setText(datum.getTown_description());
                        }
                    }
                    tvTownAddress.setText(datum.getAddress());
                    tvTownDesc.setText(datum.getTown_description());
                }

                // Returning false keeps the map's default reaction, which moves the camera to the
                // marker and opens its title info window.
                return false;
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The towns may have come back before the map.
        if (townsResponse != null) {
            // Each town in the reply gets its own marker.
            for (int i = 0; i < townsResponse.getData().size(); i++) {
                createMapMarker(townsResponse.getData().get(i));
            }
        }
    }

    /**
     * Left empty, so a request that finds no network adds no markers and shows nothing.
     */
    @Override
    public void onNoNetwork(String msg, BaseRequestData baseRequestData) {

    }

    @Override
    public void onSuccess(String msg, String json, BaseRequestData baseRequestData) {
        // Tag 111 matches the value set in serverRequestForGetAllTowns; replies with any other tag
        // are ignored.
        switch (baseRequestData.getTag()) {
            case 111:
                // Stored even when the map isn't ready yet, so that onMapReady can draw the
                // markers later.
                townsResponse = new Gson().fromJson(json, TownsResponse.class);
                // Before the map is ready onMapReady adds the markers.
                if (googleMap != null) {
                    for (int i = 0; i < townsResponse.getData().size(); i++) {
                        createMapMarker(townsResponse.getData().get(i));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Left empty, so a failed towns request leaves the map without any markers.
     */
    @Override
    public void onFailure(String msg, String json, BaseRequestData baseRequestData) {

    }

    /**
     * Reached through the click listener installed on backButton, and hands off to the normal back
     * handling.
     */
    @OnClick(R.id.backButton)
    public void onViewClicked() {
        onBackPressed();
    }
}
