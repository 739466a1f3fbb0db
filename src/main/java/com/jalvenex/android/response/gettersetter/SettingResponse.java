/*
 * Holds the parsed discovery settings under "data": seeking_for, discovery, and the age range from
 * from_age to to_age.
 */
package com.jalvenex.android.response.gettersetter;

/**
 * The GETSETTING reply: the user's discovery settings as "data".
 */
public class SettingResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String seeking_for;
        private String discovery;
        /**
         * Both ages arrive as strings, so callers must parse them before comparing.
         */
        private String from_age;
        private String to_age;

        public String getSeeking_for() {
            return seeking_for;
        }

        public String getDiscovery() {
            return discovery;
        }

        public String getFrom_age() {
            return from_age;
        }

        public String getTo_age() {
            return to_age;
        }
    }
}
