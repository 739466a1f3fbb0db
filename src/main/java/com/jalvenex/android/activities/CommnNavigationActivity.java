/*
 * Sets up the app's main screen and the work that runs beside it. onCreate builds the drawer and
 * wires the drawer and tab views to onClick. It places HomeFragment on first creation, starts the
 * connection service if it is not running, requests both plan lists, schedules the backup and
 * starts location updates. Each fragment then reports itself through SetUpdrawer and setrefrence,
 * and that state drives onBackPressed and where getLastLocation forwards fixes. townid and
 * townname keep the last town opened so the users tab can show it again.
 */
package com.jalvenex.android.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalvenex.android.MyService;
import com.jalvenex.android.R;
import com.jalvenex.android.connectionService.LogotipoConnectionService;
import com.jalvenex.android.fragments.HomeFragment;
import com.jalvenex.android.fragments.MessageFragment;
import com.jalvenex.android.fragments.UserInTownFragment;
import com.jalvenex.android.interfaces.GetUpdatedLatLng;
import com.jalvenex.android.receiver.MyReceiver;
import com.jalvenex.android.request.BaseRequestData;
import com.jalvenex.android.request.RequestedServiceDataModel;
import com.jalvenex.android.request.ResponseDelegate;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.SelctedLineareLayout;

/**
 * Main screen: the towns (HomeFragment), a town's users (UserInTownFragment) and the chat list
 * (MessageFragment) under one toolbar, a drawer to the other screens, location fixes handed to
 * the shown fragment, the plan lists kept in prefs, and the chat backup (MyService job and the
 * MyReceiver alarm).
 */
public class CommnNavigationActivity extends LocationGettingActivity implements ResponseDelegate, View.OnClickListener {
    /**
     * Id of the periodic backup job built in serviceHandler.
     */
    private static final int BACKUP_JOB_ID = 1;
    /**
     * Twelve hours; the job period and the alarm's repeat interval both use it.
     */
    private static final long BACKUP_INTERVAL = AlarmManager.INTERVAL_HALF_DAY;

    private DrawerLayout drawerLayout;
    private GetUpdatedLatLng getUpdatedLatLng;
    /**
     * Stays "" until a fragment calls SetUpdrawer, and "" is not "Town", so an early Back shows
     * HomeFragment.
     */
    private String screen = "";
    /**
     * Stays 0 until SetUpdrawer sets it; a non-negative elapsed difference is never below 0, so
     * until then Back on the towns screen only shows the toast.
     */
    private int backInterval;
    /**
     * elapsedRealtime of the Back press that last showed the exit toast; 0 at start.
     */
    private long lastBackPress;
    /**
     * Null until openTown runs, so the users tab does nothing before a town has been opened.
     */
    private String townid, townname;

    // MyService hands itself back here (what 2) once started.
    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the MyService instance; the activity is set as its UI callback
            // before the job is handed to it.
            if (msg.what == 2) {
                MyService myService = (MyService) msg.obj;
                myService.setUICallback(CommnNavigationActivity.this);
                JobInfo.Builder builder = new JobInfo.Builder(BACKUP_JOB_ID, new ComponentName(CommnNavigationActivity.this, MyService.class));
                // Repeats every BACKUP_INTERVAL and may run on any kind of network connection.
                builder.setPeriodic(BACKUP_INTERVAL);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                myService.scheduleJob(builder.build());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // The base class's badge field must be set here, before onResume calls setLayout; a null
        // badge is skipped there.
        tv_notiifcation = (TextView) findViewById(R.id.tv_notiifcation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to drawerLayout; syncState matches the icon to
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Every one of these views must exist in activity_navigation, since a missing id gives
        // null and setOnClickListener would then throw.
        int[] ids = {R.id.nav_edit_profile, R.id.nav_discovery_settings, R.id.nav_invite_friends, R.id.nav_help,
                R.id.nav_notifications, R.id.tab_towns, R.id.tab_users, R.id.tab_chat};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }

        // On recreation the fragment manager restores the fragment that was shown, so the towns
        // screen is placed only the first time.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }

        if (!Common.isServiceRunning(LogotipoConnectionService.class, this)) {
            startService(new Intent(this, LogotipoConnectionService.class));
        }
        // Tags 140 and 141 let onSuccess store each response under its own pref, "membership" or
        // "superlike".
        serverRequestForPlans("membership", 140);
        serverRequestForPlans("superlike", 141);
        startBackup();
        // This may only ask for the location permission and return; the base class restarts it
        // once the permission is granted.
        startUpdatesButtonHandler();
    }

