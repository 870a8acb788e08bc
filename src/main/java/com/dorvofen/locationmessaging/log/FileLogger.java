/*
 * Opens the file in append mode for each call, writes the line and any stack trace, then closes
 * it. Output from earlier runs of the app is kept.
 */
package com.dorvofen.locationmessaging.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Appends each call as one line (level, tag, message, then the throwable's stack trace) to a file
 * of the app named after the app id, e.g. "locationmessaging-42.log" in the app's files folder.
 */
public class FileLogger implements Logger {

    /**
     * Formatted with Locale.US, so the id is always written with ASCII digits.
     */
    private static final String FILE_NAME_FORMAT = "locationmessaging-%d.log";

    private final File mFile;

    public FileLogger(Context context, long appId) {
        mFile = new File(context.getFilesDir(), String.format(Locale.US, FILE_NAME_FORMAT, appId));
    }

    @Override
    public void v(String TAG, String msg, Throwable e) {
        write("V", TAG, msg, e);
    }

    @Override
    public void i(String TAG, String msg, Throwable e) {
        write("I", TAG, msg, e);
    }

    @Override
    public void d(String TAG, String msg, Throwable e) {
        write("D", TAG, msg, e);
    }

    @Override
    public void w(String TAG, String msg, Throwable e) {
        write("W", TAG, msg, e);
    }

    @Override
    public void e(String TAG, String msg, Throwable e) {
        write("E", TAG, msg, e);
    }

    @Override
    public void wtf(String TAG, String msg, Throwable e) {
        write("A", TAG, msg, e);
    }

    /**
     * Synchronized on this logger, so lines from concurrent threads do not interleave. Two
     * FileLogger instances for the same app id are not coordinated with each other.
     */
    private synchronized void write(String level, String tag, String msg, Throwable e) {
        // Try-with-resources flushes and closes the writer on every call. The true argument
        // appends instead of truncating the file.
        try (PrintWriter writer = new PrintWriter(new FileWriter(mFile, true))) {
            writer.println(level + "/" + tag + ": " + msg);
            if (e != null) {
                e.printStackTrace(writer);
            }
        } catch (IOException ex) {
            Log.e(FileLogger.class.getSimpleName(), "Failed to write log file " + mFile, ex);
        }
    }
}
