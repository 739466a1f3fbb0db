package com.jalvenex.android.utils;

import android.content.Context;

/**
 * Shared helpers of a screen, made with the screen's context and the screen (activity or fragment) itself.
 */
public class CommonMethods {

    public CommonMethods(Context context, Object owner) {
    }
}
