/*
 * Immutable key/value pair tied to a campaign by campaignId, with an optional Long id. builder()
 * sets no defaults, so campaignId, key and value must all be given before build(); only id may be
 * left null.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class MessageMetadata implements Parcelable {

    public static Builder builder() {
        return new $AutoValue_MessageMetadata.Builder();
    }

    public Builder toBuilder() {
        return new $AutoValue_MessageMetadata.Builder(this);
    }

    @Nullable abstract public Long id();

    abstract public long campaignId();

    abstract public String key();

    abstract public String value();

    @AutoValue.Builder
    public abstract static class Builder {
        abstract public Builder id(@Nullable Long id);
        abstract public Builder campaignId(long campaignId);
        abstract public Builder key(String key);
        abstract public Builder value(String value);

        abstract public MessageMetadata build();
    }
}
