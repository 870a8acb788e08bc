/*
 * Stand-in for the maker's core SDK logger (PwLog; the core SDK is not available here): writes to
 * android.util.Log.
 */
package com.dorvofen.core;

import android.util.Log;

public final class PwLog {

    private PwLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
