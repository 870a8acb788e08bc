/*
 * Abstract shape of a stored preference, plus the factory for its builder; subclasses supply the
 * field storage and Parcelable support.
 */
package com.dorvofen.locationmessaging.internal.preferences;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

abstract class Preference implements Parcelable{

    /**
     * Pre-fills every value field with an empty or zero default, so a built Preference has only
     * non-null values unless a caller sets null explicitly. prefType and keyName are not
     * pre-filled and must be set, or build throws. For example,
     * builder().prefType(1).keyName("k").build() yields boolValue false and stringValue "".
     */
    public static Builder builder() {
        return new $AutoValue_Preference.Builder()
                .stringSet(new ArrayList<>())
                .stringValue("")
                .boolValue(false)
                .floatValue(0f)
                .intValue(0)
                .longValue(0L);
    }

    public abstract int prefType();
    public abstract String keyName();
    @Nullable public abstract Boolean boolValue();
    @Nullable public abstract String stringValue();
    @Nullable public abstract Float floatValue();
    @Nullable public abstract Integer intValue();
    @Nullable public abstract Long longValue();
    @Nullable public abstract List<String> stringSet();


    public abstract static class Builder {
        public abstract Builder prefType(int type);

        public abstract Builder keyName(String keyName);

        public abstract Builder boolValue(Boolean boolValue);

        public abstract Builder stringValue(String stringValue);

        public abstract Builder floatValue(Float floatValue);

        public abstract Builder intValue(Integer intValue);

        public abstract Builder longValue(Long longValue);

        public abstract Builder stringSet(List<String> stringSet);

        public abstract Preference build();
    }
}
