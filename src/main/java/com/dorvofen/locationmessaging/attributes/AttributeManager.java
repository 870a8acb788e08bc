package com.dorvofen.locationmessaging.attributes;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.entities.AttributeMetadataItem;
import com.dorvofen.locationmessaging.entities.ProfileAttribute;

import java.util.List;
import java.util.Map;

/**
 * Profile attributes of this device, kept on the server.
 */
public interface AttributeManager {

    /**
     * Gets the attributes the app may set, with their allowed values.
     */
    void getAttributeMetadata(Callback<List<AttributeMetadataItem>> callback);

    /**
     * Gets the attributes stored for this device.
     */
    void getProfileAttributes(Callback<ProfileAttribute> callback);

    /**
     * Sets the given attributes for this device. A null map fails with an
     * IllegalArgumentException.
     */
    void updateProfileAttribute(Map<String, String> attributes, Callback<ProfileAttribute> callback);
}