    /**
     * Starts MyService with a Messenger to serviceHandler, which schedules the job once the
     * service answers. It also sets an alarm that sends a MyReceiver broadcast now and then about
     * every twelve hours. The PendingIntent always uses request code 0 and FLAG_UPDATE_CURRENT, so
     * each onCreate replaces the alarm instead of adding a second one.
     */
    private void startBackup() {
        Intent service = new Intent(this, MyService.class);
        service.putExtra("messenger", new Messenger(serviceHandler));
        startService(service);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), BACKUP_INTERVAL, pendingIntent);
    }

    /** Loads one plan list ("membership" or "superlike") into the single pref of that name. */
    private void serverRequestForPlans(String planType, int tag) {
        // The activity is both the context and the delegate that receives onSuccess.
        RequestedServiceDataModel requestedServiceDataModel = new RequestedServiceDataModel(this, this);
        BaseRequestData baseRequestData = new BaseRequestData();
        baseRequestData.setWebservice("ws-payment.php");
        baseRequestData.setTag(tag);
        baseRequestData.setServiceType(1);
        requestedServiceDataModel.putQurry("plan_type", planType);
        requestedServiceDataModel.setWebServiceType("GETPLANS");
        requestedServiceDataModel.setBaseRequestData(baseRequestData);
        requestedServiceDataModel.executeWithoutProgressbar();
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment was shown, and nothing goes on the back stack, so
        // onBackPressed alone decides what Back does.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /** Shows the users of a town. */
    public void openTown(String townid, String townname) {
        // Kept so that tab_users can open this town again later.
        this.townid = townid;
        this.townname = townname;
        Bundle args = new Bundle();
        args.putString("townid", townid);
        args.putString("townname", townname);
        UserInTownFragment fragment = new UserInTownFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * Called by each fragment as it is shown: screen is "Town", "User" or "Message"; on the towns
     * screen Back closes the app only when pressed twice within backInterval milliseconds.
     */
    public void SetUpdrawer(int backInterval, String screen) {
        this.backInterval = backInterval;
        this.screen = screen;
        // Closing the drawer here also closes it when a fragment was opened from the drawer's
        // tabs.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** The shown fragment's receiver of location fixes. */
    public void setrefrence(GetUpdatedLatLng getUpdatedLatLng) {
        this.getUpdatedLatLng = getUpdatedLatLng;
    }

    @Override
    public void getLastLocation(Location location) {
        // The base class stores the fix in prefs "lat" and "lng" before the fragment receives it.
        super.getLastLocation(location);
        if (getUpdatedLatLng != null) {
            getUpdatedLatLng.recieveLatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onClick(View view) {
        // The three tab cases leave target null and swap fragments in place; only the drawer
        // entries start another activity.
        Class<?> target = null;
        switch (view.getId()) {
            case R.id.nav_edit_profile:
                target = EditProfileActivity.class;
                break;
            case R.id.nav_discovery_settings:
                target = DiscoverySettingActivity.class;
                break;
            case R.id.nav_invite_friends:
                target = InviteFriendsActivity.class;
                break;
            case R.id.nav_help:
                target = HelpActivity.class;
                break;
            case R.id.nav_notifications:
                target = NotificationCenterActivity.class;
                break;
            case R.id.tab_towns:
                showFragment(new HomeFragment());
                break;
            case R.id.tab_users:
                if (townid != null) {
                    openTown(townid, townname);
                }
                break;
            case R.id.tab_chat:
                showFragment(new MessageFragment());
                ((SelctedLineareLayout) findViewById(R.id.ll_selected)).setselected(2);
                break;
        }
        if (target != null) {
            // Closes the drawer, opens the screen and slides it in from the right.
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(this, target));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Results are forwarded only to UserInTownFragment; they are dropped while any other
        // fragment is shown.
        if (fragment instanceof UserInTownFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The order is: close an open drawer, then return from the users or chat screen to the
        // towns, and only on the towns screen exit on a double press.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!screen.equals("Town")) {
            showFragment(new HomeFragment());
        } else if (SystemClock.elapsedRealtime() - lastBackPress < backInterval) {
            super.onBackPressed();
        } else {
            lastBackPress = SystemClock.elapsedRealtime();
            Common.showToast(this, getString(R.string.nav_press_back_again_to_exit));
        }
    }

    @Override
    public void onNoNetwork(String message, BaseRequestData baseRequestData) {
    }

    @Override
    public void onSuccess(String message, String json, BaseRequestData baseRequestData) {
        // The request tag chooses the pref key; any other tag is ignored.
        switch (baseRequestData.getTag()) {
            case 140:
                Common.SetSinglePreferences(this, "membership", json);
                break;
            case 141:
                Common.SetSinglePreferences(this, "superlike", json);
                break;
        }
    }

    @Override
    public void onFailure(String message, String json, BaseRequestData baseRequestData) {
    }
}
