/*
 * Serializable bundle of what sending a message needs: the text, plus ids, names, photos and
 * genders for sender and receiver, and a block flag. Every field is public, and the getters and
 * setters read and write it directly with no checks.
 */
package com.jalvenex.android.connectionService;

import java.io.Serializable;

public class ChatSendParams  implements Serializable
{
     public String message;
     public String ReciverId;
     public String Recivername;
     public String ReciverPhoto;
     public String SenderId;
     public String SenderName;
     public String Sernderphoto;
     public String Sendergender;
     public String Recivergender;
     /**
      * Kept as a String, not a boolean. The shown code gives it no fixed set of values.
      */
     public String is_block;

/**
 * Leaves every field null until set.
 */
public ChatSendParams(){}

    public String getReciverId() {
        return ReciverId;
    }

    public String getRecivername() {
        return Recivername;
    }

    public String getReciverPhoto() {
        return ReciverPhoto;
    }

    public String getSenderId() {
        return SenderId;
    }

    public String getSenderName() {
        return SenderName;
    }

    public String getSernderphoto() {
        return Sernderphoto;
    }

    /**
     * Setters store the value as given, including null or empty strings.
     */
    public void setReciverId(String reciverId) {
        ReciverId = reciverId;
    }

    public void setRecivername(String recivername) {
        Recivername = recivername;
    }

    public void setReciverPhoto(String reciverPhoto) {
        ReciverPhoto = reciverPhoto;
    }

    public void setSenderId(String senderId) {
        SenderId = senderId;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public void setSernderphoto(String sernderphoto) {
        Sernderphoto = sernderphoto;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Gender values are passed through as strings with no check.
     */
    public String getRecivergender() {
        return Recivergender;
    }

    public void setRecivergender(String recivergender) {
        Recivergender = recivergender;
    }

    public String getSendergender() {
        return Sendergender;
    }

    public void setSendergender(String sendergender) {
        Sendergender = sendergender;
    }

    public String getIs_block() {
        return is_block;
    }

    public void setIs_block(String is_block) {
        this.is_block = is_block;
    }
}
