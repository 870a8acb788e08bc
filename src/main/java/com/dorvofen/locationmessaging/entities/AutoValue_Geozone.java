/*
 * Makes a geozone travel through an Android Parcel. writeToParcel writes the required values
 * directly, with booleans as 1 or 0, and puts a marker int before each nullable value: 0 when the
 * value follows, 1 when it was null and is skipped. CREATOR reads the same sequence, relying on
 * Java's left-to-right argument evaluation so each read matches the write at the same position.
 * Adding or reordering a property means changing both methods together.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_Geozone extends $AutoValue_Geozone {

    AutoValue_Geozone(
            final Long id,
            final String name,
            final double latitude,
            final double longitude,
            final float radius,
            final String type,
            final String locationCode,
            final boolean isMonitored,
            final boolean isInside,
            final List<EventType> validEventTypes,
            final List<String> tags
    ) {
        super(id, name, latitude, longitude, radius, type, locationCode, isMonitored, isInside, validEventTypes, tags);
    }

    public static final Parcelable.Creator<AutoValue_Geozone> CREATOR = new Parcelable.Creator<AutoValue_Geozone>() {
        @Override
        public AutoValue_Geozone createFromParcel(Parcel in) {
            // readArrayList uses this loader to recreate list elements whose classes are not
            // platform types.
            ClassLoader c = AutoValue_Geozone.class.getClassLoader();
            return new AutoValue_Geozone(
                    in.readLong(),
                    in.readString(),
                    in.readDouble(),
                    in.readDouble(),
                    in.readFloat(),
                    (in.readInt() == 0) ? in.readString() : null,
                    (in.readInt() == 0) ? in.readString() : null,
                    in.readInt() == 1,
                    in.readInt() == 1,
                    (in.readInt() == 0) ? in.readArrayList(c) : null,
                    (in.readInt() == 0) ? in.readArrayList(c) : null
            );
        }

        @Override
        public AutoValue_Geozone[] newArray(int size) {
            return new AutoValue_Geozone[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id() is unboxed here, and it is never null because the constructor rejects a null id.
        dest.writeLong(id());
        dest.writeString(name());
        dest.writeDouble(latitude());
        dest.writeDouble(longitude());
        dest.writeFloat(radius());
        if (type() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(type());
        }
        if (locationCode() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(locationCode());
        }
        dest.writeInt(isMonitored() ? 1 : 0);
        dest.writeInt(isInside() ? 1 : 0);
        if (validEventTypes() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeList(validEventTypes());
        }
        if (tags() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeList(tags());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
