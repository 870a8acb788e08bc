/*
 * Lists the analytics events the library can record: device registration, geofence entry and exit,
 * entry responses, geofence downloads, check-ins, profile attribute updates, and messages being
 * received, viewed or launching the app. Geofence entry and exit take lists of zone ids and
 * campaign ids, so several zones can be reported in one call.
 */
package com.dorvofen.locationmessaging.internal.analytics;

import android.content.Context;

import com.dorvofen.locationmessaging.entities.ProfileAttribute;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;

import java.util.List;

public interface AnalyticsManager {

    void trackDeviceRegistration(String deviceId, EventPayload payload);

    void trackGeofenceEntry(Context context, List<Long> ids, List<Long> campaignIds);

    void trackGeofenceExit(Context context, List<Long> ids, List<Long> campaignIds);

    void trackGeofenceEntryResponse(Context context, long campaignId, EventPayload payload);

    void trackDownloadGeofences(Context context, EventPayload payload);

    void trackCheckin(Long locationCode);

    void trackUpdateAttributes(String deviceId, ProfileAttribute profileAttribute);

    void trackMessageReceived(Long campaignId, String campaignType);

    void trackMessageViewed(Long campaignId, String campaignType);

    void trackCampaignAppLaunched(Long campaignId, String campaignType);

}
