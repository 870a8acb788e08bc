/*
 * Every method has an empty body, so installing this logger turns logging off without any caller
 * changing its calls.
 */
package com.dorvofen.locationmessaging.log;

/**
 * Drops every call. The default for the PROD environment.
 */
public class VoidLogger implements Logger {

    @Override
    public void v(String TAG, String msg, Throwable e) {
    }

    @Override
    public void i(String TAG, String msg, Throwable e) {
    }

    @Override
    public void d(String TAG, String msg, Throwable e) {
    }

    @Override
    public void w(String TAG, String msg, Throwable e) {
    }

    @Override
    public void e(String TAG, String msg, Throwable e) {
    }

    @Override
    public void wtf(String TAG, String msg, Throwable e) {
    }
}
