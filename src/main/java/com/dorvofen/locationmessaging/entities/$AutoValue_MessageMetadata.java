/*
 * Immutable value for one message metadata entry: an optional id, a campaign id and a non-null key
 * and value. The constructor rejects a null key or value. equals and hashCode cover all four
 * fields, and id is compared null-safely. The nested Builder collects the fields one at a time;
 * build checks that campaignId, key and value were all set before it creates
 * AutoValue_MessageMetadata.
 */
package com.dorvofen.locationmessaging.entities;

import android.support.annotation.Nullable;

abstract class $AutoValue_MessageMetadata extends MessageMetadata {

  /**
   * The only field that may be null; equals and hashCode treat null as a value of its own.
   */
  private final Long id;

  private final long campaignId;

  private final String key;

  private final String value;

  /**
   * Key and value are checked here rather than in the Builder setters, so a null passed to a
   * setter fails only when the object is built.
   */
  $AutoValue_MessageMetadata(
      @Nullable Long id,
      long campaignId,
      String key,
      String value) {
    this.id = id;
    this.campaignId = campaignId;
    if (key == null) {
      throw new NullPointerException("Null key");
    }
    this.key = key;
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
  }

  @Nullable
  @Override
  public Long id() {
    return id;
  }

  @Override
  public long campaignId() {
    return campaignId;
  }

  @Override
  public String key() {
    return key;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "MessageMetadata{"
        + "id=" + id + ", "
        + "campaignId=" + campaignId + ", "
        + "key=" + key + ", "
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MessageMetadata) {
      MessageMetadata that = (MessageMetadata) o;
      // Compares through the other object's accessors, so any MessageMetadata subclass with equal
      // fields counts as equal.
      return ((this.id == null) ? (that.id() == null) : this.id.equals(that.id()))
           && (this.campaignId == that.campaignId())
           && (this.key.equals(that.key()))
           && (this.value.equals(that.value()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (this.id == null) ? 0 : this.id.hashCode();
    h *= 1000003;
    // Folds the 64-bit campaignId into the int hash: the high half is XORed with the whole value,
    // and the compound assignment keeps the low 32 bits. For example, 5 gives 5, because its high
    // half is 0.
    h ^= (this.campaignId >>> 32) ^ this.campaignId;
    h *= 1000003;
    h ^= this.key.hashCode();
    h *= 1000003;
    h ^= this.value.hashCode();
    return h;
  }

  static final class Builder extends MessageMetadata.Builder {
    private Long id;
    /**
     * Boxed, so build can tell an unset campaignId (null) from a campaignId of zero.
     */
    private Long campaignId;
    private String key;
    private String value;
    Builder() {
    }
    Builder(MessageMetadata source) {
      this.id = source.id();
      this.campaignId = source.campaignId();
      this.key = source.key();
      this.value = source.value();
    }
    @Override
    public MessageMetadata.Builder id(@Nullable Long id) {
      this.id = id;
      return this;
    }
    @Override
    public MessageMetadata.Builder campaignId(long campaignId) {
      this.campaignId = campaignId;
      return this;
    }
    @Override
    public MessageMetadata.Builder key(String key) {
      this.key = key;
      return this;
    }
    @Override
    public MessageMetadata.Builder value(String value) {
      this.value = value;
      return this;
    }
    @Override
    public MessageMetadata build() {
      // For example, with only key set, missing ends as " campaignId value" and the message reads
      // "Missing required properties: campaignId value".
      String missing = "";
      if (this.campaignId == null) {
        missing += " campaignId";
      }
      if (this.key == null) {
        missing += " key";
      }
      if (this.value == null) {
        missing += " value";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_MessageMetadata(
          this.id,
          this.campaignId,
          this.key,
          this.value);
    }
  }

}
