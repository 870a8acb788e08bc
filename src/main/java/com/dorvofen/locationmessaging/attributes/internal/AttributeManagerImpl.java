/*
 * Forwards profile attribute requests to the network manager and relays each result to the
 * caller's callback, skipping the relay when the caller passed null. Metadata and profile reads
 * pass data straight through. An update wraps the given map in a ProfileAttribute, hands that same
 * object back to the caller on success, and then reports it to analytics together with the
 * registration token held in the shared preferences. That tracking step reads preferences through
 * LocationMessaging.preferences, so the LocationMessaging instance must already exist when an
 * update succeeds.
 */
package com.dorvofen.locationmessaging.attributes.internal;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.attributes.AttributeManager;
import com.dorvofen.locationmessaging.entities.AttributeMetadataItem;
import com.dorvofen.locationmessaging.entities.ProfileAttribute;
import com.dorvofen.locationmessaging.internal.analytics.AnalyticsManager;
import com.dorvofen.locationmessaging.internal.network.NetworkManager;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link AttributeManager} interface.
 */
public class AttributeManagerImpl implements AttributeManager{
    private final NetworkManager networkManager;
    private final AnalyticsManager analyticsManager;
    /**
     * Preferences key whose stored value is sent with attribute-update analytics; an empty string
     * is passed to getString as the default.
     */
    private static final String PREF_REG_TOKEN = "lm_gcm_registration_token";

    public AttributeManagerImpl(NetworkManager networkManager, AnalyticsManager analyticsManager){
        this.networkManager = networkManager;
        this.analyticsManager = analyticsManager;
    }

    /**
     * @see AttributeManager#getAttributeMetadata(Callback)
     */
    @Override
    public void getAttributeMetadata(final Callback<List<AttributeMetadataItem>> callback) {
        this.networkManager.getAttributeMetadata(new Callback<List<AttributeMetadataItem>>() {
            @Override
            public void onSuccess(List<AttributeMetadataItem> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * @see AttributeManager#getProfileAttributes(Callback)
     */
    @Override
    public void getProfileAttributes(final Callback<ProfileAttribute> callback) {
        // An exception thrown synchronously by the network call is routed to onFailed, so the
        // caller sees failures through the callback either way.
        try {
            this.networkManager.getProfileAttributes(new Callback<ProfileAttribute>() {
                @Override
                public void onSuccess(ProfileAttribute data) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            });
        }catch (Exception e){
            if (callback != null) {
                callback.onFailed(e);
            }
        }
    }


    /**
     * @see AttributeManager#updateProfileAttribute(Map, Callback)
     */
    @Override
    public void updateProfileAttribute(Map<String, String> attributes, final Callback<ProfileAttribute> callback) {

        // A null map fails at once with IllegalArgumentException through the callback and never
        // reaches the network; an empty map is not rejected here.
        if (attributes == null) {
            if (callback != null) {
                callback.onFailed(new IllegalArgumentException("Invalid profile attribute"));
            }
            return;
        }

        final ProfileAttribute profileAttribute = ProfileAttribute.builder().profileAttributes(attributes).build();
        this.networkManager.updateProfileAttribute(profileAttribute, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (callback != null) {
                    // The caller gets the ProfileAttribute built locally from its own map, since
                    // the network success carries no data (Void).
                    callback.onSuccess(profileAttribute);
                }

                 // Tracking runs after the caller's onSuccess, and it still runs when the caller
                 // passed a null callback.
                 analyticsManager.trackUpdateAttributes(
                         LocationMessaging.preferences().getString(PREF_REG_TOKEN, ""), profileAttribute);
            }

            @Override
            public void onFailed(Throwable e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }
}
