/*
 * Stand-in for the maker's core SDK session (PwCoreSession; the core SDK is not available here):
 * keeps the environment the app's host code started it with and writes each session extra to
 * android.util.Log under the tag "PwCoreSession" instead of sending it.
 */
package com.dorvofen.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class PwCoreSession {

    private static final String TAG = "PwCoreSession";
    private static final PwCoreSession INSTANCE = new PwCoreSession();

    public enum Environment { STAGING, PROD }

    private volatile Environment mEnvironment = Environment.PROD;

    private PwCoreSession() {
    }

    public static PwCoreSession getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the app's host code; until then the environment is PROD.
     */
    public static void start(Environment environment) {
        INSTANCE.mEnvironment = environment;
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    /**
     * Each extra is logged with Log.i under "PwCoreSession", its toString as the message.
     */
    public void sendSessionExtra(Context context, JSONObject extra) {
        Log.i(TAG, String.valueOf(extra));
    }
}
