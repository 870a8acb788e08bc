/*
 * Holds one geographic zone as a value object whose fields are final and whose id and name must be
 * non-null. equals and hashCode cover every property, so two zones match only when all eleven
 * agree, and a null optional value matches only null. The nested Builder keeps properties in boxed
 * fields so it can tell set from unset. Its build() checks the seven required properties before
 * creating the concrete AutoValue_Geozone subclass. A Builder seeded from an existing zone starts
 * with all of that zone's values, so a caller can change a few and build a new zone.
 */
package com.dorvofen.locationmessaging.entities;

import android.support.annotation.Nullable;

import java.util.List;

@SuppressWarnings("all")
abstract class $AutoValue_Geozone extends Geozone {

  /**
   * Boxed, but the constructor rejects null, so equals and hashCode call id.equals and id.hashCode
   * without a null check.
   */
  private final Long id;
  private final String name;
  private final double latitude;
  private final double longitude;
  private final float radius;
  private final String type;
  private final String locationCode;
  private final boolean isMonitored;
  private final boolean isInside;
  private final List<EventType> validEventTypes;
  private final List<String> tags;

  $AutoValue_Geozone(
      Long id,
      String name,
      double latitude,
      double longitude,
      float radius,
      @Nullable String type,
      @Nullable String locationCode,
      boolean isMonitored,
      boolean isInside,
      @Nullable List<EventType> validEventTypes,
      @Nullable List<String> tags) {
    // Only id and name are checked for null here. The optional strings and lists may be null, and
    // the primitives cannot be.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.latitude = latitude;
    this.longitude = longitude;
    this.radius = radius;
    this.type = type;
    this.locationCode = locationCode;
    this.isMonitored = isMonitored;
    this.isInside = isInside;
    // The list references are stored as passed, and the accessors return those same references.
    this.validEventTypes = validEventTypes;
    this.tags = tags;
  }

  @Override
  public Long id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public double latitude() {
    return latitude;
  }

  @Override
  public double longitude() {
    return longitude;
  }

  @Override
  public float radius() {
    return radius;
  }

  @Nullable
  @Override
  public String type() {
    return type;
  }

  @Nullable
  @Override
  public String locationCode() {
    return locationCode;
  }

  @Override
  public boolean isMonitored() {
    return isMonitored;
  }

  @Override
  public boolean isInside() {
    return isInside;
  }

  @Nullable
  @Override
  public List<EventType> validEventTypes() {
    return validEventTypes;
  }

  @Nullable
  @Override
  public List<String> tags() {
    return tags;
  }

