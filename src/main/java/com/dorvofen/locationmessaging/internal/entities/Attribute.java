/*
 * Immutable pair of name and value strings created through the builder. AutoValue generates the
 * implementing class with equals, hashCode and toString, and build throws if either property was
 * never set.
 */
package com.dorvofen.locationmessaging.internal.entities;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Attribute {

    @SuppressWarnings({"WeakerAccess", "NullableProblems"})
    public abstract String name();

    @SuppressWarnings({"WeakerAccess", "NullableProblems"})
    public abstract String value();

    /**
     * Each call returns a new, empty builder.
     */
    public static Builder builder() {
        return new AutoValue_Attribute.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @SuppressWarnings({"WeakerAccess", "UnusedReturnValue", "NullableProblems"})
        public abstract Builder name(String name);

        @SuppressWarnings({"WeakerAccess", "UnusedReturnValue", "NullableProblems"})
        public abstract Builder value(String value);

        @SuppressWarnings("WeakerAccess")
        public abstract Attribute build();
    }
}
