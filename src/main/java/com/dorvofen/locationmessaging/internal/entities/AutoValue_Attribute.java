/*
 * Immutable name/value pair whose equals, hashCode and toString are based on its two fields. In
 * this file the private constructor is called only from the nested Builder. The Builder's setters
 * reject null at once, and build fails with IllegalStateException, naming whichever of name and
 * value was never set.
 */
package com.dorvofen.locationmessaging.internal.entities;

final class AutoValue_Attribute extends Attribute {

  private final String name;

  private final String value;

  private AutoValue_Attribute(
      String name,
      String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "Attribute{"
        + "name=" + name + ", "
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Attribute) {
      Attribute that = (Attribute) o;
      // Neither field can be null here, because the setters refuse null and build requires both,
      // so no null checks are needed.
      return (this.name.equals(that.name()))
           && (this.value.equals(that.value()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.value.hashCode();
    return h;
  }

  static final class Builder extends Attribute.Builder {
    private String name;
    private String value;
    Builder() {
    }
    @Override
    public Attribute.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public Attribute.Builder value(String value) {
      if (value == null) {
        throw new NullPointerException("Null value");
      }
      this.value = value;
      return this;
    }
    @Override
    public Attribute build() {
      // The setters already refuse null, so a null field here means that setter was never called.
      String missing = "";
      if (this.name == null) {
        missing += " name";
      }
      if (this.value == null) {
        missing += " value";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Attribute(
          this.name,
          this.value);
    }
  }

}
