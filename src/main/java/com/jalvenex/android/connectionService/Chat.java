package com.jalvenex.android.connectionService;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Serializable chat record; Gson maps the annotated fields to the listed JSON keys.
 */
public class Chat implements Serializable {

    @SerializedName("local_id")
    public long local_id;

    @SerializedName("message_id")
    public String message_id;

    @SerializedName("user_id")
    public String user_id;

    @SerializedName("user_name")
    public String user_name;

    @SerializedName("frnd_userid")
    public String frnd_user_id;

    @SerializedName("frnd_name")
    public String frnd_name;

    @SerializedName("time")
    public long time;

    @SerializedName("message")
    public String message;

    public String msg_description;



    @SerializedName("match_time")
    public long match_time;

    @SerializedName("self_defeating_time")
    public int self_defeating_time;

    /**
     * A new Chat counts as read, but its notification counts as unread.
     */
    public boolean isRead = true;
    public boolean isNotificationRead =false;

    public boolean isSend;

    public Status status = Status.SEND;
    public int id;
    public int readCount;
    public int send_msg;
    public int receive_msg;
    private boolean is_selected;

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

public Chat()
{
}
    /**
     * Chats are equal when their frnd_user_id values match ignoring case. A missing or empty id on
     * either side makes them unequal, even to the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Chat) {
            Chat chat = (Chat) o;
            if (frnd_user_id != null && chat.frnd_user_id != null && !frnd_user_id.equalsIgnoreCase("") && !chat.frnd_user_id.equalsIgnoreCase("")) {
                return frnd_user_id.equalsIgnoreCase(chat.frnd_user_id);
            } else
                return false;
        }
        return false;
    }

    /**
     * Agrees with equals: built from frnd_user_id with each char folded as equalsIgnoreCase folds it.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; frnd_user_id != null && i < frnd_user_id.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(frnd_user_id.charAt(i)));
        }
        return hash;
    }

    /**
     * This message as its receiver keeps it: sender and friend swapped, not sent by this user,
     * stamped with the time it arrived.
     */
    public Chat asReceived() {
        Chat received = new Chat();
        received.user_id = frnd_user_id;
        received.user_name = frnd_name;
        received.frnd_user_id = user_id;
        received.frnd_name = user_name;
        received.message = message;
        received.match_time = match_time;
        received.self_defeating_time = self_defeating_time;
        received.isSend = false;
        received.time = Calendar.getInstance().getTimeInMillis();
        return received;
    }
}
