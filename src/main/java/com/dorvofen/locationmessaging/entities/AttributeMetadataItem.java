/*
 * Describes one attribute definition: its name, allowed values, enabled flag and type. It is
 * Parcelable and is built through $AutoValue_AttributeMetadataItem.Builder, which toBuilder seeds
 * with an existing item's values.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcelable;

import java.util.List;

public abstract class AttributeMetadataItem implements Parcelable {

  public abstract String name();

  /**
   * The elements may be of any type, and AutoValue_AttributeMetadataItem writes them with
   * Parcel.writeList.
   */
  public abstract List<? extends Object> allowedValues();

  public abstract boolean enabled();

  public abstract String attributeType();

  public static Builder builder() {
    return new $AutoValue_AttributeMetadataItem.Builder();
  }

  public Builder toBuilder() {
    return new $AutoValue_AttributeMetadataItem.Builder(this);
  }

  public abstract static class Builder {
    public abstract Builder name(String name);

    public abstract Builder allowedValues(List<? extends Object> allowedValues);

    public abstract Builder enabled(boolean enabled);

    public abstract Builder attributeType(String attributeType);

    public abstract AttributeMetadataItem build();
  }
}
