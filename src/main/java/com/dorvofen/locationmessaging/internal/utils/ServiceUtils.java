package com.dorvofen.locationmessaging.internal.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils related to {@link android.app.Service} and {@link android.content.Intent}
 */
public final class ServiceUtils {
    private ServiceUtils() {

    }

    /**
     * Helper method that helps convert an implicit intent to explicit intents,
     * one for each service that can handle the implicit intent.
     * @param context application's context
     * @param implicitIntent an implicit intent to explicitly convert
     * @return a list of intents with explicit components, an empty list if no service matches
     */
    @NonNull
    public static List<Intent> convertImplicitIntentToExplicitIntent(Context context, Intent implicitIntent) {
        List<Intent> explicitIntents = new ArrayList<Intent>();
        PackageManager pm = context.getPackageManager();
        // Without a PackageManager nothing can be resolved, so the caller gets an empty list and
        // starts nothing.
        if(pm == null) {
            return explicitIntents;
        }
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);

        if(resolveInfoList == null || resolveInfoList.isEmpty()) {
            return explicitIntents;
        }

        for(ResolveInfo resolveInfo : resolveInfoList) {
            // The component uses this app's package name, not the resolved service's package. This
            // matches because EventSender limits the intent to this package with setPackage.
            ComponentName componentName = new ComponentName(context.getApplicationContext()
                    .getPackageName(), resolveInfo.serviceInfo.name);

            // The copy keeps the action, package and extras, so every explicit intent carries the
            // same id.
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(componentName);
            explicitIntents.add(explicitIntent);
        }

        return explicitIntents;
    }
}
