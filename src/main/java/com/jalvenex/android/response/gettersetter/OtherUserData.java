package com.jalvenex.android.response.gettersetter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The OTHERUSERINFO reply: another user as "data", with their profile, whether the caller
 * blocked or matched them, the match date and their photos.
 */
public class OtherUserData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userid;
        private String name;
        private String age;
        private String profession;
        private String biography;
        private String is_blocked;
        private int is_matched;
        private String dtdate;
        private ArrayList<Images> images;

        public String getUserid() {
            return userid;
        }

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }

        public String getProfession() {
            return profession;
        }

        public String getBiography() {
            return biography;
        }

        public String getIs_blocked() {
            return is_blocked;
        }

        public int getIs_matched() {
            return is_matched;
        }

        public String getDtdate() {
            return dtdate;
        }

        public ArrayList<Images> getImages() {
            return images;
        }

        /** One photo; image is its path relative to server_base_url. */
        public static class Images implements Serializable {
            private String image;

            public String getImage() {
                return image;
            }
        }
    }
}
