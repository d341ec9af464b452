package com.valretec.adan.utils;

import android.util.Log;

/**
 * Writes the app's debug messages to the log.
 */
public class Debug {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
