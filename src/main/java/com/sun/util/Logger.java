package com.sun.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "sun";

    /**
     * Logs info-level messages, all under the single tag sun.
     */
    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
