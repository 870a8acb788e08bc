/*
 * Makes an attribute metadata item travel through an Android Parcel. writeToParcel writes the
 * name, allowed values, enabled flag and type, and CREATOR reads them back in the same order to
 * build a new instance.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_AttributeMetadataItem extends $AutoValue_AttributeMetadataItem {

    AutoValue_AttributeMetadataItem(
    final String name,
            final List<?> value,
            final boolean enabled,
    final String type) {
        super(name, value, enabled, type);
    }

    public static final Parcelable.Creator<AutoValue_AttributeMetadataItem> CREATOR
            = new Parcelable.Creator<AutoValue_AttributeMetadataItem>() {
        @Override
        public AutoValue_AttributeMetadataItem createFromParcel(Parcel in) {
            // readArrayList needs a class loader to recreate list elements whose classes are not
            // platform types, and this class's own loader is used.
            ClassLoader c = AutoValue_AttributeMetadataItem.class.getClassLoader();
            // Java evaluates constructor arguments left to right, so these reads consume the
            // parcel in exactly the order writeToParcel wrote it.
            return new AutoValue_AttributeMetadataItem(
                    in.readString(),
                    in.readArrayList(c),
                    in.readInt() == 1,
                    in.readString()
            );
        }

        @Override
        public AutoValue_AttributeMetadataItem[] newArray(int size) {
            return new AutoValue_AttributeMetadataItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
        dest.writeList(allowedValues());
        // The boolean travels as an int, 1 for true and 0 for false, and is read back by comparing
        // with 1.
        dest.writeInt(enabled() ? 1 : 0);
        dest.writeString(attributeType());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
