/*
 * Runs the chat connection as a started service. Each start, and each "user.auth" broadcast,
 * queues a login on a single background executor. That login attaches the message and connection
 * listeners once per new XMPPConnection and then sends an available presence. Outgoing messages
 * arrive as "sendmessage" broadcasts and are sent from the executor; the main-thread handler then
 * stores the packet id and confirms with a "sendmemessage" broadcast. Incoming chat packets with a
 * body are passed to the main thread, stored as unread, counted per sender, broadcast as
 * "newmessage", and notified unless that sender's chat is on screen.
 */
package com.jalvenex.android.connectionService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.jalvenex.android.R;
import com.jalvenex.android.activities.SingleChatActivity;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;
import com.jalvenex.android.utils.Log;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Keeps the logged-in user on the chat server and is the only sender and receiver of chat
 * messages: SingleChatActivity asks it to send through com.blikoon.rooster.sendmessage, and it
 * stores every message in DatabaseHelper and tells the screens through com.blikoon.rooster.*
 * broadcasts. Network work runs on one background thread, database work and broadcasts on the
 * main thread.
 */
public class LogotipoConnectionService extends Service {

    /**
     * Set in onCreate. XmppConnection.openConnection reads it to get its server settings, so the
     * service must be created before any connection is opened.
     */
    public static Context context;

