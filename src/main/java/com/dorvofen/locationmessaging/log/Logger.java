/*
 * Declares a logging sink with one method per level, each taking a tag, a message and a throwable.
 */
package com.dorvofen.locationmessaging.log;

public interface Logger {
    void v(String TAG, String msg, Throwable e);
    void i(String TAG, String msg, Throwable e);
    void d(String TAG, String msg, Throwable e);
    void w(String TAG, String msg, Throwable e);
    void e(String TAG, String msg, Throwable e);
    void wtf(String TAG, String msg, Throwable e);
}
