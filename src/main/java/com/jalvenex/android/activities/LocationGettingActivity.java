/*
 * Base activity for screens that follow the device location and show an unread badge. Once a
 * subclass calls startUpdatesButtonHandler, every enabled provider sends fixes to getLastLocation,
 * which subclasses extend and which stores prefs "lat" and "lng". The badge follows pref
 * "unread_notification" on each resume and the "unread_notification_count" broadcast while the
 * activity exists. requestingLocationUpdates guards against a second registration and tells
 * onDestroy whether there is anything to remove.
 */
package com.jalvenex.android.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.utils.Common;

/**
 * Base of the screens that follow the device location and show the unread-notification badge.
 * Each location fix reaches getLastLocation, which stores prefs "lat" and "lng". The badge
 * (tv_notiifcation, set by the subclass) shows pref "unread_notification" and follows the
 * "unread_notification_count" broadcast.
 */
public class LocationGettingActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches before starting updates.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 34;
    /**
     * Fixes come at most about every 10 s, with a minimum distance of 0 m.
     */
    private static final long UPDATE_INTERVAL = 10000;

    /**
     * Package-private so a subclass can assign it in onCreate; while it is null the badge is
     * skipped.
     */
    TextView tv_notiifcation;
    private LocationManager locationManager;
    /**
     * When true, locationManager has been set and the listener is registered.
     */
    private boolean requestingLocationUpdates = false;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix goes through getLastLocation, so a subclass override sees every update.
            getLastLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private BroadcastReceiver unreadNotificationCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the broadcast has no "count" extra, the stored pref value is used instead.
            showNotificationCount(intent.getIntExtra("count", Common.getPreferencesInteger(context, "unread_notification")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life, not just while it is visible; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadNotificationCountReceiver, new IntentFilter("unread_notification_count"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the pref on each resume, so the badge is current on return from another screen.
        setLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadNotificationCountReceiver);
        stopLocationUpdates();
    }

    /** Shows the stored unread-notification count on the badge. */
    public void setLayout() {
        showNotificationCount(Common.getPreferencesInteger(this, "unread_notification"));
    }

    private void showNotificationCount(int count) {
        if (tv_notiifcation == null) {
            return;
        }
        tv_notiifcation.setText(String.valueOf(count));
        // Example: a count of 3 shows "3"; a count of 0 or less hides the badge.
        tv_notiifcation.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts location updates from every enabled provider, asking for the permission first when it
     * is missing. The last known fix, if any, is delivered at once.
     */
    public void startUpdatesButtonHandler() {
        // A request goes out only when both permissions are missing; holding either one is enough
        // to go on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        // A repeat call while updates are running does nothing.
        if (requestingLocationUpdates) {
            return;
        }
        requestingLocationUpdates = true;
        disablebutton();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // getProviders(true) returns only enabled providers. With none enabled, nothing is
        // registered and no fix arrives, yet the flag is still set.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, locationListener);
            // The first provider, in list order, that has a last known fix supplies it, not
            // necessarily the newest fix.
            if (last == null) {
                last = locationManager.getLastKnownLocation(provider);
            }
        }
        if (last != null) {
            getLastLocation(last);
        }
    }

    private void stopLocationUpdates() {
        if (requestingLocationUpdates) {
            // One removeUpdates call detaches the listener from every provider it was registered
            // with.
            locationManager.removeUpdates(locationListener);
            requestingLocationUpdates = false;
            enablebutton();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first result belongs to ACCESS_FINE_LOCATION, the first permission requested.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startUpdatesButtonHandler();
        }
    }

    /** Hooks for a screen with a control that starts updates: called when updates stop and start. */
    public void enablebutton() {
    }

    public void disablebutton() {
    }

    /** Every fix arrives here; it is kept in prefs "lat" and "lng" for the requests. */
    public void getLastLocation(Location location) {
        // Both values are stored as decimal strings.
        Common.SetPreferences(this, "lat", String.valueOf(location.getLatitude()));
        Common.SetPreferences(this, "lng", String.valueOf(location.getLongitude()));
    }

    /** Marks otheruserid's winks to userid as read; the subclass's ResponseDelegate gets tag 139. */
    public void serverRequestForReadSuperlike(String userid, String otheruserid) {
        // The cast needs the subclass to implement ResponseDelegate, as CommnNavigationActivity
        // does; otherwise it throws ClassCastException.
        RequestedServiceDataModel requestedServiceDataModel = new RequestedServiceDataModel(this, (ResponseDelegate) this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-like.php");
        baseRequestData.setTag(139);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("userid", userid);
        requestedServiceDataModel.putQurry("otheruserid", otheruserid);
        requestedServiceDataModel.setWebServiceType("READ-SUPERLIKE");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }
}
