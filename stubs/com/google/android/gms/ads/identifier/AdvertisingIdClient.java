/*
 * Stand-in for Google Play services' AdvertisingIdClient (a device service that cannot run
 * here): there is no advertising id, so the lookup always fails with an IOException.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("No advertising id in the stand-in for Google Play services");
    }

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
