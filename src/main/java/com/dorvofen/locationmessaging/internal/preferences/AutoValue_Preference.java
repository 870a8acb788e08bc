/*
 * Parcelable form of a Preference, so it can pass through an Android Parcel. writeToParcel writes
 * prefType and keyName, then a flag int for each optional field (1 for null, 0 for present),
 * followed by the value only when present. CREATOR reads the same sequence back in the same order,
 * so the two methods must change together.
 */
package com.dorvofen.locationmessaging.internal.preferences;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.List;

final class AutoValue_Preference extends $AutoValue_Preference {

    public static final Parcelable.Creator<AutoValue_Preference> CREATOR
            = new Parcelable.Creator<AutoValue_Preference>() {
        @Override
        public AutoValue_Preference createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, which makes each flag read come
            // before its value read. A true boolValue was written as 0 then 1 and reads back as
            // true; a null one was written as 1 and reads back as null with no value consumed. The
            // class loader is used to restore the list elements.
            ClassLoader cl = AutoValue_Preference.class.getClassLoader();
            return new AutoValue_Preference(
                    in.readInt(),
                    in.readString(),
                    in.readInt() == 0 ? (in.readInt() == 1) : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readFloat() : null,
                    in.readInt() == 0 ? in.readInt() : null,
                    in.readInt() == 0 ? in.readLong() : null,
                    in.readInt() == 0 ?
                            (List<String>) in.readArrayList(cl) :
                            null);
        }

        @Override
        public AutoValue_Preference[] newArray(int size) {
            return new AutoValue_Preference[size];
        }
    };

    AutoValue_Preference(
            int prefType,
            String keyName,
            @Nullable Boolean boolValue,
            @Nullable String stringValue,
            @Nullable Float floatValue,
            @Nullable Integer intValue,
            @Nullable Long longValue,
            @Nullable List<String> stringSet) {
        super(
                prefType,
                keyName,
                boolValue,
                stringValue,
                floatValue,
                intValue,
                longValue,
                stringSet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(prefType());
        dest.writeString(keyName());
        if (boolValue() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            // The Boolean is stored as an int, 1 for true and 0 for false, matching the == 1 test
            // on read.
            dest.writeInt((boolValue() ? 1 : 0));
        }
        if(stringValue() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(stringValue());
        }
        if(floatValue() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeFloat(floatValue());
        }
        if(intValue() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeInt(intValue());
        }
        if(longValue() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeLong(longValue());
        }
        // The list is written with writeList and read back with readArrayList, so the restored
        // stringSet is an ArrayList.
        if(stringSet() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeList(stringSet());
        }
    }
}
