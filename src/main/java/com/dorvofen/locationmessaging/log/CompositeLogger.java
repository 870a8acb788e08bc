/*
 * Fans each log call out to every logger it holds. An empty list makes it drop every call.
 */
package com.dorvofen.locationmessaging.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each call to every logger it holds, in list order.
 */
public class CompositeLogger implements Logger {

    private final List<Logger> mLoggers;

    public CompositeLogger(List<Logger> loggers) {
        // Copies the list, so adding or removing loggers in the caller's list later does not
        // change where calls go.
        mLoggers = new ArrayList<>(loggers);
    }

    @Override
    public void v(String TAG, String msg, Throwable e) {
        for (Logger logger : mLoggers) {
            // An exception from one logger stops the call from reaching the loggers after it in
            // the list.
            logger.v(TAG, msg, e);
        }
    }

    @Override
    public void i(String TAG, String msg, Throwable e) {
        for (Logger logger : mLoggers) {
            logger.i(TAG, msg, e);
        }
    }

    @Override
    public void d(String TAG, String msg, Throwable e) {
        for (Logger logger : mLoggers) {
            logger.d(TAG, msg, e);
        }
    }

    @Override
    public void w(String TAG, String msg, Throwable e) {
        for (Logger logger : mLoggers) {
            logger.w(TAG, msg, e);
        }
    }

    @Override
    public void e(String TAG, String msg, Throwable e) {
        for (Logger logger : mLoggers) {
            logger.e(TAG, msg, e);
        }
    }

    @Override
    public void wtf(String TAG, String msg, Throwable e) {
        for (Logger logger : mLoggers) {
            logger.wtf(TAG, msg, e);
        }
    }
}
