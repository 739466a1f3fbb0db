/*
 * Robolectric tests that drive the discovery settings, notification center, blocked users, invite
 * and help screens, then check both the views and the server replies got through TestSupport.post.
 * Before each test, logIn signs up a new male user, stores his session and caches the plan lists;
 * helpers then create other users who wink, match or sit in town 4. Pushes are faked by handing
 * RemoteMessages to a fresh MyFirebaseMessagingService. The main looper is idled after taps and
 * pushes so posted work runs before an assertion, and TestSupport.waitFor polls conditions that
 * depend on asynchronous replies.
 */
package com.jalvenex.android.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalvenex.android.MyFirebaseMessagingService;
import com.jalvenex.android.R;
import com.jalvenex.android.TestSupport;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.connectionService.LogotipoConnectionService;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.RangeSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery settings, notification center, blocked users, invite friends, help, and the push messages with their banners. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context shared by preference reads and writes, system services and string
     * lookups in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Sign-up reply of the logged-in user; the invite test reads data.referral_code from it.
     */
    private JSONObject me;
    private String myId;

    /**
     * Runs before every test, so each test works with its own newly signed-up user and never sees
     * another test's likes, blocks or settings.
     */
    @Before
    public void logIn() throws Exception {
        TestSupport.newBroadcastManager();
        me = TestSupport.signUp("Sam Settings", "MALE");
        myId = me.getString("userid");
        // Stores the session in the app's preferences; the delete test later expects the userid
        // preference to be emptied.
        TestSupport.logIn(app, me);
        // CommnNavigationActivity has started the chat service (which keeps the app context) and stored the plans.
        LogotipoConnectionService.context = app;
        // Each plan type's GETPLANS reply is cached as a string preference keyed by the type
        // itself; the purchase test expects the membership dialog to list three rows.
        for (String type : new String[]{"membership", "superlike"}) {
            Common.SetSinglePreferences(app, type, TestSupport.post("ws-payment.php", "GETPLANS", "plan_type", type).toString());
        }
    }

    /**
     * setup() runs create, start, resume and makes the window visible, so the returned activity
     * has laid-out views and has started its first requests.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Runs every task already queued on the main looper without moving its clock, so delayed tasks
     * stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView; the Dialog
     * overload below works the same way.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A tap, and the frame after it (ButterKnife takes one click per frame). */
    private static void click(Activity activity, int id) {
        // idle() follows the click so the handler's posted work has run before the caller asserts
        // anything.
        activity.findViewById(id).performClick();
        idle();
    }

    private static void drag(View view, float fromX, float toX) {
        // All three events share one down time t; the move comes at t+10 and the lift at t+20, so
        // the view sees one continuous gesture along the vertical centre. The discovery test drags
        // from width-1 to width/2, pulling the upper thumb to the middle.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** A new woman who winks at userid. */
    private static String winker(String name, String userid) throws Exception {
        // The SUPERLIKE is counted as a wink: after eleven winker calls the center's wink counter
        // reads 11.
        String id = TestSupport.signUp(name, "FEMALE").getString("userid");
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", id, "like_id", userid, "like_type", "SUPERLIKE");
        return id;
    }

    /** A new woman matched with userid (both like each other). */
    private static String match(String name, String userid) throws Exception {
        String id = TestSupport.signUp(name, "FEMALE").getString("userid");
        // Both directions are posted, first userid to the new woman and then back, so the pair
        // likes each other.
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", userid, "like_id", id, "like_type", "LIKE");
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", id, "like_id", userid, "like_type", "LIKE");
        return id;
    }

    private JSONArray notifications() throws Exception {
        // Only page 1 is fetched; tests compare its length and read log_id, activity_user and
        // read_status from its entries.
        return TestSupport.post("ws-like.php", "mynotification", "userid", myId, "pageno", "1").getJSONArray("data");
    }

    /** The list row whose text holds part. */
    private static View row(RecyclerView list, String part) {
        // Only children currently attached to the list are searched, so callers first scroll and
        // wait for rows to be laid out. Matching is by substring and the first child in layout
        // order wins, so "Wendy 1" would also match "Wendy 10".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_text)).getText().toString().contains(part)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + part);
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start; a NullPointerException means nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** What the device reports as the running task's top activity. */
    private void onTop(Activity activity) {
        // Replaces the shadow's running tasks with this single entry, so any code reading the
        // running tasks sees this screen on top; tests call it before a match tap or a MATCHED
        // push.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private static String get(String url) throws Exception {
        // The "\A" delimiter matches only at input start, so next() returns the whole body as one
        // token; an empty body would throw NoSuchElementException. try-with-resources closes the
        // scanner and the URL stream.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The users of `nearby` in town 4 for userid. */
    private static String nearby(String userid) throws Exception {
        // Returns "" when the reply has no data array, so callers' contains checks just fail
        // instead of throwing. Callers search for the id in quotes so that one id cannot match
        // inside a longer one.
        JSONObject reply = TestSupport.post("ws-search.php", "nearby", "userid", userid, "town_id", "4");
        return reply.optJSONArray("data") == null ? "" : reply.getJSONArray("data").toString();
    }

    /** A new user of the given sex and birth date who has opened town 4. */
    private static String inTown(String name, String gender, String dob) throws Exception {
        // The nanoTime part makes every email unique across calls; the birth date decides the
        // user's age, which the discovery test filters on.
        String id = TestSupport.post("ws-user.php", "SIGNUP", "email", "u" + System.nanoTime() + "@test.local", "name", name,
                "password", "secret12", "dob", dob, "gender", gender).getString("userid");
        nearby(id);
        return id;
    }

    /**
     * Turning on the female filter, narrowing the age range and switching discovery off are saved,
     * restored on reopening and applied by the nearby search in both directions.
     */
    @Test
    public void discoverySettingsAreSavedComeBackOnReopeningAndChangeNearby() throws Exception {
        String woman = inTown("Fay Female", "FEMALE", "1990-01-01");
        String older = inTown("Olga Older", "FEMALE", "1950-01-01");
        String man = inTown("Max Male", "MALE", "1990-01-01");
        // Precondition: before any change the man is shown, so his absence later proves the filter
        // works.
        assertTrue(nearby(myId).contains("\"" + man + "\""));

        DiscoverySettingActivity settings = open(DiscoverySettingActivity.class);
        // Waits for the default range to arrive before touching the bar, otherwise the drag would
        // act on unloaded values.
        TestSupport.waitFor(() -> text(settings, R.id.show_age_range).equals("18-99"));
        click(settings, R.id.ll_female);
        RangeSeekBar<?> ages = (RangeSeekBar<?>) ((ViewGroup) settings.findViewById(R.id.range_seekbar)).getChildAt(0);
        drag(ages, ages.getWidth() - 1, ages.getWidth() / 2f);
        String range = text(settings, R.id.show_age_range);
        // From 18-99, stopping the upper thumb halfway lands near 58; thumb padding shifts it, so
        // only 41 to 69 is required.
        int to = Integer.parseInt(range.split("-")[1]);
        assertTrue(range, range.startsWith("18-") && to > 40 && to < 70);
        // Toggles discovery; the reopened screen must show the switch unchecked.
        click(settings, R.id.switch1);
        click(settings, R.id.signin);
        // The save button finishes the screen, so isFinishing marks the end of the save.
        TestSupport.waitFor(settings::isFinishing);

        DiscoverySettingActivity again = open(DiscoverySettingActivity.class);
        TestSupport.waitFor(() -> text(again, R.id.show_age_range).equals(range));
        // A black female label is how the reopened screen shows that women are selected.
        assertEquals(Color.BLACK, ((TextView) again.findViewById(R.id.tv_female)).getCurrentTextColor());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch1)).isChecked());
        // Only women in the range are shown now, and with discovery off nobody is shown this user.
        String shown = nearby(myId);
        // The 1990 woman falls inside the narrowed range, while the 1950 woman is meant to fall
        // above its upper bound.
        assertTrue(shown.contains("\"" + woman + "\""));
        assertFalse(shown.contains("\"" + older + "\"") || shown.contains("\"" + man + "\""));
        // With discovery off, this user must not appear in the woman's own nearby search.
        assertFalse(nearby(woman).contains("\"" + myId + "\""));
    }

    /**
     * Only create() runs, so the screen never resumes; pressing back then must leave the preset
     * server values untouched.
     */
    @Test
    public void backBeforeTheSettingsHaveLoadedSavesNothing() throws Exception {
        // Known server values to compare against after the back press.
        TestSupport.post("ws-setting.php", "SETSETTING", "userid", myId, "seeking_for", "FEMALE", "discovery", "1",
                "from_age", "25", "to_age", "40");
        DiscoverySettingActivity settings = Robolectric.buildActivity(DiscoverySettingActivity.class).create().get();
        settings.onBackPressed();
        // A save, had one been sent, would have been answered by now.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        // The billing toast already shows after create() alone.
        assertEquals(app.getString(R.string.in_app_billing_service_unavailable), ShadowToast.getTextOfLatestToast());
        JSONObject saved = TestSupport.post("ws-setting.php", "GETSETTING", "userid", myId).getJSONObject("data");
        // Unchanged FEMALE 25-40 proves no save request went out.
        assertEquals("FEMALE 25-40", saved.getString("seeking_for") + " " + saved.getString("from_age") + "-" + saved.getString("to_age"));
    }

    /**
     * Billing is unavailable in the test environment, so picking a plan must close the dialog
     * without marking the user paid.
     */
    @Test
    public void buyingAPlanReportsBillingUnavailableAndLeavesTheUserUnpaid() throws Exception {
        DiscoverySettingActivity settings = open(DiscoverySettingActivity.class);
        assertEquals(app.getString(R.string.in_app_billing_service_unavailable), ShadowToast.getTextOfLatestToast());
        click(settings, R.id.rl_membership);
        Dialog plans = ShadowDialog.getLatestDialog();
        RecyclerView list = plans.findViewById(R.id.llPlansList);
        // Three membership plans are expected from the plans cached in logIn.
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        // Selects the first plan before asking for it; without a selection the buy button would
        // have no plan to act on.
        list.getChildAt(0).findViewById(R.id.ll_parent).performClick();
        plans.findViewById(R.id.txt_get_membership).performClick();
        assertFalse(plans.isShowing());
        assertEquals("0", TestSupport.post("ws-user.php", "GETPROFILE", "userid", myId, "otherid", myId)
                .getJSONObject("data").getString("is_paid"));
        // The membership entry stays visible, as it would not for a paid user.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_membership).getVisibility());
    }

    @Test
    public void deletingTheAccountEndsTheSessionAndOpensTheSlider() throws Exception {
        DiscoverySettingActivity settings = open(DiscoverySettingActivity.class);
        click(settings, R.id.rl_delete_account);
        // Confirms the deletion in the dialog the delete entry opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        TestSupport.waitFor(settings::isFinishing);
        assertEquals("", Common.getPreferences(app, "userid"));
        assertEquals(SliderActivity.class.getName(), startedClass(settings));
        // A "false" status for the user's own profile shows the account is gone on the server.
        assertEquals("false", TestSupport.post("ws-user.php", "GETPROFILE", "userid", myId, "otherid", myId).getString("status"));
    }

    /**
     * Eleven winks need two pages; tapping avatars selects rows, and the bin deletes the selection
     * locally and on the server.
     */
    @Test
    public void notificationCenterListsPagesAndDeletesTheSelectedRows() throws Exception {
        for (int i = 0; i < 11; i++) {
            winker("Wendy " + i, myId);
        }
        NotificationCenterActivity center = open(NotificationCenterActivity.class);
        RecyclerView list = center.findViewById(R.id.rv_notificaiton);
        // The first load shows at least ten rows; scrolling to position 9 then brings the
        // eleventh.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        // The wink counter shows the server's total of 11, not just the loaded rows.
        assertEquals("11", text(center, R.id.tv_winks_count));
        list.scrollToPosition(9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);

        list.scrollToPosition(0);
        TestSupport.waitFor(() -> list.getChildCount() > 2);
        // Avatar taps select rows; once something is selected the bin must be visible.
        row(list, "Wendy 10").findViewById(R.id.iv_user).performClick();
        row(list, "Wendy 9").findViewById(R.id.iv_user).performClick();
        assertEquals(View.VISIBLE, center.findViewById(R.id.bin).getVisibility());
        click(center, R.id.bin);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 9);
        // The server agrees: 11 minus the two deleted rows leaves 9.
        assertEquals(9, notifications().length());
        assertFalse(notifications().toString().contains("Wendy 10") || notifications().toString().contains("Wendy 9"));
        // Pulling the list down reloads it from the first page.
        winker("Wendy 11", myId);
        // 9 remaining plus the new wink makes 10; appending a reloaded page to the old rows would
        // overshoot that count.
        center.onRefresh();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    /**
     * Loading page 2 must keep the scroll near the bottom, and a local app message must stay a
     * single row when the page is appended.
     */
    @Test
    public void aLaterPageKeepsTheScrollAndAddsEachRowOnce() throws Exception {
        RecyclerView list = elevenWinksScrolledToPageTwo();
        idle();
        // Item 9 still visible means appending page 2 did not jump back to the top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() >= 9);

        // With a message of the app, page 2 adds its one row and the message stays one row.
        DatabaseHelper.getIntance(app).insertAdminNotification(new JSONObject().put("message", "New towns"), 1000);
        // The message plus ten winks gives 11 on the first load; page 2 adds one wink for 12, so a
        // duplicated row or a repeated message would raise the count.
        RecyclerView again = openCenterAndWaitFor(11);
        again.scrollToPosition(10);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() > 11);
        idle();
        assertEquals(12, again.getAdapter().getItemCount());
    }

    /** Eleven winks in the notification center, scrolled until page 2 has brought the eleventh. */
    private RecyclerView elevenWinksScrolledToPageTwo() throws Exception {
        for (int i = 0; i < 11; i++) {
            winker("Wendy " + i, myId);
        }
        RecyclerView list = openCenterAndWaitFor(10);
        // Scrolling to the last first-page row asks for page 2.
        list.scrollToPosition(9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        return list;
    }

    private static RecyclerView openCenterAndWaitFor(int rows) {
        RecyclerView list = open(NotificationCenterActivity.class).findViewById(R.id.rv_notificaiton);
        // Waits for an exact count; a count that overshoots and stays there times out.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * When the page-2 request fails, the rows already loaded stay exactly as they were.
     */
    @Test
    public void aFailedLaterPageLeavesTheListAsItIs() throws Exception {
        for (int i = 0; i < 11; i++) {
            winker("Wendy " + i, myId);
        }
        // Message plus ten winks makes the 11 rows the first load waits for.
        DatabaseHelper.getIntance(app).insertAdminNotification(new JSONObject().put("message", "New towns"), 1000);
        RecyclerView list = openCenterAndWaitFor(11);
        // Deleted on another device: page 2 is gone and its request fails.
        TestSupport.post("ws-like.php", "DELETE-NOTIFICATION", "userid", myId,
                "array_logid", notifications().getJSONObject(0).getString("log_id"));
        list.scrollToPosition(10);
        // Waits until two dialogs have been shown and the newest is closed again, the sign that
        // the page-2 request has finished.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        idle();
        // Still 11: the failure neither cleared nor duplicated rows.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /**
     * After paging, a WINK push reloads from page 1, so the newest wink becomes the first row.
     */
    @Test
    public void aPushAfterPagingReloadsFromTheFirstPage() throws Exception {
        RecyclerView list = elevenWinksScrolledToPageTwo();
        winker("Wendy 11", myId);
        // The push data carries likeusername and is_matched, the fields the WINK handler receives.
        push("WINK", new JSONObject().put("likeusername", "Wendy 11").put("is_matched", "0").toString());
        list.scrollToPosition(0);
        // Scrolls back first, because the first child is only the newest row once the list shows
        // its top.
        TestSupport.waitFor(() -> list.getChildCount() > 2 && rowText(list, 0).contains("Wendy 11"));
    }

    private static String rowText(RecyclerView list, int child) {
        return ((TextView) list.getChildAt(child).findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * With no notifications the list is hidden, the empty view shows and the match counter reads
     * 0.
     */
    @Test
    public void withoutNotificationsTheCenterShowsItsEmptyView() {
        NotificationCenterActivity center = open(NotificationCenterActivity.class);
        TestSupport.waitFor(() -> center.findViewById(R.id.rl_no_notification).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, center.findViewById(R.id.rv_notificaiton).getVisibility());
        assertEquals("0", text(center, R.id.tv_match_count));
    }

    /**
     * A wink opens a profile, an app message shows a tooltip and is marked read, and a match opens
     * a popup while unread and the chat once read.
     */
    @Test
    public void eachNotificationTypeOpensWhereItsCodeSendsIt() throws Exception {
        String mia = match("Mia Match", myId);
        String wanda = winker("Wanda Wink", myId);
        DatabaseHelper.getIntance(app).insertAdminNotification(new JSONObject().put("message", "New towns to explore"),
                System.currentTimeMillis());
        NotificationCenterActivity center = open(NotificationCenterActivity.class);
        RecyclerView list = center.findViewById(R.id.rv_notificaiton);
        // Three rows: the match, the wink and the local message.
        TestSupport.waitFor(() -> list.getChildCount() == 3);

        // A wink opens the winker's profile.
        row(list, "Wanda").findViewById(R.id.tv_text).performClick();
        Intent profile = shadowOf(center).getNextStartedActivity();
        assertEquals(OtherUserProfileActivty.class.getName(), profile.getComponent().getClassName());
        assertEquals(wanda, profile.getStringExtra("otheruserid"));

        // A message of the app shows its text in a tooltip and is read from then on.
        row(list, "Jalvenex notification").findViewById(R.id.tv_text).performClick();
        // Advances the paused main looper clock by 200 ms so work the tap posted with a delay up
        // to that long can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The tooltip's content view is expected to be the TextView itself.
        TextView tip = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("New towns to explore", tip.getText().toString());
        assertTrue(DatabaseHelper.getIntance(app).getAdminNotificationList().get(0).isNotificationRead);

        // An unread match shows the match popup and is marked read; once read it opens the chat.
        onTop(center);
        // Requires onTop first, so the app sees this screen in front when it decides to show the
        // popup.
        row(list, "Mia").findViewById(R.id.tv_text).performClick();
        Dialog popup = matchPopup();
        assertTrue(popup.isShowing() && text(popup, R.id.tv_msg).contains("Mia Match"));
        // The server's read_status for the match flips to 1 after the popup shows.
        TestSupport.waitFor(() -> readStatus(mia).equals("1"));
        popup.findViewById(R.id.tv_keep_playing).performClick();
        idle();
        // Same row tapped again, now read, so it must start the chat instead of a popup.
        row(list, "Mia").findViewById(R.id.tv_text).performClick();
        Intent chat = shadowOf(center).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mia, chat.getStringExtra("otheruserid"));
    }

    /**
     * A match popup closed with back must not stop the next one, and its text colours the other
     * user's name with a span.
     */
    @Test
    public void aMatchPopupClosedWithBackLetsTheNextOneShowAndTheNameIsColoured() throws Exception {
        match("Mia Match", myId);
        match("Nia Match", myId);
        NotificationCenterActivity center = open(NotificationCenterActivity.class);
        RecyclerView list = center.findViewById(R.id.rv_notificaiton);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        onTop(center);
        row(list, "Mia").findViewById(R.id.tv_text).performClick();
        Dialog first = matchPopup();
        CharSequence message = ((TextView) first.findViewById(R.id.tv_msg)).getText();
        ForegroundColorSpan[] name = ((Spanned) message).getSpans(0, message.length(), ForegroundColorSpan.class);
        // The first foreground span must cover exactly the name, neither more nor less.
        assertEquals("Mia Match", message.subSequence(((Spanned) message).getSpanStart(name[0]), ((Spanned) message).getSpanEnd(name[0])).toString());
        // Back is used rather than the keep-playing button, the path this test checks.
        first.onBackPressed();
        idle();
        row(list, "Nia").findViewById(R.id.tv_text).performClick();
        assertTrue(text(matchPopup(), R.id.tv_msg).contains("Nia Match"));
    }

    /**
     * Blocked users vanish from nearby, the screen lists and counts them, and unblocking one
     * brings only that one back.
     */
    @Test
    public void blockedUsersAreListedAndUnblockingOneLetsThemAppearAgain() throws Exception {
        String bea = inTown("Bea Blocked", "FEMALE", "1990-01-01");
        String cid = inTown("Cid Blocked", "MALE", "1990-01-01");
        for (String other : new String[]{bea, cid}) {
            // Status "1" blocks; both users are blocked before the screen opens.
            TestSupport.post("ws-user.php", "BLOCK-USER", "userid", myId, "otheruserid", other, "status", "1");
        }
        assertFalse(nearby(myId).contains("\"" + bea + "\""));
        BlockedUserActivity blocked = open(BlockedUserActivity.class);
        RecyclerView list = blocked.findViewById(R.id.block_recler_views);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // The count and the string are joined directly with no space between them.
        assertEquals("2" + app.getString(R.string.users_blocked), text(blocked, R.id.txttotaluserblock));
        // The first child is expected to be Bea, since afterwards she is shown and Cid stays
        // hidden.
        list.getChildAt(0).findViewById(R.id.iv_unblock).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1" + app.getString(R.string.users_blocked), text(blocked, R.id.txttotaluserblock));
        String shown = nearby(myId);
        assertTrue(shown.contains("\"" + bea + "\"") && !shown.contains("\"" + cid + "\""));
    }

    /**
     * The screen shows a reward mentioning 3 and a link holding the referral code, and sharing
     * wraps that link in a chooser.
     */
    @Test
    public void inviteFriendsShowsTheRewardAndALinkAndSharesThroughAChooser() throws Exception {
        InviteFriendsActivity invite = open(InviteFriendsActivity.class);
        // rl_top becomes visible once the profile has loaded, so the texts below are filled by
        // then.
        TestSupport.waitFor(() -> invite.findViewById(R.id.rl_top).getVisibility() == View.VISIBLE);
        assertTrue(text(invite, R.id.tv_invite_amount).contains("3"));
        String link = text(invite, R.id.tv_user_link);
        assertTrue(link, link.contains(me.getJSONObject("data").getString("referral_code")));
        click(invite, R.id.tv_share);
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text must include the shown link.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    /**
     * If the account is gone on the server, the screen must show the refusal as a toast.
     */
    @Test
    public void inviteFriendsReportsARefusedProfileRequest() throws Exception {
        // The account is deleted on another device, so the profile is refused.
        TestSupport.post("ws-user.php", "DELETE-USER", "userid", myId);
        // The toast text is expected word for word as "User not found".
        open(InviteFriendsActivity.class);
        TestSupport.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Help has three pager pages, opens the terms and FAQ screens with pages under the server base
     * URL, and sends mail through a chooser.
     */
    @Test
    public void helpOpensTermsAndFaqPagesFromTheServerAndMailsThroughAChooser() throws Exception {
        HelpActivity help = open(HelpActivity.class);
        assertEquals(3, ((ViewPager) help.findViewById(R.id.vpPager)).getAdapter().getCount());
        helpPage(help, R.id.terms_condition, TermsAndCondtionsActivity.class, "Terms and conditions");
        helpPage(help, R.id.faq, FAQActivity.class, "Frequently asked questions");
        click(help, R.id.email);
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** Tapping item on Help opens page, which loads the stand-in's page showing heading. */
    private void helpPage(HelpActivity help, int item, Class<? extends Activity> page, String heading) throws Exception {
        // Starts from a tap, so the intent checked below is the one this item produced.
        click(help, item);
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        // Built with the started intent so the page gets the extras Help put in it.
        Activity shown = Robolectric.buildActivity(page, next).setup().get();
        String url = shadowOf((WebView) shown.findViewById(R.id.wedView)).getLastLoadedUrl();
        // Fetches the loaded URL itself to check the heading, since Robolectric's WebView renders
        // nothing.
        assertTrue(url.startsWith(app.getString(R.string.server_base_url)) && get(url).contains(heading));
    }

    /**
     * A BROADCAST push adds a row to an open notification center, raises its other counter and
     * raises the unread total on Help.
     */
    @Test
    public void anAdminPushIsARowOfTheNotificationCenterAndCountsAsUnread() throws Exception {
        winker("Wanda Wink", myId);
        NotificationCenterActivity center = open(NotificationCenterActivity.class);
        // Help is opened too so its notification badge can be checked after the push.
        HelpActivity help = open(HelpActivity.class);
        RecyclerView list = center.findViewById(R.id.rv_notificaiton);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        // The other counter starts at 0 because the only row so far is a wink.
        assertEquals("0", text(center, R.id.tv_other_count));

        push("BROADCAST", new JSONObject().put("message", "New towns to explore").toString());
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        row(list, "Jalvenex notification");
        assertEquals("1", text(center, R.id.tv_other_count));
        // The server's unread wink and the unread notice.
        TestSupport.waitFor(() -> text(help, R.id.tv_notiifcation).equals("2"));
        // The same total is also stored as the unread_notification preference.
        assertEquals(2, Common.getPreferencesInteger(app, "unread_notification"));
    }

    /**
     * On each of five screens a CHAT or WINK push shows a top banner with the name in capitals,
     * and a MATCHED push shows the match popup and marks it read.
     */
    @Test
    public void chatWinkAndMatchedPushesShowTheirBannerOrPopupOnEachScreen() throws Exception {
        String mia = match("Mia Match", myId);
        // The new user's only notification is the match, so entry 0 holds its log_id.
        String logid = notifications().getJSONObject(0).getString("log_id");
        Class<?>[] screens = {DiscoverySettingActivity.class, NotificationCenterActivity.class, BlockedUserActivity.class,
                InviteFriendsActivity.class, HelpActivity.class};
        for (Class<?> screen : screens) {
            // The controller is kept so each screen is torn down before the next is built.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            Activity shown = controller.get();
            // CHAT data is the plain sender name, not JSON.
            push("CHAT", "Mia");
            assertEquals(screen.getName(), "MIA " + app.getString(R.string.send_you_a_message), bannerText(shown));
            push("WINK", new JSONObject().put("likeusername", "Mia").put("is_matched", "0").toString());
            assertEquals(screen.getName(), "MIA " + app.getString(R.string.have_sent_you_a_wink), bannerText(shown));
            onTop(shown);
            // Marking the match unread again each round means the wait for read_status 1 proves
            // this screen's popup marked it.
            TestSupport.post("ws-like.php", "READ-NOTIFY", "userid", myId, "notify_id", logid, "is_read", "0");
            push("MATCHED", new JSONObject().put("logid", logid).put("username", "Mia Match").put("userid", mia)
                    .put("likeid", myId).toString());
            Dialog popup = matchPopup();
            assertTrue(screen.getName(), popup.isShowing() && text(popup, R.id.tv_msg).contains("Mia Match"));
            TestSupport.waitFor(() -> readStatus(mia).equals("1"));
            // Dismissed so the next round's matchPopup finds the new popup, not this one.
            popup.dismiss();
            controller.pause().stop().destroy();
        }
    }

    /** The push host's part: hands a message with this type and data to the app's push service. */
    private static void push(String type, String data) {
        // notification_type and notification_data are the two keys this push carries for the
        // service to read.
        Map<String, String> message = new HashMap<>();
        message.put("notification_type", type);
        message.put("notification_data", data);
        // A new service instance is created for every push, so no state carries over from one push
        // to the next.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("jalvenex").setData(message).build());
        // Lets the main-thread work the handler posted, such as banners or list reloads, run
        // before the caller asserts.
        idle();
    }

    /** The text of the newest top snackbar. */
    private static String bannerText(Activity activity) {
        // The newest banner is taken to be the last child of the content view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** The "it's a match" popup (a progress dialog may have opened after it). */
    private static Dialog matchPopup() {
        // Dialogs are searched in the order they were shown, skipping any no longer showing, so a
        // popup dismissed earlier is never returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_keep_playing) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no match popup");
    }

    /**
     * Returns the read_status of the first notification from that user, or "" if there is none;
     * checked exceptions are wrapped so the method can be called inside waitFor lambdas.
     */
    private String readStatus(String from) {
        try {
            JSONArray all = notifications();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("activity_user").equals(from)) {
                    return all.getJSONObject(i).getString("read_status");
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return "";
    }
}
