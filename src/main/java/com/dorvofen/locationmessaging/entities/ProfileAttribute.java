/*
 * Immutable value type pairing an optional device id with a String-to-String map of profile
 * attributes. builder() sets no defaults, so the map must be supplied before build(); deviceId may
 * stay null. toBuilder copies the current values.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.Map;

@AutoValue
public abstract class ProfileAttribute implements Parcelable {

    private final static String PROFILE_ATTRIBUTES_PREFIX = "\"profileAttributes\":{";

    @Nullable abstract public String deviceId();
    abstract public Map<String, String> profileAttributes();

    public static Builder builder() {
        return new $AutoValue_ProfileAttribute.Builder();
    }

    public Builder toBuilder() {
        return new $AutoValue_ProfileAttribute.Builder(this);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        abstract public Builder deviceId(@Nullable String deviceId);
        abstract public Builder profileAttributes(Map<String, String> attributes);

        abstract public ProfileAttribute build();
    }
}
