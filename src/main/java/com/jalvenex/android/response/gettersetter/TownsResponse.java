package com.jalvenex.android.response.gettersetter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The get-town reply: one page of towns as "data", the page count in "limit", the match
 * self-defeating time and whether to ask for a rating.
 */
public class TownsResponse {
    private ArrayList<Data> data;
    private Limit limit;
    private String self_defeating_time;
    private int ask_rating;

    public ArrayList<Data> getData() {
        return data;
    }

    public Limit getLimit() {
        return limit;
    }

    public String getSelf_defeating_time() {
        return self_defeating_time;
    }

    public int getAsk_rating() {
        return ask_rating;
    }

    /** One town; rides in intents to MapActivity. */
    public static class Data implements Serializable {
        private String town_id;
        private String town_name;
        private String town_description;
        private String address;
        private String latitude;
        private String longitude;

        public String getTown_id() {
            return town_id;
        }

        public String getTown_name() {
            return town_name;
        }

        public String getTown_description() {
            return town_description;
        }

        public String getAddress() {
            return address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    public static class Limit {
        private int total_page;

        public int getTotal_page() {
            return total_page;
        }
    }
}
