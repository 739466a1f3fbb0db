/*
 * Plain holder for one chat message: its text, to and from, the other user's id and picture, and a
 * time.
 */
package com.jalvenex.android.connectionService;

public class ChatData  {
    public String message;
    public String to;
    public String from;
    public String OtherUserPic;
    public String otherid;
    public String senderid;
    public long dateTime;
    public int id;


    public ChatData(){}

    /**
     * senderid and id are not set here and keep their defaults.
     */
    public ChatData(String message, String to, String from, String otherid,String OtherUserPic, long dateTime) {
        this.message = message;
        this.to = to;
        this.from = from;
        this.otherid = otherid;
        this.OtherUserPic = OtherUserPic;
        this.dateTime = dateTime;
    }
}
