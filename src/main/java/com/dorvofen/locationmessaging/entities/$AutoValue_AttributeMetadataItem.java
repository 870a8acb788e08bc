/*
 * Immutable value holder for attribute metadata: a name, a list of allowed values, an enabled flag
 * and an attribute type. The constructor rejects null for every reference field, and equals,
 * hashCode and toString are all based on the four fields. The nested Builder collects the fields
 * one at a time, lists every unset field in a single IllegalStateException from build, and
 * otherwise creates an AutoValue_AttributeMetadataItem.
 */
package com.dorvofen.locationmessaging.entities;

import java.util.List;

abstract class $AutoValue_AttributeMetadataItem extends AttributeMetadataItem {

  private final String name;

  /**
   * Kept as given, so equality rests on the list's own equals: two items whose lists hold equal
   * elements in the same order compare equal.
   */
  private final List<? extends Object> allowedValues;

  private final boolean enabled;

  private final String attributeType;

  $AutoValue_AttributeMetadataItem(
      String name,
      List<? extends Object> allowedValues,
      boolean enabled,
      String attributeType) {
    // Each null check throws NullPointerException naming the field; enabled is a primitive and
    // needs none.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (allowedValues == null) {
      throw new NullPointerException("Null allowedValues");
    }
    this.allowedValues = allowedValues;
    this.enabled = enabled;
    if (attributeType == null) {
      throw new NullPointerException("Null attributeType");
    }
    this.attributeType = attributeType;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public List<? extends Object> allowedValues() {
    return allowedValues;
  }

  @Override
  public boolean enabled() {
    return enabled;
  }

  @Override
  public String attributeType() {
    return attributeType;
  }

  @Override
  public String toString() {
    return "AttributeMetadataItem{"
        + "name=" + name + ", "
        + "allowedValues=" + allowedValues + ", "
        + "enabled=" + enabled + ", "
        + "attributeType=" + attributeType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any AttributeMetadataItem through its accessors, so another implementation
    // holding the same four values counts as equal.
    if (o instanceof AttributeMetadataItem) {
      AttributeMetadataItem that = (AttributeMetadataItem) o;
      return (this.name.equals(that.name()))
           && (this.allowedValues.equals(that.allowedValues()))
           && (this.enabled == that.enabled())
           && (this.attributeType.equals(that.attributeType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 then XORs in the field's hash,
    // letting int overflow wrap; it uses exactly the fields equals compares, so equal items get
    // equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.allowedValues.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h ^= this.enabled ? 1231 : 1237;
    h *= 1000003;
    h ^= this.attributeType.hashCode();
    return h;
  }

  static final class Builder extends AttributeMetadataItem.Builder {
    private String name;
    private List<? extends Object> allowedValues;
    /**
     * Boxed so that null can mean "not set", which a primitive boolean could not express.
     */
    private Boolean enabled;
    private String attributeType;
    Builder() {
    }
    /**
     * Copies all four values from an existing item, so build succeeds straight away unless a
     * setter later sets a field to null.
     */
    Builder(AttributeMetadataItem source) {
      this.name = source.name();
      this.allowedValues = source.allowedValues();
      this.enabled = source.enabled();
      this.attributeType = source.attributeType();
    }
    @Override
    public AttributeMetadataItem.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public AttributeMetadataItem.Builder allowedValues(List<? extends Object> allowedValues) {
      this.allowedValues = allowedValues;
      return this;
    }
    @Override
    public AttributeMetadataItem.Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }
    @Override
    public AttributeMetadataItem.Builder attributeType(String attributeType) {
      this.attributeType = attributeType;
      return this;
    }
    @Override
    public AttributeMetadataItem build() {
      // Example: with only name and attributeType set, the message reads "Missing required
      // properties: allowedValues enabled".
      String missing = "";
      if (this.name == null) {
        missing += " name";
      }
      if (this.allowedValues == null) {
        missing += " allowedValues";
      }
      if (this.enabled == null) {
        missing += " enabled";
      }
      if (this.attributeType == null) {
        missing += " attributeType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AttributeMetadataItem(
          this.name,
          this.allowedValues,
          this.enabled,
          this.attributeType);
    }
  }

}
