/*
 * Immutable value holder for one stored preference: a type code, a required key name and six
 * optional typed values. equals, hashCode and toString all work over these eight fields. The
 * nested Builder collects fields in any order, and build checks the two required ones before
 * creating the concrete parcelable subclass AutoValue_Preference. Builder(Preference) copies an
 * existing instance, so single fields can be changed and the result built again.
 */
package com.dorvofen.locationmessaging.internal.preferences;

import android.support.annotation.Nullable;

import java.util.List;

abstract class $AutoValue_Preference extends Preference {

  private final int prefType;
  private final String keyName;
  private final Boolean boolValue;
  private final String stringValue;
  private final Float floatValue;
  private final Integer intValue;
  private final Long longValue;
  private final List<String> stringSet;

  /**
   * Rejects a null keyName with NullPointerException, while every value field may be null. The
   * stringSet list is stored as passed, so the caller's list and this object share it.
   */
  $AutoValue_Preference(
      int prefType,
      String keyName,
      @Nullable Boolean boolValue,
      @Nullable String stringValue,
      @Nullable Float floatValue,
      @Nullable Integer intValue,
      @Nullable Long longValue,
      @Nullable List<String> stringSet) {
    this.prefType = prefType;
    if (keyName == null) {
      throw new NullPointerException("Null keyName");
    }
    this.keyName = keyName;
    this.boolValue = boolValue;
    this.stringValue = stringValue;
    this.floatValue = floatValue;
    this.intValue = intValue;
    this.longValue = longValue;
    this.stringSet = stringSet;
  }

  @Override
  public int prefType() {
    return prefType;
  }

  @Override
  public String keyName() {
    return keyName;
  }

  @Nullable
  @Override
  public Boolean boolValue() {
    return boolValue;
  }

  @Nullable
  @Override
  public String stringValue() {
    return stringValue;
  }

  @Nullable
  @Override
  public Float floatValue() {
    return floatValue;
  }

  @Nullable
  @Override
  public Integer intValue() {
    return intValue;
  }

  @Nullable
  @Override
  public Long longValue() {
    return longValue;
  }

  @Nullable
  @Override
  public List<String> stringSet() {
    return stringSet;
  }

  @Override
  public String toString() {
    return "Preference{"
        + "prefType=" + prefType + ", "
        + "keyName=" + keyName + ", "
        + "boolValue=" + boolValue + ", "
        + "stringValue=" + stringValue + ", "
        + "floatValue=" + floatValue + ", "
        + "intValue=" + intValue + ", "
        + "longValue=" + longValue + ", "
        + "stringSet=" + stringSet
        + "}";
  }

  /**
   * Matches any Preference, not only this class, reading the other side through its accessors.
   * Each nullable field matches only when both sides are null or equals holds. Float.equals is
   * used for floats, so NaN equals NaN while 0f and -0f differ.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Preference) {
      Preference that = (Preference) o;
      return (this.prefType == that.prefType())
           && (this.keyName.equals(that.keyName()))
           && ((this.boolValue == null) ? (that.boolValue() == null) : this.boolValue.equals(that.boolValue()))
           && ((this.stringValue == null) ? (that.stringValue() == null) : this.stringValue.equals(that.stringValue()))
           && ((this.floatValue == null) ? (that.floatValue() == null) : this.floatValue.equals(that.floatValue()))
           && ((this.intValue == null) ? (that.intValue() == null) : this.intValue.equals(that.intValue()))
           && ((this.longValue == null) ? (that.longValue() == null) : this.longValue.equals(that.longValue()))
           && ((this.stringSet == null) ? (that.stringSet() == null) : this.stringSet.equals(that.stringSet()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in the same order as equals: multiply by 1000003, then xor in the next
    // field's hash, with null counting as 0. For example, prefType 1 turns the first 1 * 1000003
    // into 1000003 ^ 1 = 1000002. Int overflow wraps around, and equal objects still get equal
    // hashes.
    int h = 1;
    h *= 1000003;
    h ^= this.prefType;
    h *= 1000003;
    h ^= this.keyName.hashCode();
    h *= 1000003;
    h ^= (this.boolValue == null) ? 0 : this.boolValue.hashCode();
    h *= 1000003;
    h ^= (this.stringValue == null) ? 0 : this.stringValue.hashCode();
    h *= 1000003;
    h ^= (this.floatValue == null) ? 0 : this.floatValue.hashCode();
    h *= 1000003;
    h ^= (this.intValue == null) ? 0 : this.intValue.hashCode();
    h *= 1000003;
    h ^= (this.longValue == null) ? 0 : this.longValue.hashCode();
    h *= 1000003;
    h ^= (this.stringSet == null) ? 0 : this.stringSet.hashCode();
    return h;
  }

  /**
   * Mutable collector of fields. prefType is boxed so that build can tell an unset type from type
   * 0.
   */
  static final class Builder extends Preference.Builder {
    private Integer prefType;
    private String keyName;
    private Boolean boolValue;
    private String stringValue;
    private Float floatValue;
    private Integer intValue;
    private Long longValue;
    private List<String> stringSet;
    /**
     * Starts with every field null. Preference.builder uses this constructor and pre-fills the
     * value fields, but not prefType or keyName.
     */
    Builder() {
    }
    /**
     * Copies each field from source, including its stringSet list reference. Later setter calls on
     * the builder leave source unchanged, but the list object stays shared.
     */
    Builder(Preference source) {
      this.prefType = source.prefType();
      this.keyName = source.keyName();
      this.boolValue = source.boolValue();
      this.stringValue = source.stringValue();
      this.floatValue = source.floatValue();
      this.intValue = source.intValue();
      this.longValue = source.longValue();
      this.stringSet = source.stringSet();
    }
    @Override
    public Preference.Builder prefType(int prefType) {
      this.prefType = prefType;
      return this;
    }
    @Override
    public Preference.Builder keyName(String keyName) {
      this.keyName = keyName;
      return this;
    }
    @Override
    public Preference.Builder boolValue(@Nullable Boolean boolValue) {
      this.boolValue = boolValue;
      return this;
    }
    @Override
    public Preference.Builder stringValue(@Nullable String stringValue) {
      this.stringValue = stringValue;
      return this;
    }
    @Override
    public Preference.Builder floatValue(@Nullable Float floatValue) {
      this.floatValue = floatValue;
      return this;
    }
    @Override
    public Preference.Builder intValue(@Nullable Integer intValue) {
      this.intValue = intValue;
      return this;
    }
    @Override
    public Preference.Builder longValue(@Nullable Long longValue) {
      this.longValue = longValue;
      return this;
    }
    @Override
    public Preference.Builder stringSet(@Nullable List<String> stringSet) {
      this.stringSet = stringSet;
      return this;
    }
    /**
     * Reports every missing required field in one exception; with neither set, the message is
     * "Missing required properties: prefType keyName". Value fields are not checked because null
     * is allowed for them.
     */
    @Override
    public Preference build() {
      String missing = "";
      if (this.prefType == null) {
        missing += " prefType";
      }
      if (this.keyName == null) {
        missing += " keyName";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // prefType is unboxed here; the check above guarantees it is non-null.
      return new AutoValue_Preference(
          this.prefType,
          this.keyName,
          this.boolValue,
          this.stringValue,
          this.floatValue,
          this.intValue,
          this.longValue,
          this.stringSet);
    }
  }

}
