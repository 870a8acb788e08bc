/*
 * Stand-in for Google Play services' Status (a device service that cannot run here): a status
 * code, 0 meaning success.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == 0;
    }
}
