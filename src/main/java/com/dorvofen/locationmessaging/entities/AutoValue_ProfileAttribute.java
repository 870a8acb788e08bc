/*
 * Implements Parcelable for ProfileAttribute: the nullable deviceId is written behind a 0/1
 * presence flag, then the attribute map is written whole with writeMap. CREATOR reads the two
 * values back in that order, rebuilding the map with readHashMap and this class's loader. The
 * write and read order must stay in step.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcel;

import java.util.Map;

final class AutoValue_ProfileAttribute extends $AutoValue_ProfileAttribute {
    AutoValue_ProfileAttribute(
      String deviceId,
      Map<String, String> profileAttributes) {
        super(deviceId, profileAttributes);
    }

    public static final Creator<AutoValue_ProfileAttribute> CREATOR = new Creator<AutoValue_ProfileAttribute>() {
        @Override
        public AutoValue_ProfileAttribute createFromParcel(Parcel in) {
            // readHashMap uses this loader to resolve the classes of the stored keys and values.
            ClassLoader cl = AutoValue_ProfileAttribute.class.getClassLoader();

            return new AutoValue_ProfileAttribute(
              (in.readInt() == 0 ? in.readString() : null),
              in.readHashMap(cl));
        }

        @Override
        public AutoValue_ProfileAttribute[] newArray(int size) {
            return new AutoValue_ProfileAttribute[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // Flag 1 marks a null deviceId and no string follows; flag 0 is followed by the string.
        if (deviceId() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(deviceId());
    }
        dest.writeMap(profileAttributes());
    }
}
