/*
 * Immutable value holder for a campaign: id, name, type, cooldown, start and end times, and an
 * optional last-displayed time. Every field except lastDisplayedTime must be non-null, and the
 * constructor throws NullPointerException otherwise. The nested Builder reports all unset required
 * fields at once through IllegalStateException before calling that constructor. equals, hashCode
 * and toString cover all seven fields, treating a null lastDisplayedTime as equal only to another
 * null.
 */
package com.dorvofen.locationmessaging.entities;

import android.support.annotation.Nullable;

import java.util.Date;

abstract class $AutoValue_Campaign extends Campaign {

  private final long id;

  private final String name;

  private final Campaign.Type type;

  private final long cooldown;

  /**
   * The Date objects are stored as passed and returned as is by the accessors, so mutating one
   * from outside changes this campaign's equality and hash.
   */
  private final Date startTime;

  private final Date endTime;

  private final Date lastDisplayedTime;

  $AutoValue_Campaign(
      long id,
      String name,
      Campaign.Type type,
      long cooldown,
      Date startTime,
      Date endTime,
      @Nullable Date lastDisplayedTime) {
    this.id = id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.cooldown = cooldown;
    if (startTime == null) {
      throw new NullPointerException("Null startTime");
    }
    this.startTime = startTime;
    if (endTime == null) {
      throw new NullPointerException("Null endTime");
    }
    this.endTime = endTime;
    // Only lastDisplayedTime skips the null check, matching its @Nullable parameter.
    this.lastDisplayedTime = lastDisplayedTime;
  }

  @Override
  public long id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Campaign.Type type() {
    return type;
  }

  @Override
  public long cooldown() {
    return cooldown;
  }

  @Override
  public Date startTime() {
    return startTime;
  }

  @Override
  public Date endTime() {
    return endTime;
  }

  @Override
  @Nullable
  public Date lastDisplayedTime() {
    return lastDisplayedTime;
  }

  @Override
  public String toString() {
    return "Campaign{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "type=" + type + ", "
        + "cooldown=" + cooldown + ", "
        + "startTime=" + startTime + ", "
        + "endTime=" + endTime + ", "
        + "lastDisplayedTime=" + lastDisplayedTime
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Campaign) {
      Campaign that = (Campaign) o;
      // Two null lastDisplayedTime values count as equal, while null against a non-null value does
      // not.
      return (this.id == that.id())
           && (this.name.equals(that.name()))
           && (this.type.equals(that.type()))
           && (this.cooldown == that.cooldown())
           && (this.startTime.equals(that.startTime()))
           && (this.endTime.equals(that.endTime()))
           && (this.lastDisplayedTime == null ? that.lastDisplayedTime() == null : this.lastDisplayedTime.equals(that.lastDisplayedTime()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Folds the long into the int hash by XORing its upper 32 bits into the lower ones, and the
    // compound ^= narrows the result back to int; for example, id 5 gives 0 ^ 5 = 5, and id 2^32
    // gives 1 ^ 2^32, whose low 32 bits are 1.
    h ^= (this.id >>> 32) ^ this.id;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= (this.cooldown >>> 32) ^ this.cooldown;
    h *= 1000003;
    h ^= this.startTime.hashCode();
    h *= 1000003;
    h ^= this.endTime.hashCode();
    h *= 1000003;
    // A null lastDisplayedTime contributes 0, which keeps the hash consistent with the null
    // handling in equals.
    h ^= (this.lastDisplayedTime == null) ? 0 : this.lastDisplayedTime.hashCode();
    return h;
  }

  static final class Builder extends Campaign.Builder {
    /**
     * Boxed Long fields let build tell an id or cooldown that was never set (null) from one set to
     * 0.
     */
    private Long id;
    private String name;
    private Campaign.Type type;
    private Long cooldown;
    private Date startTime;
    private Date endTime;
    private Date lastDisplayedTime;
    Builder() {
    }
    /**
     * Copies every field from an existing campaign, including a null lastDisplayedTime.
     */
    Builder(Campaign source) {
      this.id = source.id();
      this.name = source.name();
      this.type = source.type();
      this.cooldown = source.cooldown();
      this.startTime = source.startTime();
      this.endTime = source.endTime();
      this.lastDisplayedTime = source.lastDisplayedTime();
    }
    @Override
    public Campaign.Builder id(long id) {
      this.id = id;
      return this;
    }
    @Override
    public Campaign.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public Campaign.Builder type(Campaign.Type type) {
      this.type = type;
      return this;
    }
    @Override
    public Campaign.Builder cooldown(long cooldown) {
      this.cooldown = cooldown;
      return this;
    }
    @Override
    public Campaign.Builder startTime(Date startTime) {
      this.startTime = startTime;
      return this;
    }
    @Override
    public Campaign.Builder endTime(Date endTime) {
      this.endTime = endTime;
      return this;
    }
    @Override
    public Campaign.Builder lastDisplayedTime(@Nullable Date lastDisplayedTime) {
      this.lastDisplayedTime = lastDisplayedTime;
      return this;
    }
    @Override
    public Campaign build() {
      // lastDisplayedTime is left out of these checks because it may stay null; for example, with
      // id and cooldown never set the message reads "Missing required properties: id cooldown".
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (this.cooldown == null) {
        missing += " cooldown";
      }
      if (this.startTime == null) {
        missing += " startTime";
      }
      if (this.endTime == null) {
        missing += " endTime";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The Long fields are unboxed into the constructor's long parameters; the checks above
      // ensure they are non-null at this point.
      return new AutoValue_Campaign(
          this.id,
          this.name,
          this.type,
          this.cooldown,
          this.startTime,
          this.endTime,
          this.lastDisplayedTime);
    }
  }

}
