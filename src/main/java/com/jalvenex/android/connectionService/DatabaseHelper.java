/*
 * Keeps one device's chat messages, per-friend flags about who has written, and admin
 * notifications in a local SQLite file, and copies that file to and from the cache directory as a
 * backup. A shared helper from getIntance holds one connection in the database field, and nearly
 * every method fetches it again through the overridden getWritableDatabase, which reopens it when
 * closed. Reads and counts are limited to the logged-in account, whose id getUserId parses with
 * Gson from the "data" preference. Each non-empty message saved by insertSingle goes through
 * insertSelfDefeatingRow, which marks the chat as started once both sides have written and then
 * cancels any pending self_defeating_match_alarm broadcast for that pair. The static backup code
 * uses the context stored by a constructor or getIntance, so a helper must exist first, and
 * restoreFromCache finds the old file through DB_PATH, which an earlier copy or restore in the
 * same process sets.
 */
package com.jalvenex.android.connectionService;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvenex.android.receiver.AlarmManagerBroadcastReceiver;
import com.jalvenex.android.response.gettersetter.GsonData;
import com.jalvenex.android.utils.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SQLiteOpenHelper for the file named by DATABASE_NAME at schema version DATABASE_VIRSION, with
 * three tables: chat messages, self-defeating flags and admin notifications.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Stores the context in the static appContext, which the instance methods use for preferences,
     * notifications and alarms, and which the static backup method also uses; each new helper
     * replaces the value.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VIRSION);
        this.appContext = context;
    }

    /**
     * Same as the one-argument constructor, but SQLiteOpenHelper hands the error handler any
     * corruption it detects in the file.
     */
    public DatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, null, DATABASE_VIRSION, errorHandler);
        this.appContext = context;
    }

    /**
     * Shared instance that getIntance creates on first use; it is public and static, so any code
     * can read or replace it.
     */
    public static DatabaseHelper databaseHelper;

    // Database Version
    public static final int DATABASE_VIRSION = 4;

    // Database Name
    public static final String DATABASE_NAME = "jalvenex.sqlite";
    // Chat table Name
    public static final String CHAT_TABLE = "chat";
    /**
     * One row per friend recording whether a message has gone each way and whether the chat has
     * therefore started.
     */
    public static final String SELFDEFEATING_TABLE = "selfdefeating";

    /**
     * Holds admin notifications; there MESSAGE_ID is the autoincrement key, not a server id.
     */
    public static final String ADMIN_NOTIFICATION_TABLE = "admin_notification_table";
    // table id column
    public static final String _ID = "id";
    // friend name
    public static final String FRND_NAME = "frnd_name";
    /**
     * Id of the other party; chat rows are grouped by it, flag rows are looked up by it, and most
     * deletes filter on it.
     */
    public static final String FRND_USER_ID = "frnd_user_id";
    // message time
    public static final String TIME = "time";

    // match time
    public static final String MATCH_TIME = "match_time";
    // message id
    public static final String MESSAGE_ID = "message_id";
    // message status
    public static final String STATUS = "status";
    // is send succesfully
    public static final String IS_SEND = "issend";
    // is message read
    public static final String IS_READ = "is_read";
    // is notification read
    public static final String isNotificationRead = "is_notification_read";
    // self defeating time
    public static final String SELF_DEFEATING_TIME = "self_defeating_time";

    // message detail
    public static final String MESSAGE = "message";
    /**
     * Notification body taken from the JSON "message" field, while MESSAGE in that table holds a
     * fixed title.
     */
    public static final String MSG_DESCRIPTION = "msg_description";

    // user id
    public static final String USER_ID = "user_id";
    // unread message count
    public static final String UNREAD_COUNT = "unread_count";
    // user name
    public static final String USER_NAME = "user_name";
    /**
     * Written by insertSingle with the id of the account that was logged in, so chat lists and
     * badge counts show only that account's rows.
     */
    public static final String LOGIN_USER = "login_user";

    // whether a message was sent / received and whether the chat has started
    public static final String SEND_MSG = "send_msg";
    public static final String RECEIVE_MSG = "receive_msg";
    /**
     * Becomes true once both SEND_MSG and RECEIVE_MSG are true for a friend; after that
     * insertSelfDefeatingRow stops changing the row.
     */
    public static final String CHATING_START = "chating_start";

    /**
     * Static so the static copyDatabaseToCache can reach it; set by both constructors and by
     * getIntance.
     */
    static Context appContext;

    /**
     * Connection cached by getWritableDatabase and reassigned by most methods before use.
     */
    SQLiteDatabase database;

    /**
     * Folder of the database file, ending in "/"; null until copyDatabaseToCache or
     * restoreFromCache computes it.
     */
    private static String DB_PATH = null;

    /**
     * Chat table. Boolean columns hold 0 or 1 in SQLite, which is why readers compare getInt(...)
     * with 1 and why "is_read = 0" is the unread test in every count and read update.
     */
    String chatTable = "create table " + CHAT_TABLE + "( " + _ID + " integer primary key autoincrement," +
            FRND_NAME + "  text," +
            TIME + "  BIGINT," + FRND_USER_ID + "  text," +
            MESSAGE + "  text," + USER_ID + "  integer," +
            STATUS + "  text," + IS_SEND + "  boolean," +
            IS_READ + "  boolean," +
            MESSAGE_ID + "  text," +
            USER_NAME + "  text," +
            LOGIN_USER + " text," +
            SELF_DEFEATING_TIME + " integer," +
            MATCH_TIME + " BIGINT)";

    /**
     * No primary key. insertSelfDefeatingRow inserts only when getSelfDefeatingList finds no row
     * for the friend, which keeps one row per friend and account.
     */
    String selfdefeatingTable = "create table " + SELFDEFEATING_TABLE + " ( " +
            FRND_USER_ID + " text," +
            USER_ID + " text," +
            CHATING_START + " boolean," +
            SEND_MSG + " boolean," +
            RECEIVE_MSG + " boolean)";

    /**
     * Autoincrement ids start at 1, so the id handed to updateAdminNotificationReadStatus and
     * deleteAdminMsgList is this local key, as getAdminNotificationList returns it.
     */
    String adminNotificationTable = "create table " + ADMIN_NOTIFICATION_TABLE + "( " + MESSAGE_ID + " integer primary key autoincrement," +
            USER_ID + " text," +
            TIME + " BIGINT," +
            isNotificationRead + " boolean," +
            MESSAGE + " text," +
            MSG_DESCRIPTION + " text)";


    /**
     * Returns the single shared helper. Every call replaces appContext with the given context,
     * even when the helper already exists, so later preference, notification and alarm calls use
     * the context from the most recent call.
     */
    public static DatabaseHelper getIntance(Context context) {
        appContext = context;
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        return databaseHelper;
    }


    @Override
    public void onOpen(SQLiteDatabase db) {

    }

    /**
     * Called by SQLiteOpenHelper when the file is first created, and by onUpgrade after it drops
     * the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(selfdefeatingTable);
        db.execSQL(chatTable);
        db.execSQL(adminNotificationTable);

    }

    /**
     * Any version change, for example version 4 code opening a version 3 file, drops all three
     * tables and rebuilds them empty, so stored chats, flags and notifications are not carried
     * over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS '" + CHAT_TABLE + "'");

        db.execSQL("DROP TABLE IF EXISTS '" + SELFDEFEATING_TABLE + "'");

        db.execSQL("DROP TABLE IF EXISTS '" + ADMIN_NOTIFICATION_TABLE + "'");

        onCreate(db);
    }

    /**
     * Each chat goes through insertSingle separately, so placeholder removal and flag updates
     * happen once per message, in list order.
     */
    public void insertChat(ArrayList<Chat> chats) {
        database = this.getWritableDatabase();
        for (int i = 0; i < chats.size(); i++) {
            Chat chat = chats.get(i);
            insertSingle(chat, database);
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails.
     */
    public long insertChat(Chat chat) {
        database = this.getWritableDatabase();
        return insertSingle(chat, database);
    }

    /**
     * Writes the server message id, time and status onto the row whose local id is chat.local_id.
     */
    public void updateId(Chat chat) {
        database = this.getWritableDatabase();
        updateMessageId(chat, database);
    }

    /**
     * Records a message in the flag table. With no row yet, it inserts one with only the matching
     * direction set. Example: a sent message gives send=1, receive=0, started=0; a later received
     * message finds receive false and send true, so it stores receive=1 and started=1. It then
     * checks whether the pair's match alarm is pending and cancels it once the chat has started.
     */
    public void insertSelfDefeatingRow(String otheruserid, String userid, boolean isSend, boolean Chat_start) {
        this.database = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        // null means no flag row exists yet for this friend under the logged-in account.
        SelfDefeatingTable selfDefeatingTable = getSelfDefeatingList(otheruserid);

        if (selfDefeatingTable == null){
            initialValues.put(FRND_USER_ID, otheruserid);
            initialValues.put(USER_ID, userid);
            initialValues.put(CHATING_START, false);
            if (isSend){
                initialValues.put(SEND_MSG, true);
                initialValues.put(RECEIVE_MSG, false);
            }else{
                initialValues.put(SEND_MSG, false);
                initialValues.put(RECEIVE_MSG, true);

            }
            long rowId = database.insert(SELFDEFEATING_TABLE, null, initialValues);

        }else{

            // Logs the stored flags before the update decides anything.
            Log.e("IS_SEND", ""+isSend);
            Log.e(RECEIVE_MSG, ""+selfDefeatingTable.receive_msg);
            Log.e(SEND_MSG, ""+selfDefeatingTable.send_msg);
            Log.e("CHAT_START", ""+selfDefeatingTable.chating_start);


            // Once the chat has started, the row is not changed again.
            if (!selfDefeatingTable.chating_start) {

                // Sets the direction of this message, keeps the other stored direction as it was,
                // and marks the chat started only if that other direction was already true.
                if (isSend) {
                    initialValues.put(SEND_MSG, true);
                    initialValues.put(RECEIVE_MSG, selfDefeatingTable.receive_msg);
                    if (selfDefeatingTable.receive_msg) initialValues.put(CHATING_START, true);
                    else
                        initialValues.put(CHATING_START, false);
                } else {
                    initialValues.put(RECEIVE_MSG, true);
                    initialValues.put(SEND_MSG, selfDefeatingTable.send_msg);
                    if (selfDefeatingTable.send_msg) initialValues.put(CHATING_START, true);
                    else
                        initialValues.put(CHATING_START, false);
                }


                long updateCount = database.update(SELFDEFEATING_TABLE, initialValues, FRND_USER_ID + " = ?", new String[]{otheruserid});
            }
        }

        // Action, receiver class and request code must match what was used when the alarm was
        // scheduled, or the lookup below finds nothing.
        Intent intent = new Intent(appContext, AlarmManagerBroadcastReceiver.class);
        intent.setAction("self_defeating_match_alarm");
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // this only tests for a pending alarm and never creates one.
        boolean alarmUp =  (PendingIntent.getBroadcast(appContext, Common.pairId(otheruserid, userid),
                intent,
                PendingIntent.FLAG_NO_CREATE) != null);
        Log.d("alarm", "alarm is " + ((alarmUp)?"":"not") + " working...");

        // With no pending alarm there is nothing to cancel, so the started flag is not read.
        if (alarmUp == true){
            checkSelfDefetingCondition(otheruserid, userid);

        }
    }
    /**
     * Saves one message row stamped with the logged-in account and returns its row id.
     * getUserMessageList returns the friend's rows with no ORDER BY, and only the first one it
     * returns is checked for an empty message. The flag update runs after the insert, and only for
     * non-empty messages.
     */
    public long insertSingle(Chat chat, SQLiteDatabase database) {
        // drop the friend's first stored row if it is an empty placeholder message

        ArrayList<Chat> results = getUserMessageList(chat.frnd_user_id);
        if (results.size() > 0 && results.get(0).message.equalsIgnoreCase("")){
            this.deleteChatRow(results.get(0));
        }

        long rowInserted;
        ContentValues initialValues = new ContentValues();
        initialValues.put(FRND_NAME, chat.frnd_name);
        initialValues.put(MESSAGE, chat.message);
        initialValues.put(USER_ID, chat.user_id);
        initialValues.put(MESSAGE_ID, chat.message_id);
        initialValues.put(FRND_USER_ID, chat.frnd_user_id);
        initialValues.put(USER_NAME, chat.user_name);
        initialValues.put(TIME, chat.time);
        initialValues.put(IS_READ, chat.isRead);
        initialValues.put(IS_SEND, chat.isSend);
        initialValues.put(STATUS, chat.status.getValue());
        initialValues.put(MATCH_TIME, chat.match_time);
        initialValues.put(SELF_DEFEATING_TIME, chat.self_defeating_time);
        Gson gson = new Gson();
        // Parses the stored login JSON to get the account id; this needs a saved "data" preference
        // that Gson can read into GsonData.Data.
        String login_data = Common.getPreferences(appContext, "data");
        GsonData.Data data =
                gson.fromJson(login_data, GsonData.Data.class);
        String userid = data.getUserid();
        initialValues.put(LOGIN_USER, userid);
        rowInserted = database.insert(CHAT_TABLE, null, initialValues);

        // Messages with empty text do not count as a message in either direction for the flags.
        if (!chat.message.equalsIgnoreCase("")) {
            insertSelfDefeatingRow(chat.frnd_user_id, chat.user_id, chat.isSend, false);
        }
        return rowInserted;
    }

    /**
     * Stores a notification for the logged-in account: the body comes from the JSON "message"
     * field, the title is fixed, and it starts unread. It returns the new row id, or 0 if any
     * exception is thrown, for example a JSONException when "message" is missing. Autoincrement
     * ids start at 1, so 0 can only mean that an exception was thrown.
     */
    public long insertAdminNotification(JSONObject rootObject, long timestamp) {
        long updateCount = 0;
        try {
            database = this.getWritableDatabase();
            long rowInserted;
            ContentValues initialValues = new ContentValues();
            initialValues.put(MSG_DESCRIPTION, rootObject.getString("message"));
            initialValues.put(MESSAGE, "Jalvenex notification");
            initialValues.put(TIME, timestamp);
            initialValues.put(isNotificationRead, false);
            Gson gson = new Gson();
            String login_data = Common.getPreferences(appContext, "data");
            GsonData.Data data =
                    gson.fromJson(login_data, GsonData.Data.class);
            String userid = data.getUserid();
            initialValues.put(USER_ID, userid);
            rowInserted = database.insert(ADMIN_NOTIFICATION_TABLE, null, initialValues);
            return rowInserted;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return updateCount;
    }
    /**
     * Reads the started flag again after insertSelfDefeatingRow has updated it, and cancels the
     * pair's alarm when it is set.
     */
    private void checkSelfDefetingCondition(String other_user_id, String user_id) {
        ArrayList<BeforeSelfDefeatingOtherMessage> beforeSelfDefeatingOtherMessages = new ArrayList<>();
        ArrayList<SelfDefeatingOtherMessage> selfDefeatingOtherMessages = new ArrayList<>();
        Log.e("CHATSTRATINDB", ""+SelfDefeatingChatStart(other_user_id));

        if (SelfDefeatingChatStart(other_user_id)) {
            cancelAlarm(other_user_id, user_id);
        }
    }


    /**
     * Builds a PendingIntent equal to the scheduled one (same receiver, action and request code)
     * and cancels it in AlarmManager. Cancelling the PendingIntent too means a later
     * FLAG_NO_CREATE lookup in insertSelfDefeatingRow returns null, so the alarm counts as gone.
     */
    private void cancelAlarm (String other_user_id, String user_id) {

        Intent intent = new Intent(appContext, AlarmManagerBroadcastReceiver.class);
        intent.setAction("self_defeating_match_alarm");
        PendingIntent pi = PendingIntent.getBroadcast(appContext,  Common.pairId(other_user_id, user_id), intent, 0);

        AlarmManager am =(AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }

    /**
     * The WHERE clause matches the primary key, so at most one row changes.
     */
    public void updateMessageId(Chat chat, SQLiteDatabase database) {
        long updateCount;
        ContentValues updateValues = new ContentValues();
        updateValues.put(MESSAGE_ID, chat.message_id);
        updateValues.put(TIME, chat.time);
        updateValues.put(STATUS, chat.status.getValue());
        updateCount = database.update(CHAT_TABLE, updateValues, _ID + "=" + chat.local_id, null);
    }

    /**
     * Sets or clears the started flag for every flag row with this friend id, using the connection
     * the caller passes in.
     */
    public void updateChattingStatusInSelfDefeating(boolean isChattingStart, SQLiteDatabase database, String fr_user_id) {
        long updateCount;
        ContentValues updateValues = new ContentValues();
        updateValues.put(CHATING_START, isChattingStart);
        updateCount = database.update(SELFDEFEATING_TABLE, updateValues, FRND_USER_ID + " = ?", new String[]{fr_user_id});
    }

    /**
     * Copies chat.isRead onto the single row with id chat.local_id; the logged count is 1 on a
     * match and 0 otherwise.
     */
    public void updateReadStatus(Chat chat) {
        this.database = this.getWritableDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put(IS_READ, chat.isRead);
        long count = database.update(CHAT_TABLE, updateValues, _ID + "=" + chat.local_id, null);
        Log.d("count ", "" + count);
    }

    /**
     * Marks one notification read by its local key; message_id is placed directly into the SQL
     * text.
     */
    public void updateAdminNotificationReadStatus(String message_id) {
        this.database = this.getWritableDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put(isNotificationRead, true);
        long count = database.update(ADMIN_NOTIFICATION_TABLE, updateValues, MESSAGE_ID + "=" + message_id, null);
        Log.d("count ", "" + count);
    }


    /**
     * Cancels the system notification whose id is the row's local id, then stores the new status.
     * The long id is cast to int for NotificationManager.
     */
    public void updateFileStatus(Chat chat) {
        this.database = this.getWritableDatabase();
        NotificationManager mNotifyMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel((int)chat.local_id);
        ContentValues updateValues = new ContentValues();
        updateValues.put(STATUS, chat.status.getValue());
        long updateCount = database.update(CHAT_TABLE, updateValues, _ID + "=" + chat.local_id, null);
    }

    /**
     * Clears the unread state of a friend's conversation. It first collects the ids of unread rows
     * and cancels a notification with each id, and then sets is_read. Doing the update first would
     * leave the query with no rows, so no notification would be cancelled.
     */
    public void updateReadStatusFromUser(SQLiteDatabase database, String fr_user_id) {
        long updateCount;
        ContentValues updateValues = new ContentValues();
        updateValues.put(IS_READ, true);
        String query = "SELECT " + _ID + " FROM " + CHAT_TABLE + " WHERE " + IS_READ + " = 0 AND " + FRND_USER_ID + " = ?";
        Cursor cursor = database.rawQuery(query, new String[]{fr_user_id});
        if (cursor.getCount() > 0){
            NotificationManager mNotifyMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (cursor.moveToFirst()){
                do {

                    int id = cursor.getInt(cursor.getColumnIndex(_ID));
                    mNotifyMgr.cancel(id);
                }while (cursor.moveToNext());
            }

        }
        cursor.close();

        updateCount = database.update(CHAT_TABLE, updateValues, FRND_USER_ID + " = ? AND " + IS_READ + " = 0", new String[]{fr_user_id});
    }

    /**
     * One entry per friend for the logged-in account, newest first. Because the query has a single
     * max() aggregate, SQLite takes the bare columns from the row holding that maximum. Example: a
     * friend with messages at times 10, 20 and 30, two of them unread, gives one Chat with the
     * fields of the time-30 row and readCount 2.
     */
    public ArrayList<Chat> getChatList() {
        ArrayList<Chat> chats = new ArrayList<Chat>();
        this.database = this.getWritableDatabase();
        // getUserId is placed unquoted into the SQL, while the friend columns are not filtered by
        // any argument here.
        String query = "SELECT *, max(" + TIME + "), count(case " + IS_READ + " when 0 then 1 else null end) as " + UNREAD_COUNT + " FROM " + CHAT_TABLE + " WHERE " + LOGIN_USER  + " = " + getUserId() + " GROUP BY " + FRND_USER_ID + " ORDER BY " + TIME + " DESC";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();
                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.frnd_name = cursor.getString(cursor.getColumnIndex(FRND_NAME));
                chat.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                chat.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.local_id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.message_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chat.readCount = cursor.getInt(cursor.getColumnIndex(UNREAD_COUNT));
                chat.isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) == 1;
                chat.status = Status.fromInteger(cursor.getInt(cursor.getColumnIndex(STATUS)));
                chat.self_defeating_time = cursor.getInt(cursor.getColumnIndex(SELF_DEFEATING_TIME));
                chat.match_time = cursor.getLong(cursor.getColumnIndex(MATCH_TIME));
                chats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chats;
    }


    /**
     * Notifications of the logged-in account, newest first; the integer key is turned into a
     * string for message_id.
     */
    public ArrayList<Chat> getAdminNotificationList() {
        ArrayList<Chat> adminChats = new ArrayList<Chat>();
        this.database = this.getWritableDatabase();
        String query = "SELECT * FROM " + ADMIN_NOTIFICATION_TABLE + " WHERE " + USER_ID  + " = " + getUserId() +  " ORDER BY " + TIME + " DESC";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();
                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.message_id = cursor.getInt(cursor.getColumnIndex(MESSAGE_ID)) + "";
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.msg_description = cursor.getString(cursor.getColumnIndex(MSG_DESCRIPTION));
                chat.isNotificationRead = cursor.getInt(cursor.getColumnIndex(isNotificationRead)) == 1;
                adminChats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return adminChats;
    }

    /**
     * Same grouped query, limited to one friend. With no rows it returns a new Chat with default
     * fields, not null.
     */
    public Chat getUserRecentMessageList(String user_id) {
        Chat chat = new Chat();
        this.database = this.getWritableDatabase();
        String query = "SELECT *, max(" + TIME + "), count(case " + IS_READ + " when 0 then 1 else null end) as " + UNREAD_COUNT + " FROM " + CHAT_TABLE + " WHERE " + LOGIN_USER  + " = " + getUserId() + " AND " + FRND_USER_ID + " = ? GROUP BY " + FRND_USER_ID + " ORDER BY " + TIME + " DESC";
        Cursor cursor = database.rawQuery(query, new String[]{user_id});
        if (cursor.moveToFirst()) {
            do {
                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.frnd_name = cursor.getString(cursor.getColumnIndex(FRND_NAME));
                chat.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                chat.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.local_id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.message_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chat.readCount = cursor.getInt(cursor.getColumnIndex(UNREAD_COUNT));
                chat.isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) == 1;
                chat.status = Status.fromInteger(cursor.getInt(cursor.getColumnIndex(STATUS)));
                chat.self_defeating_time = cursor.getInt(cursor.getColumnIndex(SELF_DEFEATING_TIME));
                chat.match_time = cursor.getLong(cursor.getColumnIndex(MATCH_TIME));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return chat;
    }

    /**
     * Grouped like getChatList, but only rows whose friend name or text contains the search text
     * are counted and chosen. A % or _ in the text acts as a LIKE wildcard. The self-defeating and
     * match times are not read here.
     */
    public ArrayList<Chat> getChatListSearch(String name) {
        ArrayList<Chat> chats = new ArrayList<Chat>();
        this.database = this.getWritableDatabase();
        String query = "SELECT *, max(" + TIME + "), count(case " + IS_READ + " when 0 then 1 else null end) as " + UNREAD_COUNT + " FROM " + CHAT_TABLE + " WHERE " + LOGIN_USER  + " = " + getUserId() + " AND (" + FRND_NAME + " LIKE ? OR " + MESSAGE + " LIKE ?) GROUP BY " + FRND_USER_ID + " ORDER BY " + TIME + " DESC";
        // the search text is bound as an argument, not concatenated into the SQL
        String likeName = "%" + name + "%";
        Cursor cursor = database.rawQuery(query, new String[]{likeName, likeName});
        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();
                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.frnd_name = cursor.getString(cursor.getColumnIndex(FRND_NAME));
                chat.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                chat.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.local_id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.message_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chat.readCount = cursor.getInt(cursor.getColumnIndex(UNREAD_COUNT));
                chat.isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) == 1;
                chat.status = Status.fromInteger(cursor.getInt(cursor.getColumnIndex(STATUS)));
                chats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chats;
    }


    /**
     * Returns the whole conversation with a friend for the logged-in account, in the order SQLite
     * returns it, since there is no ORDER BY. Reading it also marks those messages read and
     * cancels their notifications through updateReadStatusFromUser.
     */
    public ArrayList<Chat> getMessageList(String userid) {
        ArrayList<Chat> chats = new ArrayList<Chat>();
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + LOGIN_USER + " = " + getUserId(), new String[]{userid});

        // If the shared connection was closed while the query ran, the connection is reopened and
        // the query run again.
        if (!database.isOpen()) {
            database = this.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + LOGIN_USER + " = " + getUserId(), new String[]{userid});
        }
        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();
                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.frnd_name = cursor.getString(cursor.getColumnIndex(FRND_NAME));
                chat.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                chat.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.local_id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.message_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chat.self_defeating_time = cursor.getInt(cursor.getColumnIndex(SELF_DEFEATING_TIME));
                chat.match_time = cursor.getLong(cursor.getColumnIndex(MATCH_TIME));
                chat.isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) == 1;
                chats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        updateReadStatusFromUser(database, userid);

        return chats;
    }

    /**
     * Same rows as getMessageList but leaves read flags and notifications alone; insertSingle uses
     * it to inspect a conversation before saving.
     */
    public ArrayList<Chat> getUserMessageList(String userid) {
        ArrayList<Chat> chats = new ArrayList<Chat>();
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + LOGIN_USER + " = " + getUserId(), new String[]{userid});

        if (!database.isOpen()) {
            database = this.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + LOGIN_USER + " = " + getUserId(), new String[]{userid});
        }
        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();

                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.frnd_name = cursor.getString(cursor.getColumnIndex(FRND_NAME));
                chat.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                chat.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.local_id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.message_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chat.self_defeating_time = cursor.getInt(cursor.getColumnIndex(SELF_DEFEATING_TIME));
                chat.match_time = cursor.getLong(cursor.getColumnIndex(MATCH_TIME));
                chat.isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) == 1;

                chats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chats;
    }

    /**
     * Same rows and fields as getUserMessageList, with no read-state change.
     */
    public ArrayList<Chat> getChatMessageListUser(String userid) {
        ArrayList<Chat> chats = new ArrayList<Chat>();
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + LOGIN_USER + " = " + getUserId(), new String[]{userid});

        if (!database.isOpen()) {
            database = this.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + LOGIN_USER + " = " + getUserId(), new String[]{userid});
        }
        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();
                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.frnd_name = cursor.getString(cursor.getColumnIndex(FRND_NAME));
                chat.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                chat.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.local_id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.message_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chat.self_defeating_time = cursor.getInt(cursor.getColumnIndex(SELF_DEFEATING_TIME));
                chat.match_time = cursor.getLong(cursor.getColumnIndex(MATCH_TIME));
                chat.isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) == 1;
                chats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chats;
    }


    /**
     * Returns the started flag of the last matching flag row for this friend and the logged-in
     * account, or false when none exists.
     */
    public boolean SelfDefeatingChatStart(String otherUserid) {
        boolean chatingStart = false;
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + USER_ID + " = " + getUserId(), new String[]{otherUserid});

        if (!database.isOpen()) {
            database = this.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + USER_ID + " = " + getUserId(), new String[]{otherUserid});
        }
        if (cursor.moveToFirst()) {
            do {

                int check = cursor.getInt(cursor.getColumnIndex(CHATING_START));
                if (check == 1){
                    chatingStart = true;
                }else{
                    chatingStart = false;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return chatingStart;
    }

    /**
     * Reads the friend's flag row into a SelfDefeatingTable; returns null when none exists, and
     * the last one if several match.
     */
    public SelfDefeatingTable getSelfDefeatingList(String otheruserid) {

        SelfDefeatingTable selfDefeatingTable = null;
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + USER_ID + " = " + getUserId(), new String[]{otheruserid});

        if (!database.isOpen()) {
            database = this.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + USER_ID + " = " + getUserId(), new String[]{otheruserid});
        }
        if (cursor.moveToFirst()) {
            do {

                selfDefeatingTable = new SelfDefeatingTable();
                selfDefeatingTable.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                selfDefeatingTable.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));

                selfDefeatingTable.send_msg = cursor.getInt(cursor.getColumnIndex(SEND_MSG)) == 1;
                selfDefeatingTable.receive_msg = cursor.getInt(cursor.getColumnIndex(RECEIVE_MSG)) == 1;
                selfDefeatingTable.chating_start = cursor.getInt(cursor.getColumnIndex(CHATING_START)) == 1;

            } while (cursor.moveToNext());
        }
        cursor.close();
        return selfDefeatingTable;
    }

    /**
     * Returns whether a message has gone to this friend, or false when there is no flag row.
     */
    public boolean getSelfDefeatingSending(String otheruserid) {
        boolean send_msg = false;
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + USER_ID + " = " + getUserId(), new String[]{otheruserid});

        if (!database.isOpen()) {
            database = this.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + USER_ID + " = " + getUserId(), new String[]{otheruserid});
        }
        if (cursor.moveToFirst()) {
            do {

                int check = cursor.getInt(cursor.getColumnIndex(SEND_MSG));
                if (check == 1) {
                    send_msg = true;
                } else {
                    send_msg = false;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return send_msg;
    }

    /**
     * Returns whether a message has come from this friend, or false when there is no flag row.
     */
    public boolean getSelfDefeatingReceiving(String otheruserid) {
        boolean receive_msg = false;
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + USER_ID + " = " + getUserId(), new String[]{otheruserid});

        if (!database.isOpen()) {
            database = this.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + USER_ID + " = " + getUserId(), new String[]{otheruserid});
        }
        if (cursor.moveToFirst()) {
            do {

                int check = cursor.getInt(cursor.getColumnIndex(RECEIVE_MSG));
                if (check == 1) {
                    receive_msg = true;
                } else {
                    receive_msg = false;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return receive_msg;
    }


    /**
     * Like getMessageList but also reads status; it too marks the friend's messages read and
     * cancels their notifications.
     */
    public ArrayList<Chat> getChatMessageList(String userid) {
        ArrayList<Chat> chats = new ArrayList<Chat>();
        this.database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + LOGIN_USER + " = " + getUserId(), new String[]{userid});

        if (!database.isOpen()) {
            database = this.getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + LOGIN_USER + " = " + getUserId(), new String[]{userid});
        }
        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();
                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.frnd_name = cursor.getString(cursor.getColumnIndex(FRND_NAME));
                chat.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                chat.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.local_id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.message_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chat.isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) == 1;
                chat.self_defeating_time = cursor.getInt(cursor.getColumnIndex(SELF_DEFEATING_TIME));
                chat.match_time = cursor.getLong(cursor.getColumnIndex(MATCH_TIME));
                chat.status = Status.fromInteger(cursor.getInt(cursor.getColumnIndex(STATUS)));
                chats.add(chat);
            } while (cursor.moveToNext());
        }
        cursor.close();

        updateReadStatusFromUser(database, userid);

        return chats;
    }

    /**
     * Removes the friend's stored count key from the counts preferences file (commit writes it at
     * once), then deletes the friend's chat rows for every account.
     */
    public void deteteChat(String userid) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("count" + userid).commit();
        this.database = this.getWritableDatabase();
        String query = "DELETE FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + _ID + " !=0";
        database.execSQL(query, new Object[]{userid});
    }

    /**
     * Deletes every flag row for this friend, so the next message inserts a fresh row and the
     * send/receive tracking starts over.
     */
    public void deleteSelfDefeatingRow(String otheruser_id) {
        this.database = this.getWritableDatabase();
        String query = "DELETE FROM " + SELFDEFEATING_TABLE + " WHERE " + FRND_USER_ID + " = ?";
        database.execSQL(query, new Object[]{otheruser_id});
    }

    /**
     * Clears the same count key and deletes all of the friend's chat rows.
     */
    public void deteteChatInMessage(String userid) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("jalvenex_count", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("count" + userid).commit();
        this.database = this.getWritableDatabase();
        String query = "DELETE FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ?";
        database.execSQL(query, new Object[]{userid});
    }

    /**
     * Empties the chat table for every account; the flag and notification tables are left as they
     * are.
     */
    public void deleteAllChat() {
        this.database = this.getWritableDatabase();
        String query = "DELETE FROM " + CHAT_TABLE;
        database.execSQL(query);
    }

    /**
     * Keeps only the chats of the listed friends and deletes every other chat row. Example: "'12',
     * '15'" becomes the arguments 12 and 15 and the clause NOT IN (?,?).
     */
    public void deleteChatList(String frnd_ids) {
        this.database = this.getWritableDatabase();
        String[] ids = splitIdList(frnd_ids);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        String query = "DELETE FROM " + CHAT_TABLE + " where " + FRND_USER_ID + " NOT IN (" + placeholders + ")";
        database.execSQL(query, ids);
    }

    /**
     * Splits on commas, trims each piece, removes one pair of surrounding single quotes and drops
     * empty pieces. Example: "'12', 15,,''" gives 12 and 15; the last piece "''" is stripped to an
     * empty string and dropped.
     */
    private static String[] splitIdList(String ids) {
        ArrayList<String> values = new ArrayList<String>();
        for (String part : ids.split(",")) {
            String value = part.trim();
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values.toArray(new String[0]);
    }

    /**
     * Deletes the listed notifications of one user. The ids go straight into the IN list, so they
     * must already be a comma-separated list such as "3,7"; userId is placed inside quotes.
     */
    public void deleteAdminMsgList(String adminMsgDeletedId, String userId) {
        this.database = this.getWritableDatabase();
        String query = "DELETE FROM " + ADMIN_NOTIFICATION_TABLE + " where " + USER_ID + "= '" + userId + "' AND " + MESSAGE_ID + " IN (" + adminMsgDeletedId + ")";
        Log.e("query", query);

        database.execSQL(query);
    }

    /**
     * Deletes one row by friend and local id; insertSingle uses it to drop an empty placeholder.
     */
    private void deleteChatRow(Chat chat) {
        this.database = this.getWritableDatabase();
        String query = "DELETE FROM " + CHAT_TABLE + " WHERE " + FRND_USER_ID + " = ? AND " + _ID + " = ?";
        database.execSQL(query, new Object[]{chat.frnd_user_id, chat.local_id});
    }

    /**
     * Returns the cached connection and opens a new one through SQLiteOpenHelper when there is
     * none or it was closed. If opening fails while an old connection exists, it closes that one
     * and tries once more. If there was no connection at all, the exception is rethrown.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        try {
            if (database == null) {
                database = super.getWritableDatabase();
            } else if (!database.isOpen()) {
                database = super.getWritableDatabase();
            }
        } catch (Exception exception) {
            if (database == null) {
                throw exception;
            }
            database.close();
            database = super.getWritableDatabase();
        }
        return database;
    }

    /**
     * Counts the unread messages from one friend for the logged-in account; with no rows count()
     * gives 0.
     */
    public long getBages(String userid) {
        this.database = this.getWritableDatabase();
        SQLiteStatement stmt = this.database.compileStatement("SELECT count(case " + IS_READ + " when 0 then 1 else null end) FROM " + CHAT_TABLE + " WHERE " + LOGIN_USER + " = " + getUserId() + " AND " + FRND_USER_ID + " = ?");
        stmt.bindString(1, userid);
        long count = stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }

    /**
     * Counts unread messages from all friends for the given login id, which is placed directly
     * into the SQL.
     */
    public long getAllBages(String userid) {
        this.database = this.getWritableDatabase();
        SQLiteStatement stmt = this.database.compileStatement("SELECT count(case " + IS_READ + " when 0 then 1 else null end) FROM " + CHAT_TABLE + " WHERE " + LOGIN_USER + " = " + userid);
        long count = stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }

    /**
     * Returns the row with this local id, with readCount 1 if it is unread and 0 if read, or null
     * if no row has that id.
     */
    public Chat getChatListByID(long chatID) {
        ArrayList<Chat> chats = new ArrayList<Chat>();
        this.database = this.getWritableDatabase();
        String query = "SELECT *, (case " + IS_READ + " when 0 then 1 else 0 end) as " + UNREAD_COUNT + " FROM " + CHAT_TABLE + " WHERE " + _ID + " = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(chatID)});
        if (cursor.moveToFirst()) {
            do {
                Chat chat = new Chat();
                chat.time = cursor.getLong(cursor.getColumnIndex(TIME));
                chat.frnd_name = cursor.getString(cursor.getColumnIndex(FRND_NAME));
                chat.frnd_user_id = cursor.getString(cursor.getColumnIndex(FRND_USER_ID));
                chat.user_name = cursor.getString(cursor.getColumnIndex(USER_NAME));
                chat.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
                chat.id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.local_id = cursor.getInt(cursor.getColumnIndex(_ID));
                chat.message = cursor.getString(cursor.getColumnIndex(MESSAGE));
                chat.message_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                chat.readCount = cursor.getInt(cursor.getColumnIndex(UNREAD_COUNT));
                chat.isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) == 1;
                chat.status = Status.fromInteger(cursor.getInt(cursor.getColumnIndex(STATUS)));
                chats.add(chat);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return chats.size() > 0 ? chats.get(0) : null;

    }


    /**
     * Parses the login JSON saved under "data" each time it is called; every account filter in
     * this class goes through it, except insertSingle and insertAdminNotification, which parse the
     * same preference themselves.
     */
    private String getUserId() {
        Gson gson = new Gson();
        String login_data = Common.getPreferences(appContext, "data");
        GsonData.Data data =
                gson.fromJson(login_data, GsonData.Data.class);
        String userid = data.getUserid();


        return userid;
    }

    /** The copy of the chat database that the backup uploads and a restore reads back. */
    public static File backupCopy(Context context) {
        // Same file name as the database, inside the app's cache directory.
        return new File(context.getCacheDir(), DATABASE_NAME);
    }

    //Database backup
    public static void copyDatabaseToCache() throws IOException {
        // Copies the database file into backupCopy, overwriting any older copy. It uses the static
        // appContext, so a helper must have been constructed first.
        FileOutputStream outPutStream = null;
        InputStream inPutstream = null;
        System.out.println("Database default Path" + appContext.getDatabasePath(DATABASE_NAME));
        // databaseExists and restoreFromCache build the file path from DB_PATH, which is set here.
        DB_PATH = appContext.getDatabasePath(DATABASE_NAME).getParent() + "/";
        System.out.println("Database myPath" + DB_PATH);
        try {
            File outfile = backupCopy(appContext);
            System.out.println("database helper  database created" + outfile.getAbsolutePath());
            System.out.println("database helper local path " + appContext.getCacheDir() + "/" + DATABASE_NAME);
            // Deleting and recreating the copy means it starts empty before the bytes are written.
            if (outfile.exists())
                outfile.delete();
            outfile.createNewFile();
            outPutStream = new FileOutputStream(outfile);
            File inputFile = appContext.getDatabasePath(DATABASE_NAME);
            inPutstream = new FileInputStream(inputFile);
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of file, and only the bytes actually read are written.
            // Example: a 10000-byte file is written as 4096, 4096 and 1808 bytes.
            while ((read = inPutstream.read(buffer)) != -1) {
                outPutStream.write(buffer, 0, read);
            }
            outPutStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Logs and rethrows, so the caller learns that the backup failed; the finally block
            // still closes both streams.
            throw e;
        } finally {
            if (inPutstream != null)
                inPutstream.close();
            if (outPutStream != null)
                outPutStream.close();
        }

    }

    /**
     * Replaces the live database file with the cache copy. It first removes or opens the current
     * database, closes the helper, then overwrites the file byte by byte. Unlike the backup, copy
     * errors here are only logged. The next getWritableDatabase call sees the closed connection
     * and reopens the restored file.
     */
    public void restoreFromCache() throws IOException {
        FileOutputStream outPutStream = null;
        InputStream inPutstream = null;
        // databaseExists uses DB_PATH as set by an earlier copy or restore in this process.
        if (databaseExists()) {
            appContext.deleteDatabase(DB_PATH + DATABASE_NAME);
            System.out.println("Database deleted Path" + appContext.getDatabasePath(DATABASE_NAME));
        } else this.getWritableDatabase();
        // no connection may stay open on the file the backup replaces
        close();

        System.out.println("Database default Path" + appContext.getDatabasePath(DATABASE_NAME));
        DB_PATH = appContext.getDatabasePath(DATABASE_NAME).getParent() + "/";
        System.out.println("Database myPath" + DB_PATH + DATABASE_NAME);
        try {
            File oldOutFile = new File(DB_PATH + DATABASE_NAME);
            System.out.println("database  restore helper  database created" + oldOutFile.getAbsolutePath());
            System.out.println("database restore  backup path " + appContext.getCacheDir() + "/" + DATABASE_NAME);
            System.out.println("database  restore exist first " + oldOutFile.exists());
            if (oldOutFile.exists()) {
                System.out.println("database  restore exist " + oldOutFile.exists());
                oldOutFile.delete();
            }
            // Recreates an empty file at the database path for the copy to fill.
            oldOutFile.createNewFile();

            outPutStream = new FileOutputStream(oldOutFile);
            // Reads from the same cache file that copyDatabaseToCache writes.
            File inputFile = backupCopy(appContext);
            inPutstream = new FileInputStream(inputFile);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inPutstream.read(buffer)) != -1) {
                outPutStream.write(buffer, 0, read);
            }
            outPutStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inPutstream != null)
                inPutstream.close();
            if (outPutStream != null)
                outPutStream.close();
        }


    }

    /**
     * Checks for the file at DB_PATH plus the database name.
     */
    private boolean databaseExists() {
        File dbFile = new File(DB_PATH + DATABASE_NAME);
        return dbFile.exists();
    }

}
