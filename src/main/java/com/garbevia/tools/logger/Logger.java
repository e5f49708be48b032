/*
 * Writes every message at debug level under one fixed tag, so all of these lines can be filtered
 * together.
 */
package com.garbevia.tools.logger;

import android.util.Log;

/** Debug log of the device tools. */
public class Logger {
    private static final String TAG = "GarbeviaTools";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
