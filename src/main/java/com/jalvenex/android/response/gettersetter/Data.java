/*
 * Holds one notification row whose fields are named as the reply's JSON keys. Its accessors use
 * camel-case names such as getLogId for log_id. Rows are changed in place through the setters,
 * which is how BROADCAST rows are filled.
 */
package com.jalvenex.android.response.gettersetter;

/**
 * One notification row of NotificationList. NotificationCenterActivity also builds BROADCAST rows
 * from admin messages. is_selected is not in the JSON: it marks rows chosen for deletion.
 */
public class Data {
    private String type;
    private String text;
    private String description;
    private String log_id;
    /**
     * Like timestamp and the other values, this is kept as text and is never converted to a number
     * or flag here.
     */
    private String read_status;
    private String time_text;
    private String timestamp;
    private String notify_to;
    /**
     * This field and name have getters only, so rows that are built in code leave them null.
     */
    private String activity_user;
    private String name;
    /**
     * This starts false for every parsed row until setIs_selected marks it.
     */
    private boolean is_selected;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogId() {
        return log_id;
    }

    public void setLogId(String log_id) {
        this.log_id = log_id;
    }

    public String getReadStatus() {
        return read_status;
    }

    public void setReadStatus(String read_status) {
        this.read_status = read_status;
    }

    public String getTimeText() {
        return time_text;
    }

    public void setTimeText(String time_text) {
        this.time_text = time_text;
    }

    public String getTimeStamp() {
        return timestamp;
    }

    public void setTimeStamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNotifyTo() {
        return notify_to;
    }

    public void setNotifyTo(String notify_to) {
        this.notify_to = notify_to;
    }

    public String getActivityUser() {
        return activity_user;
    }

    public String getName() {
        return name;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
