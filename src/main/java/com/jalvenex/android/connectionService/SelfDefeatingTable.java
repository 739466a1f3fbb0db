package com.jalvenex.android.connectionService;

/**
 * One row of the selfdefeating table: whether a message was sent to / received from a match and
 * whether their chat has started.
 */
public class SelfDefeatingTable {
    public String frnd_user_id;
    public String user_id;
    public boolean chating_start;
    public boolean send_msg;
    public boolean receive_msg;
}
