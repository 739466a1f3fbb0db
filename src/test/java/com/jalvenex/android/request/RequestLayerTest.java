/*
 * Each test signs up a fresh user, optionally sets or removes the user's settings on the server
 * first, logs in, and builds DiscoverySettingActivity. A stored range of 25 to 40 shows as
 * "25-40". A deleted user gets a reply whose status is "false", and the toast carries that reply's
 * msg. With no active network, the offline toast appears both when the screen opens and when it
 * saves, and the server keeps "MALE".
 */
package com.jalvenex.android.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.jalvenex.android.R;
import com.jalvenex.android.TestSupport;
import com.jalvenex.android.activities.DiscoverySettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three outcomes of a request, seen through DiscoverySettingActivity, which asks the stand-in
 * for the user's settings (GETSETTING) as it opens and saves them (SETSETTING) from its button.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void successReachesOnSuccessOnTheMainThread() throws Exception {
        JSONObject user = TestSupport.signUp("Rita Request", "FEMALE");
        String userid = user.getString("userid");
        // Posted before login and before the activity exists, so the GETSETTING the activity sends
        // as it opens reads 25 and 40 back.
        TestSupport.post("ws-setting.php", "SETSETTING", "userid", userid,
                "seeking_for", "MALE", "discovery", "1", "from_age", "25", "to_age", "40");
        TestSupport.logIn(app, user);

        DiscoverySettingActivity activity = Robolectric.buildActivity(DiscoverySettingActivity.class).setup().get();
        TextView ageRange = activity.findViewById(R.id.show_age_range);
        // The reply arrives asynchronously, so the label is polled until it shows from_age and
        // to_age joined by a dash.
        TestSupport.waitFor(() -> "25-40".contentEquals(ageRange.getText()));
    }

    @Test
    public void failureCarriesTheServersMessage() throws Exception {
        JSONObject user = TestSupport.signUp("Fred Failure", "MALE");
        String userid = user.getString("userid");
        TestSupport.logIn(app, user);
        // The session stays stored locally while the server no longer knows the id, so the
        // activity's own GETSETTING fails.
        TestSupport.post("ws-user.php", "DELETE-USER", "userid", userid);
        // The test asks the server itself and uses the reply's msg as the expected toast text.
        JSONObject reply = TestSupport.post("ws-setting.php", "GETSETTING", "userid", userid);
        assertEquals("false", reply.getString("status"));

        Robolectric.buildActivity(DiscoverySettingActivity.class).setup();
        TestSupport.waitFor(() -> reply.optString("msg").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noNetworkCallsOnNoNetworkAndSendsNothing() throws Exception {
        JSONObject user = TestSupport.signUp("Nora Offline", "FEMALE");
        String userid = user.getString("userid");
        TestSupport.post("ws-setting.php", "SETSETTING", "userid", userid,
                "seeking_for", "MALE", "discovery", "1", "from_age", "18", "to_age", "60");
        TestSupport.logIn(app, user);
        // Built but not set up yet, so the network can be removed before onCreate runs.
        ActivityController<DiscoverySettingActivity> controller = Robolectric.buildActivity(DiscoverySettingActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees "no connection".
        shadowOf(connectivity).setActiveNetworkInfo(null);

        DiscoverySettingActivity activity = controller.setup().get();
        String offline = app.getString(R.string.please_check_internet_connection);
        TestSupport.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
        // Recorded so the later wait needs a new toast from the save, not the one shown on
        // opening.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.ll_female).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's debouncer re-enables clicks on the next loop
        activity.findViewById(R.id.signin).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown
                && offline.equals(ShadowToast.getTextOfLatestToast()));

        JSONObject settings = TestSupport.post("ws-setting.php", "GETSETTING", "userid", userid);
        // The server still holds MALE, so the save after choosing ll_female sent nothing.
        assertEquals("MALE", settings.getJSONObject("data").getString("seeking_for"));
    }
}
