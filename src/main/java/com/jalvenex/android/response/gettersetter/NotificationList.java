package com.jalvenex.android.response.gettersetter;

import java.util.ArrayList;

/**
 * The mynotification reply: one page of notification rows as "data", the page count and the
 * user's match and wink totals.
 */
public class NotificationList {
    private String status;
    public ArrayList<Data> data;
    private String totalpage;
    private Integer total_matched;
    private Integer total_jalvenex;

    public String getStatus() {
        return status;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public String getTotalpage() {
        return totalpage;
    }

    public Integer getTotalMatched() {
        return total_matched;
    }

    public Integer getTotalJalvenex() {
        return total_jalvenex;
    }
}
