/*
 * Implements Parcelable for MessageMetadata, writing the id, campaignId, key and value in order
 * and reading them back in the same order through CREATOR. Only id, a boxed Long that may be null,
 * gets a presence flag (0 = present, 1 = null).
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcel;

final class AutoValue_MessageMetadata extends $AutoValue_MessageMetadata {
    AutoValue_MessageMetadata(
      Long id,
      long campaignId,
      String key,
      String value) {
        super(id, campaignId, key, value);
    }

    public static final Creator<AutoValue_MessageMetadata> CREATOR = new Creator<AutoValue_MessageMetadata>() {
        @Override
        public AutoValue_MessageMetadata createFromParcel(Parcel in) {
            return new AutoValue_MessageMetadata(
              (in.readInt() == 0 ? in.readLong() : null),
              in.readLong(),
              in.readString(),
              in.readString());
        }

        @Override
        public AutoValue_MessageMetadata[] newArray(int size) {
            return new AutoValue_MessageMetadata[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        if (id() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeLong(id());
    }
        dest.writeLong(campaignId());
        // key and value carry no flag, since Parcel.writeString and readString handle null
        // themselves.
        dest.writeString(key());
        dest.writeString(value());
    }
}
