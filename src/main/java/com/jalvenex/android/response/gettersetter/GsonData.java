/*
 * Holds the logged-in user's profile under "data": identity, biography, profession, paid flag,
 * like and superlike balances, referral values and photos. The photos reuse
 * OtherUserData.Data.Images, so one image type serves both a user's own profile and other users'
 * profiles.
 */
package com.jalvenex.android.response.gettersetter;

import java.util.ArrayList;

/**
 * A reply that carries the logged-in user as "data" (GETPROFILE, SIGNUP). Data is also what the
 * "data" preference holds, so the balance setters write back into that copy.
 */
public class GsonData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userid;
        private String name;
        private String age;
        private String biography;
        private String profession;
        /**
         * The paid flag and both balances are strings, so callers parse them before doing
         * arithmetic. These three are the only fields with setters.
         */
        private String is_paid;
        private String like_balance;
        private String superlike_balance;
        private String thumb_image;
        private String referral_code;
        private String referral_superlike;
        /**
         * Each entry holds a path relative to server_base_url, not a full link.
         */
        private ArrayList<OtherUserData.Data.Images> images;

        public String getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }

        public String getBiography() {
            return biography;
        }

        public String getProfession() {
            return profession;
        }

        public String getIs_paid() {
            return is_paid;
        }

        public void setIs_paid(String is_paid) {
            this.is_paid = is_paid;
        }

        public String getLike_balance() {
            return like_balance;
        }

        public void setLike_balance(String like_balance) {
            this.like_balance = like_balance;
        }

        public String getSuperlike_balance() {
            return superlike_balance;
        }

        public void setSuperlike_balance(String superlike_balance) {
            this.superlike_balance = superlike_balance;
        }

        public String getThumb_image() {
            return thumb_image;
        }

        public String getReferral_code() {
            return referral_code;
        }

        public String getReferral_superlike() {
            return referral_superlike;
        }

        public ArrayList<OtherUserData.Data.Images> getImages() {
            return images;
        }
    }
}
