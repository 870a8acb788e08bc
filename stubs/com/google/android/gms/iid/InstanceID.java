/*
 * Stand-in for Google Play services' InstanceID (a device service that cannot run here): the
 * app instance's id is a random id made once and kept in the stand-in's own SharedPreferences
 * file; a token is that id joined to the authorized entity.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "gms_instance_id_stand_in";
    private static final String KEY_ID = "instance_id";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Answers "id:authorizedEntity"; the scope and options do not change it.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options)
            throws IOException {
        return instanceId() + ":" + authorizedEntity;
    }

    private String instanceId() {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
