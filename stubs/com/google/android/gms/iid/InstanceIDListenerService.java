/*
 * Stand-in for Google Play services' InstanceIDListenerService (a device service that cannot run
 * here): nothing refreshes the token here, so onTokenRefresh is only called by whoever tests it.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
