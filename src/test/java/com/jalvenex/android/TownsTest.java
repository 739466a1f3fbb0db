/*
 * Robolectric tests that drive CommnNavigationActivity and MapActivity against the server: the
 * town grid, a town's user list with like, wink (superlike) and dislike buttons, matches and their
 * alarms, the chat list, plan dialogs, the store prompt and the town map. Fixtures are made by
 * posting straight to the server through TestSupport; the app's screens are then opened and the
 * main looper is run until the expected view state shows. The helpers depend on call order:
 * showTowns sets controller, main and town; manInTown and openTown need these; and row reads the
 * list that openTown waited for. @Before clears static singletons and stores a new user's session
 * and plan lists before any screen opens.
 */
package com.jalvenex.android;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvenex.android.activities.CommnNavigationActivity;
import com.jalvenex.android.activities.MapActivity;
import com.jalvenex.android.adapters.UserAdapter;
import com.jalvenex.android.connectionService.Chat;
import com.jalvenex.android.connectionService.DatabaseHelper;
import com.jalvenex.android.connectionService.LogotipoConnectionService;
import com.jalvenex.android.connectionService.Status;
import com.jalvenex.android.fragments.MessageFragment;
import com.jalvenex.android.fragments.UserInTownFragment;
import com.jalvenex.android.receiver.AlarmManagerBroadcastReceiver;
import com.jalvenex.android.response.gettersetter.AllUsersResponse;
import com.jalvenex.android.response.gettersetter.TownsResponse;
import com.jalvenex.android.utils.Common;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Towns, the users of a town, likes, winks, dislikes, plans, the self-defeating match and the town map. */
@RunWith(RobolectricTestRunner.class)
public class TownsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private String myId;
    /**
     * controller, main and town stay null until showTowns runs.
     */
    private ActivityController<CommnNavigationActivity> controller;
    private CommnNavigationActivity main;
    private TownsResponse.Data town;

    @Before
    public void logIn() throws Exception {
        // Clears statics left behind by an earlier test's application: broadcast receivers and the
        // chat database helper.
        TestSupport.newBroadcastManager();
        DatabaseHelper.databaseHelper = null;
        // CommnNavigationActivity starts the chat service, which keeps the app context.
        LogotipoConnectionService.context = app;
        JSONObject me = TestSupport.signUp("Tia Towns", "FEMALE");
        myId = me.getString("userid");
        TestSupport.logIn(app, me);
        // Stores the server's GETPLANS reply for each plan type under that type's preference key.
        for (String type : new String[]{"membership", "superlike"}) {
            Common.SetSinglePreferences(app, type, TestSupport.post("ws-payment.php", "GETPLANS", "plan_type", type).toString());
        }
    }

    /** Opens the main screen and waits for the towns; town is the first one. */
    private void showTowns() {
        // setup takes the activity through create, start, resume and visible; the towns arrive
        // asynchronously, so the wait drives the looper until the grid has an adapter and at least
        // one laid-out cell.
        controller = Robolectric.buildActivity(CommnNavigationActivity.class).setup();
        main = controller.get();
        GridView grid = main.findViewById(R.id.home_gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        town = (TownsResponse.Data) grid.getAdapter().getItem(0);
    }

    /** A new man with a unique name who has opened the first town; returns {id, name}. */
    private String[] manInTown() throws Exception {
        // Appends up to six digits of nanoTime, so men created in the same test get different
        // names.
        String name = "Leo" + System.nanoTime() % 1000000;
        String id = TestSupport.signUp(name, "MALE").getString("userid");
        // Posting nearby with this town's id puts him among the town's users on the server before
        // the list is fetched.
        TestSupport.post("ws-search.php", "nearby", "userid", id, "town_id", town.getTown_id());
        return new String[]{id, name};
    }

    /** Taps the first town and waits for its users, among them the one called name. */
    private void openTown(String name) {
        ((GridView) main.findViewById(R.id.home_gridview)).getChildAt(0).performClick();
        // Waits for both the fragment swap and the named row, because the list fills after the
        // fragment appears.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof UserInTownFragment
                && row(name) != null);
    }

    /** The shown row of the user whose name starts with name, or null. */
    private View row(String name) {
        RecyclerView users = main.findViewById(R.id.scroll);
        // users is null until the town fragment's list exists, and then row returns null instead
        // of throwing.
        for (int i = 0; users != null && i < users.getChildCount(); i++) {
            TextView tv = users.getChildAt(i).findViewById(R.id.tv_name);
            // Matches by prefix, so a shown name with more text after the given name still
            // matches.
            if (tv.getText().toString().startsWith(name)) {
                return users.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Like TestSupport.waitFor, but each poll also moves the looper clock 200 ms forward, so work
     * posted with a delay runs as well.
     */
    private static void waitAndTick(java.util.function.BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The latest dialog if it is showing and holds the view id, else null. */
    private static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown, when the latest one was dismissed, or when it lacks
        // the view.
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean matched(String userid, String otherid) throws Exception {
        // Looks for otherid as a quoted string anywhere in the data of the server's MATCHED-LIST;
        // the quotes keep id 7 from matching inside "17".
        return TestSupport.post("ws-like.php", "MATCHED-LIST", "userid", userid).getJSONArray("data").toString().contains("\"" + otherid + "\"");
    }

    /** The scheduled self-defeating alarm of a match, or null (the chat backup has an alarm too). */
    private PendingIntent matchAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The action ACTION_ALARM_RECEIVER tells a match alarm apart from the backup alarm;
            // the first such alarm is returned.
            if (AlarmManagerBroadcastReceiver.ACTION_ALARM_RECEIVER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.operation;
            }
        }
        return null;
    }

    /** Leo likes this user, who likes him back in the app; returns Leo once the match dialog shows. */
    private String[] matchInTheApp() throws Exception {
        showTowns();
        String[] leo = manInTown();
        // Leo's like of this user is posted first, so this user's tap on Leo's like button
        // completes a match and opens the dialog holding tv_msg.
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", leo[0], "like_id", myId, "like_type", "LIKE", "status", "1");
        openTown(leo[1]);
        row(leo[1]).findViewById(R.id.like).performClick();
        TestSupport.waitFor(() -> dialogWith(R.id.tv_msg) != null);
        return leo;
    }

    /** A new man matched with this user on the server; returns his id. */
    private String matchOnTheServer(String name) throws Exception {
        String id = TestSupport.signUp(name, "MALE").getString("userid");
        // Likes posted in both directions make the match without any screen.
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", id, "like_id", myId, "like_type", "LIKE", "status", "1");
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", myId, "like_id", id, "like_type", "LIKE", "status", "1");
        return id;
    }

    /** Stores a chat row as the app does: an empty message is the row kept for a match without messages. */
    private void storeChat(String frndId, String name, String message, long time, long matchTime) {
        Chat chat = new Chat();
        chat.user_id = myId;
        chat.frnd_user_id = frndId;
        chat.frnd_name = name;
        chat.message = message;
        // An empty message gets id "0" and status SENDING; a real one gets an id built from its
        // time and status SEND.
        chat.message_id = message.isEmpty() ? "0" : "m" + time;
        chat.isSend = true;
        chat.status = message.isEmpty() ? Status.SENDING : Status.SEND;
        chat.time = time;
        chat.match_time = matchTime;
        // Every stored row gets self_defeating_time 90, and the expiry test's ages are chosen
        // against it.
        chat.self_defeating_time = 90;
        DatabaseHelper.getIntance(app).insertChat(chat);
    }

    /** The name on the first row of the chat list, or null. */
    private String firstChat() {
        RecyclerView chats = main.findViewById(R.id.recycler_view);
        // Null when the list is missing, hidden or empty, so waits can poll it without throwing.
        return chats == null || chats.getVisibility() != View.VISIBLE || chats.getChildCount() == 0 ? null
                : ((TextView) chats.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void likingAUserWhoLikedYouShowsTheMatchSetsItsAlarmAndPutsItInTheChatList() throws Exception {
        // matchInTheApp leaves the town's user list open, so the title shows that town's name.
        String[] leo = matchInTheApp();
        assertEquals(town.getTown_name(), ((TextView) main.findViewById(R.id.title)).getText().toString());
        Dialog match = dialogWith(R.id.tv_msg);
        assertTrue(((TextView) match.findViewById(R.id.tv_msg)).getText().toString().contains(leo[1]));
        assertTrue(matched(myId, leo[0]));
        assertNotNull(matchAlarm());
        // Closing the dialog with keep-playing turns Leo's status label into the chat text.
        match.findViewById(R.id.tv_keep_playing).performClick();
        assertEquals(app.getString(R.string.chat_text), ((TextView) row(leo[1]).findViewById(R.id.sent_superlike)).getText().toString());

        main.findViewById(R.id.tab_chat).performClick();
        // The chat tab loads its list asynchronously; the wait ends once Leo is the first row.
        TestSupport.waitFor(() -> {
            RecyclerView chats = main.findViewById(R.id.recycler_view);
            return chats != null && chats.getChildCount() > 0
                    && ((TextView) chats.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().equals(leo[1]);
        });
    }

    @Test
    public void anUnmatchAfterTheChatListWasPausedAndResumedReloadsIt() throws Exception {
        String[] leo = matchInTheApp();
        dialogWith(R.id.tv_msg).findViewById(R.id.tv_keep_playing).performClick();
        main.findViewById(R.id.tab_chat).performClick();
        TestSupport.waitFor(() -> leo[1].equals(firstChat()));
        // The list is paused and resumed before the unmatch, so it must still reload after the
        // screen has come back.
        controller.pause().resume();
        // Max is matched only on the server, so he can become the first row only if the list is
        // fetched again.
        matchOnTheServer("Max");
        // Leo's time runs out: the alarm unmatches him and the list is fetched again.
        matchAlarm().send();
        TestSupport.waitFor(() -> "Max".equals(firstChat()));
    }

    @Test
    public void deletingTheMessagesOfAChatKeepsItsOwnMatchTime() throws Exception {
        String leo = matchOnTheServer("Leo");
        // Waits just over a second between the two matches, so their times on the server differ.
        Thread.sleep(1100);
        matchOnTheServer("Max");
        // Leo's chat has the newest message, so it is listed first while the server lists Max first.
        long leosMatch = System.currentTimeMillis() - 60000;
        storeChat(leo, "Leo", "Hi", System.currentTimeMillis(), leosMatch);
        showTowns();
        main.findViewById(R.id.tab_chat).performClick();
        TestSupport.waitFor(() -> "Leo".equals(firstChat()));
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.iv_profile_img).performClick();
        main.findViewById(R.id.bin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after the confirmation before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        Chat kept = null;
        // Keeps the last row for Leo; an emptied chat remains as a row with message "" and its own
        // match_time.
        for (Chat chat : DatabaseHelper.getIntance(app).getChatList()) {
            kept = chat.frnd_user_id.equals(leo) ? chat : kept;
        }
        assertEquals("", kept.message);
        assertEquals(leosMatch, kept.match_time);
    }

    @Test
    public void theChatListReadsAMatchDateAtNoonAsNoon() throws Exception {
        // getTimeStamp is private, so it is reached by reflection; an hour of 12 must give noon,
        // with the expected instant taken as the same wall time in UTC.
        Method timeStamp = MessageFragment.class.getDeclaredMethod("getTimeStamp", String.class);
        timeStamp.setAccessible(true);
        assertEquals(Instant.parse("2024-05-01T12:30:00Z").toEpochMilli(), timeStamp.invoke(new MessageFragment(), "2024-05-01 12:30:00"));
    }

    @Test
    public void aPlainLikeMakesNoMatchAndLeavesOnlyTheWink() throws Exception {
        showTowns();
        String[] leo = manInTown();
        openTown(leo[1]);
        // A like with no like from Leo: the like button hides, the wink button stays, and no match
        // dialog opens.
        row(leo[1]).findViewById(R.id.like).performClick();
        waitAndTick(() -> !shown(row(leo[1]), R.id.like) && shown(row(leo[1]), R.id.superlike));
        assertNull(dialogWith(R.id.tv_msg));
        assertFalse(matched(myId, leo[0]));
    }

    @Test
    public void aWinkShowsWinked() throws Exception {
        showTowns();
        String[] leo = manInTown();
        openTown(leo[1]);
        row(leo[1]).findViewById(R.id.superlike).performClick();
        // After a wink, its button hides and the status label shows.
        waitAndTick(() -> shown(row(leo[1]), R.id.sent_superlike) && !shown(row(leo[1]), R.id.superlike));
        assertEquals("Winked", ((TextView) row(leo[1]).findViewById(R.id.sent_superlike)).getText().toString());
    }

    @Test
    public void aLikeAndAWinkOnTwoRowsBeforeTheRepliesEachKeepTheirOwnType() throws Exception {
        showTowns();
        String[] liked = manInTown();
        String[] winked = manInTown();
        openTown(liked[1]);
        // Both taps go out before either reply is handled, and each row must end in the state of
        // its own action.
        row(liked[1]).findViewById(R.id.like).performClick();
        row(winked[1]).findViewById(R.id.superlike).performClick();
        waitAndTick(() -> !shown(row(liked[1]), R.id.like) && shown(row(liked[1]), R.id.superlike)
                && shown(row(winked[1]), R.id.sent_superlike) && !shown(row(winked[1]), R.id.superlike));
        assertEquals("Winked", ((TextView) row(winked[1]).findViewById(R.id.sent_superlike)).getText().toString());
    }

    @Test
    public void aRowRecycledAfterALikeCanLikeItsNewUser() throws Exception {
        showTowns();
        String[] other = manInTown();
        String[] leo = manInTown();
        openTown(other[1]);
        // After the like hides Leo's like button, his holder is rebound to the other man's
        // position, as recycling would do; the like button must then be shown and enabled for the
        // new user.
        row(leo[1]).findViewById(R.id.like).performClick();
        waitAndTick(() -> !shown(row(leo[1]), R.id.like));
        RecyclerView users = main.findViewById(R.id.scroll);
        RecyclerView.ViewHolder holder = users.getChildViewHolder(row(leo[1]));
        // As RecyclerView does when the holder is reused for another row.
        ((RecyclerView.Adapter) users.getAdapter()).onBindViewHolder(holder, users.getChildAdapterPosition(row(other[1])));
        assertTrue(shown(holder.itemView, R.id.like) && holder.itemView.findViewById(R.id.like).isEnabled());
    }

    @Test
    public void aRowRecycledFromAMatchForAUserWithNoRequestStatusShowsLikeAndWink() throws Exception {
        showTowns();
        // Ann is matched with request_status LIKE, while Bea has neither field, so binding Bea
        // into Ann's holder checks that absent values clear the match label.
        ArrayList<AllUsersResponse.Data> list = new Gson().fromJson("[{\"userid\":\"1\",\"name\":\"Ann\",\"is_matched\":1,\"request_status\":\"LIKE\"},"
                + "{\"userid\":\"2\",\"name\":\"Bea\"}]", new TypeToken<ArrayList<AllUsersResponse.Data>>() { }.getType());
        RecyclerView.Adapter adapter = new UserAdapter(main, list, "0", "0", myId, town.getTown_id(), "", 0, null, null);
        // A bare FrameLayout serves as the parent for inflation, with view type 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(shown(holder.itemView, R.id.sent_superlike));
        adapter.onBindViewHolder(holder, 1);
        assertFalse(shown(holder.itemView, R.id.sent_superlike));
        assertTrue(shown(holder.itemView, R.id.like) && shown(holder.itemView, R.id.superlike));
    }

    @Test
    public void aDislikeRemovesTheUser() throws Exception {
        showTowns();
        String[] leo = manInTown();
        openTown(leo[1]);
        // The cross removes the row, and the server's nearby list for this user no longer holds
        // Leo's name.
        row(leo[1]).findViewById(R.id.cross).performClick();
        waitAndTick(() -> row(leo[1]) == null);
        assertFalse(TestSupport.post("ws-search.php", "nearby", "userid", myId, "town_id", town.getTown_id()).toString().contains(leo[1]));
    }

    @Test
    public void afterADislikeAboveTheChatLabelAndThePhotoOfALaterRowOpenItsOwnUser() throws Exception {
        showTowns();
        String[] leo = manInTown();
        String[] above = manInTown();
        // Leo and this user are matched on the server before the town opens, so Leo's row shows
        // the chat label.
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", leo[0], "like_id", myId, "like_type", "LIKE", "status", "1");
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", myId, "like_id", leo[0], "like_type", "LIKE", "status", "1");
        openTown(above[1]);
        // Disliking the row above Leo shifts his position, yet taps on his label and photo must
        // still open his own profile, as read from the otheruserid extra.
        row(above[1]).findViewById(R.id.cross).performClick();
        waitAndTick(() -> row(above[1]) == null);
        // Clears earlier started activities, so the next one read is the one each tap starts.
        shadowOf(main).clearNextStartedActivities();
        row(leo[1]).findViewById(R.id.sent_superlike).performClick();
        assertEquals(leo[0], shadowOf(main).getNextStartedActivity().getStringExtra("otheruserid"));
        row(leo[1]).findViewById(R.id.userimage).performClick();
        assertEquals(leo[0], shadowOf(main).getNextStartedActivity().getStringExtra("otheruserid"));
    }

    @Test
    public void aDislikeRemovesItsOwnUserWhenTheRowWasScrolledAwayBeforeTheReply() throws Exception {
        showTowns();
        // Twelve more men make the list long enough for the scroll below to move Leo's row off
        // screen.
        for (int i = 0; i < 12; i++) {
            manInTown();
        }
        String[] leo = manInTown();
        openTown(leo[1]);
        RecyclerView users = main.findViewById(R.id.scroll);
        int count = users.getAdapter().getItemCount();
        // The list is scrolled 10000 px before the dislike's reply, so the row's view may be
        // reused; the item count must still drop by exactly one.
        row(leo[1]).findViewById(R.id.cross).performClick();
        users.scrollBy(0, 10000);
        TestSupport.waitFor(() -> users.getAdapter().getItemCount() == count - 1);
        assertFalse(TestSupport.post("ws-search.php", "nearby", "userid", myId, "town_id", town.getTown_id()).toString().contains(leo[1]));
    }

    @Test
    public void aFailedTownCheckOrNoNetworkLeavesTheButtonUsable() throws Exception {
        showTowns();
        // The second town in the grid, used to move Leo out of the open town.
        String elsewhere = ((TownsResponse.Data) ((GridView) main.findViewById(R.id.home_gridview)).getAdapter().getItem(1)).getTown_id();
        String[] leo = manInTown();
        openTown(leo[1]);
        // Leo moves to the other town on the server after the list was loaded, so the like's town
        // check fails with a toast that names him.
        TestSupport.post("ws-search.php", "nearby", "userid", leo[0], "town_id", elsewhere);
        View like = row(leo[1]).findViewById(R.id.like);
        like.performClick();
        TestSupport.waitFor(() -> (leo[1] + " is no longer in this town").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(like.isEnabled());
        // With no active network, the like is refused with the internet toast, and the button must
        // stay enabled again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        like.performClick();
        TestSupport.waitFor(() -> app.getString(R.string.please_check_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(like.isEnabled());
    }

    @Test
    public void aTownResumedOfflineShowsItsEmptyView() throws Exception {
        showTowns();
        String[] leo = manInTown();
        openTown(leo[1]);
        // Offline at resume, the town is expected to fall back to its nouser empty view.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.pause().resume();
        TestSupport.waitFor(() -> true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nouser).getVisibility());
    }

    @Test
    public void leavingEachScreenWhileItsListIsLoadingDoesNotCrash() throws Exception {
        showTowns();
        // A town's users, the chat list and the towns, each left right after it asked for its list.
        for (int id : new int[]{0, R.id.tab_chat, R.id.tab_towns, R.id.tab_chat}) {
            (id == 0 ? ((GridView) main.findViewById(R.id.home_gridview)).getChildAt(0) : main.findViewById(id)).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Gives the abandoned screens' replies time to arrive before the looper runs their
        // callbacks.
        Thread.sleep(1500);
        // The loop ends on the chat tab, whose nochat view shows for a user with no chats.
        TestSupport.waitFor(() -> main.findViewById(R.id.nochat) != null && main.findViewById(R.id.nochat).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theMinuteReloadWhilePageTwoIsLoadingListsEachTownOnceInOrder() throws Exception {
        showTowns();
        GridView grid = main.findViewById(R.id.home_gridview);
        // Scrolled to the end the grid asks for page 2; before its reply the minute tick asks for page 1 again.
        shadowOf(grid).getOnScrollListener().onScroll(grid, 4, 6, 10);
        // Moves the looper clock 60 s forward, so the minute reload fires while page 2 is pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Waits for at least 10 towns, then lets any late reply land before checking order and
        // uniqueness.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 10);
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertEquals(town.getTown_id(), ((TownsResponse.Data) grid.getAdapter().getItem(0)).getTown_id());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // HashSet.add returns false for a repeated id, so any town listed twice fails here.
            assertTrue(ids.add(((TownsResponse.Data) grid.getAdapter().getItem(i)).getTown_id()));
        }
    }

    @Test
    public void acceptingTheStorePromptWithNoStoreAppToastsWhy() throws Exception {
        // With one match on the server, the main screen is expected to show the rating prompt's
        // first step.
        matchOnTheServer("Rob");
        showTowns();
        TestSupport.waitFor(() -> main.findViewById(R.id.dialog_one).getVisibility() == View.VISIBLE);
        ((RatingBar) main.findViewById(R.id.rating)).setRating(5);
        TestSupport.waitFor(() -> main.findViewById(R.id.dialog_three).getVisibility() == View.VISIBLE);
        // checkActivities(true) makes startActivity throw when no activity resolves the Intent, as
        // happens with no store app installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.iv_ok_three).performClick();
        assertEquals(app.getString(R.string.no_store_app_to_rate_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastTheDailyLikesAnUnpaidUserIsOfferedMembershipAndBuyingReportsBillingUnavailable() throws Exception {
        showTowns();
        // Ten likes posted straight to the server put the next like past the unpaid user's daily
        // allowance, as this test expects.
        for (int i = 0; i < 10; i++) {
            TestSupport.post("ws-like.php", "ADD-LIKE", "userid", myId, "like_id", TestSupport.signUp("Used " + i, "MALE").getString("userid"),
                    "like_type", "LIKE", "status", "1");
        }
        String[] leo = manInTown();
        openTown(leo[1]);
        assertEquals("In app billing service unavailable", ShadowToast.getTextOfLatestToast());
        row(leo[1]).findViewById(R.id.like).performClick();
        TestSupport.waitFor(() -> dialogWith(R.id.txt_get_membership) != null);
        Dialog plans = dialogWith(R.id.txt_get_membership);
        RecyclerView list = plans.findViewById(R.id.llPlansList);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // The Month plan is listed first; picking it and buying closes the dialog without a
        // payment, so is_paid stays 0 and the like button still shows.
        assertEquals("Month", ((TextView) list.getChildAt(0).findViewById(R.id.monthtext)).getText().toString());
        list.getChildAt(0).performClick();
        plans.findViewById(R.id.txt_get_membership).performClick();
        TestSupport.waitFor(() -> !plans.isShowing());
        assertEquals(0, TestSupport.post("ws-search.php", "get-town", "userid", myId).getInt("is_paid"));
        assertTrue(shown(row(leo[1]), R.id.like));
    }

    @Test
    public void pastTheDailyWinksAPaidUserIsOfferedWinksButNoMembership() throws Exception {
        // Records a membership payment on the server, so this user counts as paid.
        TestSupport.post("ws-payment.php", "PAYMENT-STATUS", "userid", myId, "invoiceno", "GPA." + System.nanoTime(),
                "plan_id", "jalvenex.membership.1month", "payment_for", "membership");
        // Five winks posted beforehand, so the next wink is expected to open the wink offer.
        for (int i = 0; i < 5; i++) {
            TestSupport.post("ws-like.php", "ADD-LIKE", "userid", myId, "like_id", TestSupport.signUp("Winked " + i, "MALE").getString("userid"),
                    "like_type", "SUPERLIKE", "status", "1");
        }
        showTowns();
        String[] leo = manInTown();
        openTown(leo[1]);
        row(leo[1]).findViewById(R.id.superlike).performClick();
        TestSupport.waitFor(() -> dialogWith(R.id.txt_get_super_like) != null);
        Dialog plans = dialogWith(R.id.txt_get_super_like);
        // A paid user is offered winks, and the membership offer stays hidden.
        assertEquals(View.VISIBLE, plans.findViewById(R.id.txt_get_super_like).getVisibility());
        assertEquals(View.GONE, plans.findViewById(R.id.txt_get_membership).getVisibility());
    }

    @Test
    public void aClosedLimitDialogStopsItsTimer() throws Exception {
        showTowns();
        // One earlier wink is enough for the next one to open the dialog with txt_time.
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", myId, "like_id", TestSupport.signUp("Winked", "MALE").getString("userid"),
                "like_type", "SUPERLIKE", "status", "1");
        String[] leo = manInTown();
        openTown(leo[1]);
        row(leo[1]).findViewById(R.id.superlike).performClick();
        TestSupport.waitFor(() -> dialogWith(R.id.txt_time) != null);
        Dialog plans = dialogWith(R.id.txt_time);
        TextView time = plans.findViewById(R.id.txt_time);
        // iv_bottem closes the dialog; three more seconds on the looper clock must then leave the
        // shown time unchanged.
        plans.findViewById(R.id.iv_bottem).performClick();
        String shown = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void aLikeOfAUserWhoLeftShowsWhyAndLeavesTheButtonUsable() throws Exception {
        TestSupport.post("ws-payment.php", "PAYMENT-STATUS", "userid", myId, "invoiceno", "GPA." + System.nanoTime(),
                "plan_id", "jalvenex.membership.1month", "payment_for", "membership");
        showTowns();
        String[] leo = manInTown();
        openTown(leo[1]);
        // Leo is deleted on the server after his row was shown, so the like is answered with "User
        // not found".
        TestSupport.post("ws-user.php", "DELETE-USER", "userid", leo[0]);
        View like = row(leo[1]).findViewById(R.id.like);
        like.performClick();
        TestSupport.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(like.isEnabled());
    }

    @Test
    public void aMatchWithNoMessageIsUnmatchedWhenItsAlarmFires() throws Exception {
        String[] leo = matchInTheApp();
        // Firing the match alarm at once ends a match that has no messages, on both sides, and
        // empties the local chat list.
        matchAlarm().send();
        TestSupport.waitFor(() -> {
            try {
                // the stand-in ends the two sides of the match in two writes
                return !matched(myId, leo[0]) && !matched(leo[0], myId);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(DatabaseHelper.getIntance(app).getChatList().isEmpty());
    }

    @Test
    public void aMatchWhereBothSentAMessageIsKept() throws Exception {
        String[] leo = matchInTheApp();
        // As LogotipoConnectionService stores a sent and a received message.
        for (boolean sent : new boolean[]{true, false}) {
            Chat chat = new Chat();
            chat.user_id = myId;
            chat.frnd_user_id = leo[0];
            chat.frnd_name = leo[1];
            chat.message = sent ? "Hi" : "Hello";
            chat.message_id = "m" + sent;
            chat.isSend = sent;
            chat.status = Status.SEND;
            DatabaseHelper.getIntance(app).insertChat(chat);
        }
        // Once both sides have messaged, no match alarm is left scheduled.
        assertNull(matchAlarm());
        // The alarm broadcast is sent by hand with Leo's id, as a leftover alarm would be, and it
        // must not unmatch.
        app.sendBroadcast(new Intent(app, AlarmManagerBroadcastReceiver.class)
                .setAction(AlarmManagerBroadcastReceiver.ACTION_ALARM_RECEIVER).putExtra("otherid", leo[0]));
        TestSupport.waitFor(() -> true);
        // An unmatch request, had one been sent, would have reached the local server by now.
        Thread.sleep(500);
        assertTrue(matched(myId, leo[0]));
        assertFalse(DatabaseHelper.getIntance(app).getChatList().isEmpty());
    }

    @Test
    public void aMatchWithALongIdGetsItsAlarmOnTheMainScreenAndEndsWhenItFires() throws Exception {
        // The stand-in's ids are short; a friend id of nine digits, joined as text with this
        // user's id, passed the int range.
        Chat chat = new Chat();
        // A local chat with a nine-digit friend id; showTowns is expected to schedule its alarm,
        // and firing it must clear the chat and leave no alarm behind.
        chat.user_id = myId;
        chat.frnd_user_id = "999999999";
        chat.frnd_name = "Lars";
        chat.message = "Hi";
        chat.message_id = "m1";
        chat.isSend = true;
        chat.status = Status.SEND;
        chat.match_time = System.currentTimeMillis();
        chat.self_defeating_time = 60;
        DatabaseHelper.getIntance(app).insertChat(chat);
        showTowns();
        matchAlarm().send();
        TestSupport.waitFor(() -> DatabaseHelper.getIntance(app).getChatList().isEmpty());
        assertNull(matchAlarm());
    }

    @Test
    public void openingTheTownsUnmatchesEveryMatchWhoseTimeRanOut() throws Exception {
        long now = System.currentTimeMillis();
        // Old was matched two days back and Recent 119 minutes back, with no messages; opening the
        // towns must unmatch both.
        String old = matchOnTheServer("Old");
        storeChat(old, "Old", "", now, now - Duration.ofDays(2).toMillis());
        // 1 hour 59 minutes of the 90 the match lasts without a message.
        String recent = matchOnTheServer("Recent");
        storeChat(recent, "Recent", "", now, now - Duration.ofMinutes(119).toMillis());
        showTowns();
        TestSupport.waitFor(() -> {
            try {
                return !matched(myId, old) && !matched(myId, recent);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(DatabaseHelper.getIntance(app).getChatList().isEmpty());
    }

    @Test
    public void theMapShowsTheTownsWithTheSelectedOneApartAndATapFillsTheCard() throws Exception {
        showTowns();
        ((GridView) main.findViewById(R.id.home_gridview)).getChildAt(0).findViewById(R.id.iv_town_map).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
        assertEquals(town.getTown_name(), ((TextView) map.findViewById(R.id.tv_townname)).getText().toString());
        ViewGroup labels = (ViewGroup) ((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
        // The map fragment's first child holds one label per town, and the test waits for 12 of
        // them.
        TestSupport.waitFor(() -> labels.getChildCount() == 12);
        TextView other = null;
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView label = (TextView) labels.getChildAt(i);
            // getCreatedFromResId tells which drawable the label's left icon came from: purple for
            // the selected town, grey for every other.
            int pin = shadowOf(label.getCompoundDrawables()[0]).getCreatedFromResId();
            assertEquals(label.getText().toString(), label.getText().toString().equals(town.getTown_name()) ? R.drawable.pin_purple : R.drawable.pin_grey, pin);
            if (pin == R.drawable.pin_grey) {
                other = label;
            }
        }
        // other is the last grey label; tapping it fills the card with its name and an address
        // other than the selected town's.
        other.performClick();
        assertEquals(other.getText().toString(), ((TextView) map.findViewById(R.id.tv_townname)).getText().toString());
        assertFalse(((TextView) map.findViewById(R.id.tv_townAddress)).getText().toString().equals(town.getAddress()));

        // A chat banner sits just below the header bar and the status bar.
        Map<String, String> chat = new HashMap<>();
        chat.put("notification_type", "CHAT");
        chat.put("notification_data", "Mia");
        // A CHAT push is delivered to the messaging service while the map is in front; its banner
        // is added as the content view's last child.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("jalvenex").setData(chat).build());
        TestSupport.waitFor(() -> true);
        ViewGroup content = map.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        // The status bar height comes from the framework's status_bar_height dimension.
        int statusBar = app.getResources().getDimensionPixelSize(app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // The banner's top margin must equal the header bar, found as backButton's parent, plus
        // the status bar.
        assertEquals(((View) map.findViewById(R.id.backButton).getParent()).getHeight() + statusBar,
                ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).topMargin);
    }

    /** A map that takes its time: it is ready only when the test hands the callback on. */
    @Implements(SupportMapFragment.class)
    public static class SlowMap {
        /**
         * Holds the callback instead of calling it, so the map is not ready until the test passes
         * it on.
         */
        static OnMapReadyCallback waiting;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            waiting = callback;
        }
    }

    /**
     * Reaches the real getMapAsync past the SlowMap shadow.
     */
    @ForType(SupportMapFragment.class)
    interface MapFragmentReflector {
        @Direct
        void getMapAsync(OnMapReadyCallback callback);
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.maps", shadows = SlowMap.class)
    public void townsThatComeBackBeforeTheMapIsReadyAreShownOnceItIs() throws Exception {
        showTowns();
        ((GridView) main.findViewById(R.id.home_gridview)).getChildAt(0).findViewById(R.id.iv_town_map).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The latest dialog closing is taken as the towns' reply having arrived while the map was
        // still not ready.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // Hands the held callback to the real getMapAsync, so the map becomes ready now; the towns
        // that came earlier must then be drawn as 12 labels.
        reflector(MapFragmentReflector.class, fragment).getMapAsync(SlowMap.waiting);
        ViewGroup labels = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
        TestSupport.waitFor(() -> labels.getChildCount() == 12);
    }
}
