package com.jalvenex.android.utils;

/**
 * The app's debug log: one place that hands messages to the platform log.
 */
public class Log {

    public static void log(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
