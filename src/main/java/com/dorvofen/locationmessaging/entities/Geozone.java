/*
 * Immutable value type for a circular zone: a centre given as latitude and longitude, a radius, a
 * name and id, and optional type, location code, event types and tags. It also carries two flags,
 * isMonitored and isInside. builder() starts both flags at false, so a new zone counts as
 * unmonitored and outside until a caller sets otherwise. toBuilder copies the current values for a
 * changed copy.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class Geozone implements Parcelable {

    public static Builder builder() {
        return new $AutoValue_Geozone.Builder()
                .isMonitored(false)
                .isInside(false);
    }

    public Builder toBuilder() {
        return new $AutoValue_Geozone.Builder(this);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder id(final Long id);
        public abstract Builder name(final String name);
        public abstract Builder latitude(final double latitude);
        public abstract Builder longitude(final double longitude);
        public abstract Builder radius(final float radius);
        /**
         * type, locationCode, validEventTypes and tags may stay unset and read back as null.
         */
        public abstract Builder type(@Nullable final String type);
        public abstract Builder locationCode(@Nullable final String locationCode);
        public abstract Builder isMonitored(final boolean isMonitored);
        public abstract Builder isInside(final boolean isInside);
        public abstract Builder validEventTypes(@Nullable final List<EventType> validEventTypes);
        public abstract Builder tags(@Nullable final List<String> tags);

        public abstract Geozone build();
    }

    public abstract Long id();

    public abstract String name();

    public abstract double latitude();

    public abstract double longitude();

    public abstract float radius();

    @Nullable
    public abstract String type();

    @Nullable
    public abstract String locationCode();

    public abstract boolean isMonitored();

    public abstract boolean isInside();

    @Nullable
    public abstract List<EventType> validEventTypes();

    @Nullable
    public abstract List<String> tags();

}
