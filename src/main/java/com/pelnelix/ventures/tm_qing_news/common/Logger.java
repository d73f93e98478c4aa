/*
 * Writes error and debug messages to Android's log under one fixed tag.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.util.Log;

/**
 * The news module's log.
 */
public class Logger {
    private static final String TAG = "tm_qing_news";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
