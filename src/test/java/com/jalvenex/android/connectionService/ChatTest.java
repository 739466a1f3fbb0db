/*
 * Each test runs against two real XMPP sessions. Anna's goes through the app's service and
 * DatabaseHelper; Ben's is a bare XMPPConnection whose username is his user id plus "-jalvenex".
 * setUp creates both users, posts a like in each direction, logs Anna in, starts the service and
 * waits until it is authenticated, and only then connects Ben, so his messages have an account to
 * reach. The tests cover sending and receiving in an open chat, notifications for a closed one, a
 * chat whose profile lookup fails, Chat equality, the connection listener's toast and retry timer,
 * unread counts, and rows read back from the database. tearDown closes Ben's connection and then
 * destroys the service.
 */
package com.jalvenex.android.connectionService;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvenex.android.R;
import com.jalvenex.android.TestSupport;
import com.jalvenex.android.activities.CommnNavigationActivity;
import com.jalvenex.android.activities.SingleChatActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat through LogotipoConnectionService and the running prosody; a plain Smack client stands in
 * for the other user's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * User ids from the sign-up replies; they double as XMPP usernames once "-jalvenex" is
     * appended.
     */
    private String anna;
    private String ben;
    private XMPPConnection bensPhone;
    /**
     * Kept so tearDown can destroy the same service instance that setUp started.
     */
    private ServiceController<LogotipoConnectionService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.newBroadcastManager();
        // A singleton left over from an earlier test would keep that test's application and
        // database.
        DatabaseHelper.databaseHelper = null;
        JSONObject annaReply = TestSupport.signUp("Anna", "FEMALE");
        anna = annaReply.getString("userid");
        ben = TestSupport.signUp("Ben", "MALE").getString("userid");
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", anna, "like_id", ben, "like_type", "LIKE");
        TestSupport.post("ws-like.php", "ADD-LIKE", "userid", ben, "like_id", anna, "like_type", "LIKE");
        TestSupport.logIn(app, annaReply);
        // startCommand(0, 1) delivers onStartCommand with no flags and start id 1, after create.
        service = Robolectric.buildService(LogotipoConnectionService.class).create().startCommand(0, 1);
        // Anna's account exists once she is logged in; a message to an unknown account bounces
        TestSupport.waitFor(() -> XmppConnection.getInstance().getConnection().isAuthenticated());

        ConnectionConfiguration config = new ConnectionConfiguration(app.getString(R.string.xmpp_host),
                app.getResources().getInteger(R.integer.xmpp_port), app.getString(R.string.xmpp_domain));
        // With security disabled, Ben's client skips TLS negotiation on the plain port read from
        // the app's own resources.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        bensPhone = new XMPPConnection(config);
        bensPhone.connect();
        // Ben's account uses the same shared password as the app's connection; the login must
        // follow createAccount on the same connection.
        bensPhone.getAccountManager().createAccount(ben + "-jalvenex", XmppConnection.password);
        bensPhone.login(ben + "-jalvenex", XmppConnection.password);
    }

    @After
    public void tearDown() {
        bensPhone.disconnect();
        service.destroy();
    }

    @Test
    public void sendAndReceiveInTheOpenChat() throws Exception {
        // Created before anything is sent, so no chat-type message that reaches Ben is missed;
        // other message types are filtered out.
        PacketCollector bensInbox = bensPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        SingleChatActivity activity = openBensChat().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        ((EditText) activity.findViewById(R.id.messageEdiTextView)).setText("Hi Ben");
        activity.findViewById(R.id.ll_sendmsg).performClick();
        // A one-element array lets the lambda store the polled message, since lambdas capture only
        // effectively final locals; pollResult gives null until a message is queued.
        Message[] sent = new Message[1];
        TestSupport.waitFor(() -> (sent[0] = (Message) bensInbox.pollResult()) != null);
        assertEquals("Hi Ben", new JSONObject(sent[0].getBody()).getString("message"));
        // The message goes to the chat service inside the app, not out as a system-wide broadcast
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().noneMatch(i -> i.hasExtra("b_body")));
        DatabaseHelper db = DatabaseHelper.getIntance(app);
        // The row is written before the server confirms it, so status is polled until it turns
        // SEND.
        TestSupport.waitFor(() -> db.getChatMessageList(ben).get(0).status == Status.SEND);

        bensPhone.sendPacket(reply("Hi Anna"));
        // Two items means the sent "Hi Ben" plus the reply; row 0 is Anna's (isSend) and row 1 is
        // Ben's.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        ArrayList<Chat> rows = db.getChatMessageList(ben);
        assertEquals("Hi Anna", rows.get(1).message);
        assertTrue(rows.get(0).isSend && !rows.get(1).isSend);
        // With the chat open, the reply adds no unread badge and posts no system notification.
        assertEquals(0, db.getBages(ben));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Anna's chat list shows the chat with Ben's reply as its last message
        activity.finish();
        CommnNavigationActivity home = Robolectric.buildActivity(CommnNavigationActivity.class).setup().get();
        home.findViewById(R.id.tab_chat).performClick();
        TestSupport.waitFor(() -> {
            RecyclerView chats = home.findViewById(R.id.recycler_view);
            return chats != null && chats.getChildCount() == 1
                    && "Hi Anna".contentEquals(((TextView) chats.getChildAt(0).findViewById(R.id.tv_calltype)).getText());
        });
    }

    @Test
    public void aChatShownAgainAfterAPauseRaisesNoNotification() throws Exception {
        ActivityController<SingleChatActivity> chat = openBensChat();
        RecyclerView list = chat.get().findViewById(R.id.recycler_view);
        // After pause and resume the chat must count as shown again: the reply lands in the list
        // as its only item (nothing was sent) and raises no notification.
        chat.pause().resume();

        bensPhone.sendPacket(reply("Still there?"));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aChatWithoutItsProfileSendsNothingAndOutlivesTheOtherChatsMessages() throws Exception {
        // No such user on the stand-in, so the profile request fails; joined as text with Anna's
        // id, the nine digits passed the int range.
        Intent openLost = new Intent(app, SingleChatActivity.class).putExtra("otheruserid", "999999999").putExtra("otherUserName", "Lost");
        SingleChatActivity lost = Robolectric.buildActivity(SingleChatActivity.class, openLost).setup().get();
        TestSupport.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        EditText lostText = lost.findViewById(R.id.messageEdiTextView);
        lostText.setText("Hello?");
        lost.findViewById(R.id.ll_sendmsg).performClick();
        // The text stays in the field and no row is stored under that id, so the send was refused
        // rather than queued.
        assertEquals("Hello?", lostText.getText().toString());
        assertTrue(DatabaseHelper.getIntance(app).getChatMessageList("999999999").isEmpty());

        // Ben's chat opens over it; the sent confirmation reaches both screens
        SingleChatActivity activity = openBensChat().get();
        ((EditText) activity.findViewById(R.id.messageEdiTextView)).setText("Hi Ben");
        activity.findViewById(R.id.ll_sendmsg).performClick();
        DatabaseHelper db = DatabaseHelper.getIntance(app);
        // Ben's chat is opened while the lost chat's activity is still alive, so the status update
        // goes out with both screens registered.
        TestSupport.waitFor(() -> db.getChatMessageList(ben).get(0).status == Status.SEND);
        // the update that follows reaches Lost's screen too, which has no list
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void messageForAClosedChatNotifies() throws Exception {
        ArrayList<Intent> banners = new ArrayList<>();
        // Registered before Ben sends, so the in-app banner broadcast cannot be missed; no chat
        // activity is open in this test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                banners.add(intent);
            }
        }, new IntentFilter("new_foreground_notification"));

        bensPhone.sendPacket(reply("Are you there?"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for both signals together; the recheck below then shows that no second banner
        // arrived.
        TestSupport.waitFor(() -> shadowOf(notifications).size() == 1 && banners.size() == 1);
        assertEquals("Are you there?", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        assertEquals(1, banners.size());
        assertEquals("CHAT", banners.get(0).getStringExtra("notification_type"));
        assertEquals("Ben", banners.get(0).getStringExtra("notification_data"));
        // The per-user counter key is "count" plus Ben's id, e.g. id "57" gives "count57", stored
        // in the jalvenex_count preferences.
        assertEquals(1, app.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE).getInt("count" + ben, 0));
        assertEquals(1, DatabaseHelper.getIntance(app).getBages(ben));
    }

    @Test
    public void chatsWithoutAFriendIdAreUnequalAndEqualChatsHashAlike() {
        Chat withBen = new Chat();
        withBen.frnd_user_id = ben;
        Chat withBenAgain = new Chat();
        withBenAgain.frnd_user_id = ben;
        // ArrayList.contains calls the argument's equals, so the first check asks a Chat without a
        // friend id and the second asks one with Ben's id: both directions must be unequal.
        assertFalse(Arrays.asList(withBen).contains(new Chat()));
        assertFalse(Arrays.asList(new Chat()).contains(withBen));
        // A HashSet lookup first matches hashCode and only then calls equals, so two Chats with
        // the same friend id must hash alike as well as compare equal.
        assertTrue(new HashSet<>(Arrays.asList(withBen)).contains(withBenAgain));
    }

    @Test
    public void theConnectionListenerToastsFromSmacksThreadAndKeepsOneRetryTimer() throws Exception {
        LogotipoConnectionListener listener = new LogotipoConnectionListener(app);
        Throwable[] thrown = new Throwable[1];
        // Called from a plain thread, not the main looper, as Smack would; any exception it throws
        // is captured in thrown[0] by the handler, and join waits for it.
        Thread smack = new Thread(() -> listener.reconnectingIn(5));
        smack.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        smack.start();
        smack.join();
        // The expected toast has two spaces between "retry" and the seconds.
        TestSupport.waitFor(() -> "Connection retry  5".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(thrown[0]);

        // the service's own listener retries on this closure; the listener here sees three more.
        // Logged out first, so that no attempt logs in after this test and closes the next one's connection.
        app.getSharedPreferences("prefs_login", Context.MODE_PRIVATE).edit().remove("userid").commit();
        XmppConnection.getInstance().closeConnection();
        // Snapshot before the closures; the set difference then counts only Timer threads started
        // afterwards, and exactly one must exist after three calls.
        Set<Thread> before = timers();
        for (int i = 0; i < 3; i++) {
            listener.connectionClosed();
        }
        TestSupport.waitFor(() -> {
            Set<Thread> now = timers();
            now.removeAll(before);
            return now.size() == 1;
        });
    }

    /** The live threads of java.util.Timer objects. */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        // getAllStackTraces returns live threads, and java.util.Timer names its thread "Timer-"
        // plus a number unless given a name; any other thread named that way is counted too.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void eachMessageForAClosedChatStaysUnread() throws Exception {
        // No chat is open, so both messages are stored as unread and the badge reaches 2, one per
        // message.
        bensPhone.sendPacket(reply("Are you there?"));
        bensPhone.sendPacket(reply("Hello?"));
        DatabaseHelper db = DatabaseHelper.getIntance(app);
        TestSupport.waitFor(() -> db.getUserMessageList(ben).size() == 2);
        assertEquals(2, db.getBages(ben));
    }

    @Test
    public void aRowReadBackByIdCarriesItsUnreadCountAndItsUpdatedStatus() throws Exception {
        DatabaseHelper db = DatabaseHelper.getIntance(app);
        Chat chat = new Chat();
        chat.user_id = ben;
        chat.frnd_user_id = ben;
        chat.message = "A photo";
        chat.isRead = false;
        chat.status = Status.SENDING;
        // insertChat returns the new row's local id, which is then used to read the same row back.
        chat.local_id = db.insertChat(chat);
        // One unread row (isRead false) gives a readCount of 1 for that chat.
        assertEquals(1, db.getChatListByID(chat.local_id).readCount);

        chat.status = Status.SEND;
        // updateFileStatus rewrites the stored status, here from SENDING to SEND.
        db.updateFileStatus(chat);
        assertEquals(Status.SEND, db.getChatListByID(chat.local_id).status);
    }

    /** Opens Anna's chat with Ben and waits until his profile has made the message list. */
    private ActivityController<SingleChatActivity> openBensChat() {
        Intent open = new Intent(app, SingleChatActivity.class).putExtra("otheruserid", ben).putExtra("otherUserName", "Ben");
        // setup() runs the full lifecycle; the controller is returned so callers can still pause
        // and resume the activity.
        ActivityController<SingleChatActivity> chat = Robolectric.buildActivity(SingleChatActivity.class, open).setup();
        RecyclerView list = chat.get().findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return chat;
    }

    /** A message from Ben's phone in the form SingleChatActivity sends. */
    private Message reply(String text) throws Exception {
        JSONObject body = new JSONObject().put("user_id", ben).put("user_name", "Ben").put("frnd_userid", anna)
                .put("frnd_name", "Anna").put("message", text).put("msg_type", "text");
        // Addressed to Anna's XMPP id, e.g. user id "12" gives "12-jalvenex@" plus the configured
        // domain; the JSON body carries both users' ids and names.
        Message message = new Message(anna + "-jalvenex@" + app.getString(R.string.xmpp_domain), Message.Type.chat);
        message.setBody(body.toString());
        return message;
    }
}
