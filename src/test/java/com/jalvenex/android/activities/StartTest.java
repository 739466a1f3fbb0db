/*
 * Robolectric tests of the app's launch path. SliderActivity offers sign-up when no one is logged
 * in, and otherwise finishes itself and starts CommnNavigationActivity. That screen fills the town
 * grid, stores the membership and superlike preferences, swaps in a MessageFragment from the chat
 * tab, starts one activity per drawer entry, and passes a simulated GPS fix to both the
 * preferences and the shown HomeFragment. Each test builds its activities itself, after the shared
 * reset in freshChatDatabase.
 */
package com.jalvenex.android.activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.GridView;

import com.jalvenex.android.R;
import com.jalvenex.android.TestSupport;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.fragments.HomeFragment;
import com.jalvenex.android.fragments.MessageFragment;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * All preferences, permissions and system services below are read through this one application
     * object, so the shadows set on it are the ones the activities see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshChatDatabase() {
        // Runs before every test, so receivers or singletons from an earlier test in the same JVM
        // are not reused here.
        TestSupport.newBroadcastManager();
        // The singleton would still point at an earlier test's application.
        DatabaseHelper.databaseHelper = null;
    }

    /**
     * The user is logged in before setup() drives create, start and resume, so the activity starts
     * with a session already stored.
     */
    private CommnNavigationActivity mainScreen(String name) throws Exception {
        TestSupport.logIn(app, TestSupport.signUp(name, "FEMALE"));
        return Robolectric.buildActivity(CommnNavigationActivity.class).setup().get();
    }

    @Test
    public void withoutSessionTheLauncherOffersSignUp() {
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
        Button signUp = (Button) slider.findViewById(R.id.btn_signup);
        assertEquals("Sign up", signUp.getText().toString());
        // getNextStartedActivity takes the oldest unconsumed intent off the shadow's queue, so
        // this reads what the sign-up click started.
        signUp.performClick();
        Intent next = shadowOf(slider).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("usertype"));
    }

    @Test
    public void withSessionTheLauncherOpensTheTownsAndLoadsThePlans() throws Exception {
        TestSupport.logIn(app, TestSupport.signUp("Start Towns", "MALE"));
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
        Intent next = shadowOf(slider).getNextStartedActivity();
        assertEquals(CommnNavigationActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing is true only if the slider called finish after handing over, so with a
        // session the launcher does not stay on the back stack.
        assertTrue(slider.isFinishing());

        // Built from the very intent the slider started, so any extras it put there reach the main
        // screen.
        CommnNavigationActivity main = Robolectric.buildActivity(CommnNavigationActivity.class, next).setup().get();
        GridView towns = (GridView) main.findViewById(R.id.home_gridview);
        // The grid and the two preferences fill in asynchronously, so each is polled instead of
        // checked right after setup().
        TestSupport.waitFor(() -> towns.getAdapter() != null && towns.getAdapter().getCount() > 0);
        TestSupport.waitFor(() -> !Common.getSinglePreferences(app, "membership").isEmpty()
                && !Common.getSinglePreferences(app, "superlike").isEmpty());
        // Non-empty text is not enough: the superlike value must parse as JSON whose data array
        // has at least one entry.
        assertTrue(new JSONObject(Common.getSinglePreferences(app, "superlike")).getJSONArray("data").length() > 0);

        main.findViewById(R.id.tab_chat).performClick();
        // The fragment swap may be committed later, so the container is polled until it holds a
        // MessageFragment.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MessageFragment);
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        CommnNavigationActivity main = mainScreen("Start Drawer");
        // entries and screens are parallel arrays: clicking entries[i] must start screens[i], so a
        // new entry needs both arrays extended at the same index.
        int[] entries = {R.id.nav_edit_profile, R.id.nav_discovery_settings, R.id.nav_invite_friends, R.id.nav_help, R.id.nav_notifications};
        Class<?>[] screens = {EditProfileActivity.class, DiscoverySettingActivity.class, InviteFriendsActivity.class,
                HelpActivity.class, NotificationCenterActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Each iteration consumes its own intent, so the next click is checked against a fresh
            // queue head.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aLocationFixReachesTheShownFragmentAndThePrefs() throws Exception {
        // Permission and the GPS provider are set up before the main screen is built, so they are
        // in place when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CommnNavigationActivity main = mainScreen("Start Location");

        // 40.25 and -3.5 are exact binary fractions, so their decimal text has no rounding tail
        // and the plain string compares below hold.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.25);
        fix.setLongitude(-3.5);
        shadowOf(locationManager).simulateLocation(fix);
        TestSupport.waitFor(() -> Common.getPreferences(app, "lat").equals("40.25"));
        assertEquals("-3.5", Common.getPreferences(app, "lng"));
        // getDeclaredField finds mlat whatever its access, and setAccessible lets get read it even
        // if it is private; get throws IllegalArgumentException if the shown fragment is not a
        // HomeFragment.
        Field mlat = HomeFragment.class.getDeclaredField("mlat");
        mlat.setAccessible(true);
        assertEquals("40.25", mlat.get(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
    }
}
