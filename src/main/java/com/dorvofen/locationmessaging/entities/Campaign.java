/*
 * Immutable value type describing a campaign: an id, a name, a GEOFENCE or BEACON type, a
 * cooldown, a start and end time, and an optional time it was last displayed. AutoValue supplies
 * the implementing class and its Builder. Every property except lastDisplayedTime must be set
 * before build(), or AutoValue throws.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.Date;

@AutoValue
public abstract class Campaign implements Parcelable {

    /**
     * The type is preset to GEOFENCE, so callers only need to set it for BEACON campaigns.
     */
    public static Builder builder() {
        return new $AutoValue_Campaign.Builder()
                .type(Type.GEOFENCE);
    }

    public Builder toBuilder() {
        // Starts a builder holding this instance's current values, for making a changed copy.
        return new $AutoValue_Campaign.Builder(this);
    }

    public enum Type { GEOFENCE, BEACON };

    abstract public long id();

    abstract public String name();

    abstract public Type type();

    abstract public long cooldown();

    abstract public Date startTime();

    abstract public Date endTime();

    /**
     * Left null when the campaign has not been displayed.
     */
    @Nullable abstract public Date lastDisplayedTime();

    @AutoValue.Builder
    public abstract static class Builder {
        abstract public Builder id(long id);
        abstract public Builder name(String name);
        abstract public Builder type(Type type);
        abstract public Builder cooldown(long cooldown);
        abstract public Builder startTime(Date startTime);
        abstract public Builder endTime(Date endTime);
        abstract public Builder lastDisplayedTime(@Nullable Date lastDisplayedTime);

        abstract public Campaign build();
    }
}
