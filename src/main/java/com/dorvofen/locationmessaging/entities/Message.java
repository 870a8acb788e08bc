/*
 * Immutable value type for a campaign message: its campaign id and type, the title and body for a
 * notification and for a promotion, and flags for extras and read state. It also holds an optional
 * list of MessageMetadata. builder() starts hasExtras and isRead at false, so only campaignId must
 * be supplied for the build to succeed. toBuilder gives a copy to change, such as marking a
 * message read.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class Message implements Parcelable {

    /**
     * Values expected in campaignType; that property is a plain String, so other values are not
     * rejected.
     */
    public static final String CAMPAIGN_TYPE_GEOFENCE_ENTRY = "GEOFENCE_ENTRY";
    public static final String CAMPAIGN_TYPE_GEOFENCE_EXIT = "GEOFENCE_EXIT";
    public static final String CAMPAIGN_TYPE_CHECKIN = "STORE_CHECKIN";
    public static final String CAMPAIGN_TYPE_ANNOUNCEMENT = "ANNOUNCEMENT";

    abstract public long campaignId();

    @Nullable abstract public String campaignType();

    @Nullable abstract public String notificationTitle();

    @Nullable abstract public String notificationMessage();

    @Nullable abstract public String promotionTitle();

    @Nullable abstract public String promotionMessage();

    abstract public boolean hasExtras();

    abstract public boolean isRead();

    /**
     * Null when no metadata was attached; the Parcelable code keeps the difference between null
     * and an empty list.
     */
    @Nullable abstract public List<MessageMetadata> metadata();

    public static Builder builder() {
        // Defaults go in before the caller's values, so a caller may still override either flag.
        return new $AutoValue_Message.Builder()
                .isRead(false)
                .hasExtras(false);
    }

    public Builder toBuilder() {
        return new $AutoValue_Message.Builder(this);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        abstract public Builder campaignId(long campaignId);
        abstract public Builder campaignType(String campaignType);
        abstract public Builder notificationTitle(@Nullable String notificationTitle);
        abstract public Builder notificationMessage(@Nullable String notificationMessage);
        abstract public Builder promotionTitle(@Nullable String promotionTitle);
        abstract public Builder promotionMessage(@Nullable String promotionMessage);
        abstract public Builder hasExtras(boolean hasExtras);
        abstract public Builder isRead(boolean isRead);
        abstract public Builder metadata(List<MessageMetadata> metadata);

        abstract public Message build();
    }
}
