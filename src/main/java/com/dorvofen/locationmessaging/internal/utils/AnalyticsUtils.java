package com.dorvofen.locationmessaging.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics utilities, mainly methods for generating commonly required values like timestamps or baseline data.
 */
public final class AnalyticsUtils {

    private static final String BASELINE_API_VERSION = "apiVersion";
    private static final String BASELINE_API_VERSION_VALUE = "1.0";
    private static final String BASELINE_SDK_MAJOR_VERSION = "majorSdkVersion";
    private static final String BASELINE_SDK_MINOR_VERSION = "minorSdkVersion";
    private static final String BASELINE_SDK_REVISION_VERSION = "revisionSdkVersion";


    private AnalyticsUtils() {}

    /**
     * Generates a timestamp with the given date in the format: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     * @param date (Date) a date to use when generating the timestamp
     * @return String a timestamp of the given date in the format: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     */
    public static String getTimestamp(Date date) {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and must
        // not be shared across threads. Locale.US keeps the digits and separators fixed whatever
        // the device locale. The time is written in UTC, as the 'Z' marker says.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Creates a baseline object representing the SDK and API version in use.
     * @return JSONObject with API and SDK version information, or null if it could not be built.
     */
    public static JSONObject createBaseline() {
        // Builds
        // {"apiVersion":"1.0","majorSdkVersion":3,"minorSdkVersion":0,"revisionSdkVersion":0}.
        // Callers must handle a null return if any put fails.
        try {
            JSONObject object = new JSONObject();
            object.put(BASELINE_API_VERSION, BASELINE_API_VERSION_VALUE);
            object.put(BASELINE_SDK_MAJOR_VERSION, 3);
            object.put(BASELINE_SDK_MINOR_VERSION, 0);
            object.put(BASELINE_SDK_REVISION_VERSION, 0);
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Helper method to get the current data collection API version in use
     * @return the API version
     */
    public static String getApiVersion() {
        // This is the same value written as apiVersion in createBaseline, so the two stay in step.
        return BASELINE_API_VERSION_VALUE;
    }
}
