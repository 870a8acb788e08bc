/*
 * Stand-in for Google Play services' PendingResult (a device service that cannot run here): the
 * stand-in APIs finish at once, so the result is already known and setResultCallback hands it to
 * the callback right away, on the calling thread.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
