/*
 * Holds a parsed user-list reply: the top-level is_paid plus a list of Data rows. Each row carries
 * a user's id, name, age, image and thumbnail paths, paid and matched flags, request status and
 * date.
 */
package com.jalvenex.android.response.gettersetter;

import java.util.ArrayList;

/**
 * A list of users as "data" (nearby, MATCHED-LIST, BLOCK-USER-LIST), with the caller's is_paid.
 */
public class AllUsersResponse {
    /**
     * This is the caller's own flag, separate from each row's is_paid.
     */
    private int is_paid;
    private ArrayList<Data> data;

    public int getIs_paid() {
        return is_paid;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String userid;
        private String name;
        private String age;
        private String image;
        private String thumb_image;
        private int is_paid;
        /**
         * This field and request_status have setters, so a shown row can be updated in place after
         * a later action instead of reloading the list.
         */
        private int is_matched;
        private String request_status;
        private String dtdate;

        public String getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }

        public String getImage() {
            return image;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public int getIs_paid() {
            return is_paid;
        }

        public int getIs_matched() {
            return is_matched;
        }

        public void setIs_matched(int is_matched) {
            this.is_matched = is_matched;
        }

        public String getRequest_status() {
            return request_status;
        }

        public void setRequest_status(String request_status) {
            this.request_status = request_status;
        }

        public String getDtdate() {
            return dtdate;
        }
    }
}