  @Override
  public String toString() {
    return "Geozone{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "latitude=" + latitude + ", "
        + "longitude=" + longitude + ", "
        + "radius=" + radius + ", "
        + "type=" + type + ", "
        + "locationCode=" + locationCode + ", "
        + "isMonitored=" + isMonitored + ", "
        + "isInside=" + isInside + ", "
        + "validEventTypes=" + validEventTypes + ", "
        + "tags=" + tags
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Geozone is accepted, not just this class, and its values are read through accessors.
    // Another Geozone implementation holding the same values therefore compares equal.
    if (o instanceof Geozone) {
      Geozone that = (Geozone) o;
      return (this.id.equals(that.id()))
           && (this.name.equals(that.name()))
           && (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(that.latitude()))
           && (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(that.longitude()))
           && (Float.floatToIntBits(this.radius) == Float.floatToIntBits(that.radius()))
           && ((this.type == null) ? (that.type() == null) : this.type.equals(that.type()))
           && ((this.locationCode == null) ? (that.locationCode() == null) : this.locationCode.equals(that.locationCode()))
           && (this.isMonitored == that.isMonitored())
           && (this.isInside == that.isInside())
           && ((this.validEventTypes == null) ? (that.validEventTypes() == null) : this.validEventTypes.equals(that.validEventTypes()))
           && ((this.tags == null) ? (that.tags() == null) : this.tags.equals(that.tags()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each property in declaration order, multiplies by 1000003 and then XORs
    // in that property's hash, so the same value in different fields gives different results.
    // Booleans contribute 1231 or 1237, the values Boolean.hashCode uses, and null optionals
    // contribute 0.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    // The long bit pattern is folded by XORing its high 32 bits into the low ones. The compound ^=
    // then narrows the long result to int by keeping the low 32 bits.
    h ^= (Double.doubleToLongBits(this.latitude) >>> 32) ^ Double.doubleToLongBits(this.latitude);
    h *= 1000003;
    h ^= (Double.doubleToLongBits(this.longitude) >>> 32) ^ Double.doubleToLongBits(this.longitude);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.radius);
    h *= 1000003;
    h ^= (type == null) ? 0 : this.type.hashCode();
    h *= 1000003;
    h ^= (locationCode == null) ? 0 : this.locationCode.hashCode();
    h *= 1000003;
    h ^= this.isMonitored ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isInside ? 1231 : 1237;
    h *= 1000003;
    h ^= (validEventTypes == null) ? 0 : this.validEventTypes.hashCode();
    h *= 1000003;
    h ^= (tags == null) ? 0 : this.tags.hashCode();
    return h;
  }

  static final class Builder extends Geozone.Builder {
    private Long id;
    private String name;
    /**
     * Boxed so that null can mean not yet set. The primitive setters autobox, and build() reports
     * any required value that is still null.
     */
    private Double latitude;
    private Double longitude;
    private Float radius;
    private String type;
    private String locationCode;
    private Boolean isMonitored;
    private Boolean isInside;
    private List<EventType> validEventTypes;
    private List<String> tags;
    Builder() {
    }
    /**
     * Copies every value from source through its accessors, so build() succeeds right away. The
     * lists are the same references that source holds.
     */
    Builder(Geozone source) {
      this.id = source.id();
      this.name = source.name();
      this.latitude = source.latitude();
      this.longitude = source.longitude();
      this.radius = source.radius();
      this.type = source.type();
      this.locationCode = source.locationCode();
      this.isMonitored = source.isMonitored();
      this.isInside = source.isInside();
      this.validEventTypes = source.validEventTypes();
      this.tags = source.tags();
    }
    @Override
    public Geozone.Builder id(Long id) {
      this.id = id;
      return this;
    }
    @Override
    public Geozone.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public Geozone.Builder latitude(double latitude) {
      this.latitude = latitude;
      return this;
    }
    @Override
    public Geozone.Builder longitude(double longitude) {
      this.longitude = longitude;
      return this;
    }
    @Override
    public Geozone.Builder radius(float radius) {
      this.radius = radius;
      return this;
    }
    @Override
    public Geozone.Builder type(@Nullable String type) {
      this.type = type;
      return this;
    }
    @Override
    public Geozone.Builder locationCode(@Nullable String locationCode) {
      this.locationCode = locationCode;
      return this;
    }
    @Override
    public Geozone.Builder isMonitored(boolean isMonitored) {
      this.isMonitored = isMonitored;
      return this;
    }
    @Override
    public Geozone.Builder isInside(boolean isInside) {
      this.isInside = isInside;
      return this;
    }
    @Override
    public Geozone.Builder validEventTypes(@Nullable List<EventType> validEventTypes) {
      this.validEventTypes = validEventTypes;
      return this;
    }
    @Override
    public Geozone.Builder tags(@Nullable List<String> tags) {
      this.tags = tags;
      return this;
    }
    @Override
    public Geozone build() {
      // All missing required names are gathered before failing, each with a leading space. A
      // builder with only id and name set throws Missing required properties: latitude longitude
      // radius isMonitored isInside.
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.latitude == null) {
        missing += " latitude";
      }
      if (this.longitude == null) {
        missing += " longitude";
      }
      if (this.radius == null) {
        missing += " radius";
      }
      if (this.isMonitored == null) {
        missing += " isMonitored";
      }
      if (this.isInside == null) {
        missing += " isInside";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing latitude, longitude, radius, isMonitored and isInside here cannot meet null,
      // because each was checked above. type, locationCode and the lists pass through as they are,
      // null included.
      return new AutoValue_Geozone(
          this.id,
          this.name,
          this.latitude,
          this.longitude,
          this.radius,
          this.type,
          this.locationCode,
          this.isMonitored,
          this.isInside,
          this.validEventTypes,
          this.tags);
    }
  }

}
