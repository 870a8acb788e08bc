/*
 * Stand-in for Google Play services' ConnectionResult (a device service that cannot run here):
 * only the SUCCESS code.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