    private static final String CHANNEL_ID = "chat";
    // shared by every start of the service, so a new start waits for the last one's close
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so database writes and broadcasts from executor or Smack threads
     * run on the main thread.
     */
    private Handler handler;
    private DatabaseHelper databaseHelper;
    private LogotipoConnectionListener connectionListener;
    // the connection that the listeners below are registered on
    private XMPPConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        databaseHelper = DatabaseHelper.getIntance(context);
        connectionListener = new LogotipoConnectionListener(context);
        // One receiver handles two actions: "user.auth" triggers a new login, and "sendmessage"
        // carries an outgoing body and recipient.
        IntentFilter filter = new IntentFilter("com.blikoon.rooster.user.auth");
        filter.addAction("com.blikoon.rooster.sendmessage");
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start queues one login. START_STICKY has the system restart the service after it
        // is killed, which queues another login.
        executor.execute(loginTask);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered first, so no new sends are queued behind the close below.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        // The close runs on the executor, after any queued login or send has finished, so it does
        // not race with them.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    // The listeners are taken off the old connection, and the field is cleared, so
                    // a later login treats any connection as new and registers on it again.
                    connection.removeConnectionListener(connectionListener);
                    connection.removePacketListener(messageListener);
                    connection = null;
                }
                XmppConnection.getInstance().closeConnection();
            }
        });
    }

    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    /**
     * Logs in as the stored user and, on a new connection, listens for its messages and goes
     * online. Runs on the executor.
     */
    private boolean login() {
        // When no user data is stored, Gson yields null, and nothing is logged in.
        GsonData.Data gsondata = new Gson().fromJson(Common.getPreferences(context, "data"), GsonData.Data.class);
        if (gsondata == null) {
            return false;
        }
        XmppConnection xmppConnection = XmppConnection.getInstance();
        // The account is the user id with "-jalvenex" appended, so user 42 logs in as
        // "42-jalvenex" with the shared password.
        if (!xmppConnection.login(gsondata.getUserid() + "-jalvenex", XmppConnection.password)) {
            return false;
        }
        XMPPConnection current = xmppConnection.getConnection();
        // Compared by identity. The same connection already has its listeners. A connection
        // replaced after a drop or a relogin is a new object and gets them again.
        if (current != connection) {
            try {
                current.addConnectionListener(connectionListener);
            } catch (IllegalStateException e) {
                // the connection was lost since the login; the next login makes a new one
                return false;
            }
            // Only chat-type messages reach messageListener.
            current.addPacketListener(messageListener, new MessageTypeFilter(Message.Type.chat));
            // Presence goes out only after the message listener is in place, since the connection
            // itself does not send it.
            current.sendPacket(new Presence(Presence.Type.available));
            // Recorded last, so an early return above leaves it unchanged and the next login tries
            // the registration again.
            connection = current;
        }
        return true;
    }

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Body and recipient are copied out here, and the send itself moves off the main
            // thread onto the executor.
            if ("com.blikoon.rooster.sendmessage".equals(intent.getAction())) {
                final String body = intent.getStringExtra("b_body");
                final String to = intent.getStringExtra("b_to");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(body, to);
                    }
                });
            } else {
                // Any other action, which here means "user.auth", queues a fresh login.
                executor.execute(loginTask);
            }
        }
    };

    private void sendMessage(final String body, String to) {
        // Each send first logs in again. XmppConnection.login returns at once when the connection
        // is already authenticated as this account.
        if (!login()) {
            Log.log("LogotipoConnectionService", "Not logged in, message to " + to + " not sent");
            return;
        }
        // The recipient id becomes a full address; recipient 42 becomes "42-jalvenex@" followed by
        // the xmpp_domain string.
        final Message message = new Message(to + "-jalvenex@" + context.getString(R.string.xmpp_domain), Message.Type.chat);
        message.setBody(body);
        connection.sendPacket(message);
        // The database work happens on the main thread after the packet has been handed to the
        // connection.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The body is the JSON of a Chat. The packet id, the send time and the SEND status
                // are stored in the database.
                Chat chat = new Gson().fromJson(body, Chat.class);
                chat.message_id = message.getPacketID();
                chat.time = Calendar.getInstance().getTimeInMillis();
                chat.status = Status.SEND;
                databaseHelper.updateId(chat);
                // This is a different action from "sendmessage", and it tells the screens that the
                // send went through.
                Intent intent = new Intent("com.blikoon.rooster.sendmemessage");
                intent.setPackage(getPackageName());
                intent.putExtra("b_body", body);
                LocalBroadcastManager.getInstance(LogotipoConnectionService.this).sendBroadcast(intent);
            }
        });
    }

    private final PacketListener messageListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            final Message message = (Message) packet;
            // Chat packets without a body are ignored, so only real messages are stored.
            if (message.getBody() == null) {
                return;
            }
            // Smack calls this on its own thread, so the storing and broadcasting are moved to the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    receiveMessage(message);
                }
            });
        }
    };

    /**
     * Stores an incoming message as this user sees it (the sender is the friend), counts it as
     * unread, tells the screens, and notifies unless the sender's chat is open.
     */
    private void receiveMessage(Message message) {
        String body = message.getBody();
        Chat chat = new Gson().fromJson(body, Chat.class);
        Chat received = chat.asReceived();
        received.message_id = message.getPacketID();
        received.isRead = false;
        received.status = Status.SEND;
        // The row id of the stored message goes out in the broadcast as "local_id".
        long local_id = databaseHelper.insertChat(received);

        SharedPreferences counts = getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE);
        // Unread messages are counted per sender under "count" plus the sender's id. For sender
        // 42, "count42" goes from 3 to 4.
        counts.edit().putInt("count" + chat.user_id, counts.getInt("count" + chat.user_id, 0) + 1).commit();

        Intent intent = new Intent("com.blikoon.rooster.newmessage");
        intent.setPackage(getPackageName());
        intent.putExtra("b_from", chat.user_id);
        intent.putExtra("b_body", body);
        intent.putExtra("local_id", local_id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The notification and the in-app banner are skipped only while SingleChatActivity is
        // running with this same sender open.
        if (!(SingleChatActivity.is_running && chat.user_id.equals(SingleChatActivity.otheruserid))) {
            showNotification(chat);
            Intent banner = new Intent("new_foreground_notification");
            banner.setPackage(getPackageName());
            banner.putExtra("notification_type", "CHAT");
            banner.putExtra("notification_data", chat.user_name);
            LocalBroadcastManager.getInstance(this).sendBroadcast(banner);
        }
    }

    /**
     * One notification per chat, under the sender's id (SingleChatActivity cancels it); tapping it
     * opens that chat.
     */
    private void showNotification(Chat chat) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel that already
        // exists again does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, SingleChatActivity.class);
        open.putExtra("otheruserid", chat.user_id);
        open.putExtra("otherUserName", chat.user_name);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The sender id is used both as the request code and as the notification id. Each sender
        // therefore has one PendingIntent, whose extras FLAG_UPDATE_CURRENT refreshes, and one
        // notification that a newer message replaces.
        int id = Integer.parseInt(chat.user_id);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(chat.user_name)
                .setContentText(chat.message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Re-posting under the same id updates that sender's existing notification rather than
        // adding a new one.
        manager.notify(id, builder.build());
    }
}
