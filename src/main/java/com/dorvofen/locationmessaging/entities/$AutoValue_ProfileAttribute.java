/*
 * Pairs an optional device id with a required map of string attributes as a value object. The
 * constructor and build() both reject a null map. equals and hashCode combine both properties, and
 * a null device id equals only another null.
 */
package com.dorvofen.locationmessaging.entities;

import android.support.annotation.Nullable;

import java.util.Map;

@SuppressWarnings("all")
abstract class $AutoValue_ProfileAttribute extends ProfileAttribute {

  private final String deviceId;
  private final Map<String, String> profileAttributes;

  $AutoValue_ProfileAttribute(
      @Nullable String deviceId,
      Map<String, String> profileAttributes) {
    this.deviceId = deviceId;
    // The map is required, but an empty map is accepted and stored as given.
    if (profileAttributes == null) {
      throw new NullPointerException("Null profileAttributes");
    }
    this.profileAttributes = profileAttributes;
  }

  @Nullable
  @Override
  public String deviceId() {
    return deviceId;
  }

  @Override
  public Map<String, String> profileAttributes() {
    return profileAttributes;
  }

  @Override
  public String toString() {
    return "ProfileAttribute{"
        + "deviceId=" + deviceId + ", "
        + "profileAttributes=" + profileAttributes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ProfileAttribute) {
      ProfileAttribute that = (ProfileAttribute) o;
      // Map.equals compares entries, so two attributes with the same device id and the same
      // key-value pairs are equal whatever map implementation each holds.
      return ((this.deviceId == null) ? (that.deviceId() == null) : this.deviceId.equals(that.deviceId()))
           && (this.profileAttributes.equals(that.profileAttributes()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (deviceId == null) ? 0 : this.deviceId.hashCode();
    h *= 1000003;
    // Map.hashCode is derived from the entries, which keeps this hash consistent with the
    // entry-based equals above.
    h ^= this.profileAttributes.hashCode();
    return h;
  }

  static final class Builder extends ProfileAttribute.Builder {
    private String deviceId;
    private Map<String, String> profileAttributes;
    Builder() {
    }
    /**
     * Starts from the source's device id and its same map reference, so build() succeeds without
     * further calls.
     */
    Builder(ProfileAttribute source) {
      this.deviceId = source.deviceId();
      this.profileAttributes = source.profileAttributes();
    }
    @Override
    public ProfileAttribute.Builder deviceId(@Nullable String deviceId) {
      this.deviceId = deviceId;
      return this;
    }
    @Override
    public ProfileAttribute.Builder profileAttributes(Map<String, String> profileAttributes) {
      this.profileAttributes = profileAttributes;
      return this;
    }
    @Override
    public ProfileAttribute build() {
      // Only profileAttributes is required. A builder with nothing set throws Missing required
      // properties: profileAttributes, while an unset deviceId stays null.
      String missing = "";
      if (this.profileAttributes == null) {
        missing += " profileAttributes";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ProfileAttribute(
          this.deviceId,
          this.profileAttributes);
    }
  }

}
