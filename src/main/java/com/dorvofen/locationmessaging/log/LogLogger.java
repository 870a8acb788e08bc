/*
 * Maps each level one-to-one onto the android.util.Log call of the same name, passing the tag,
 * message and throwable through.
 */
package com.dorvofen.locationmessaging.log;

import android.util.Log;

/**
 * Writes each call to android.util.Log at the same level, with the throwable.
 */
public class LogLogger implements Logger {

    @Override
    public void v(String TAG, String msg, Throwable e) {
        Log.v(TAG, msg, e);
    }

    @Override
    public void i(String TAG, String msg, Throwable e) {
        Log.i(TAG, msg, e);
    }

    @Override
    public void d(String TAG, String msg, Throwable e) {
        Log.d(TAG, msg, e);
    }

    @Override
    public void w(String TAG, String msg, Throwable e) {
        Log.w(TAG, msg, e);
    }

    @Override
    public void e(String TAG, String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    @Override
    public void wtf(String TAG, String msg, Throwable e) {
        // Log.wtf may end the process, depending on the device's settings.
        Log.wtf(TAG, msg, e);
    }
}
