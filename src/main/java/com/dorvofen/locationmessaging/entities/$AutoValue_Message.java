/*
 * Holds a campaign message as a value object with final fields: a campaign id, optional
 * notification and promotion titles and bodies, two flags and an optional metadata list. The
 * constructor accepts null for every reference, so equals and hashCode guard each one. The nested
 * Builder tracks which properties were set using boxed fields, and build() requires only
 * campaignId, hasExtras and isRead before creating the concrete AutoValue_Message subclass. A
 * Builder seeded from an existing message starts with all of its values, ready for a modified
 * rebuild.
 */
package com.dorvofen.locationmessaging.entities;

import android.support.annotation.Nullable;

import java.util.List;

@SuppressWarnings("all")
abstract class $AutoValue_Message extends Message {

  private final long campaignId;
  private final String campaignType;
  private final String notificationTitle;
  private final String notificationMessage;
  private final String promotionTitle;
  private final String promotionMessage;
  private final boolean hasExtras;
  private final boolean isRead;
  private final List<MessageMetadata> metadata;

  /**
   * No null checks are made here: every string and the metadata list may arrive null and are
   * stored as given.
   */
  $AutoValue_Message(
      long campaignId,
      @Nullable String campaignType,
      @Nullable String notificationTitle,
      @Nullable String notificationMessage,
      @Nullable String promotionTitle,
      @Nullable String promotionMessage,
      boolean hasExtras,
      boolean isRead,
      @Nullable List<MessageMetadata> metadata) {
    this.campaignId = campaignId;
    this.campaignType = campaignType;
    this.notificationTitle = notificationTitle;
    this.notificationMessage = notificationMessage;
    this.promotionTitle = promotionTitle;
    this.promotionMessage = promotionMessage;
    this.hasExtras = hasExtras;
    this.isRead = isRead;
    this.metadata = metadata;
  }

  @Override
  public long campaignId() {
    return campaignId;
  }

  @Nullable
  @Override
  public String campaignType() {
    return campaignType;
  }

  @Nullable
  @Override
  public String notificationTitle() {
    return notificationTitle;
  }

  @Nullable
  @Override
  public String notificationMessage() {
    return notificationMessage;
  }

  @Nullable
  @Override
  public String promotionTitle() {
    return promotionTitle;
  }

  @Nullable
  @Override
  public String promotionMessage() {
    return promotionMessage;
  }

  @Override
  public boolean hasExtras() {
    return hasExtras;
  }

  @Override
  public boolean isRead() {
    return isRead;
  }

  @Nullable
  @Override
  public List<MessageMetadata> metadata() {
    return metadata;
  }

  @Override
  public String toString() {
    return "Message{"
        + "campaignId=" + campaignId + ", "
        + "campaignType=" + campaignType + ", "
        + "notificationTitle=" + notificationTitle + ", "
        + "notificationMessage=" + notificationMessage + ", "
        + "promotionTitle=" + promotionTitle + ", "
        + "promotionMessage=" + promotionMessage + ", "
        + "hasExtras=" + hasExtras + ", "
        + "isRead=" + isRead + ", "
        + "metadata=" + metadata
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Message implementation is accepted and read through its accessors, so equality depends
    // only on the nine values and not on the concrete class.
    if (o instanceof Message) {
      Message that = (Message) o;
      // campaignId and the two flags compare with ==. Each nullable reference equals only null
      // when it is null, and otherwise uses equals.
      return (this.campaignId == that.campaignId())
           && ((this.campaignType == null) ? (that.campaignType() == null) : this.campaignType.equals(that.campaignType()))
           && ((this.notificationTitle == null) ? (that.notificationTitle() == null) : this.notificationTitle.equals(that.notificationTitle()))
           && ((this.notificationMessage == null) ? (that.notificationMessage() == null) : this.notificationMessage.equals(that.notificationMessage()))
           && ((this.promotionTitle == null) ? (that.promotionTitle() == null) : this.promotionTitle.equals(that.promotionTitle()))
           && ((this.promotionMessage == null) ? (that.promotionMessage() == null) : this.promotionMessage.equals(that.promotionMessage()))
           && (this.hasExtras == that.hasExtras())
           && (this.isRead == that.isRead())
           && ((this.metadata == null) ? (that.metadata() == null) : this.metadata.equals(that.metadata()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same mixing as Geozone: multiply by 1000003, then XOR in each property in
    // declaration order. Null contributes 0, and true or false contribute 1231 or 1237.
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit id to 32 bits by XORing its high half into its low half before the cast.
    // For example, campaignId 0x100000002 gives 1 ^ 0x100000002 = 0x100000003, which casts to 3.
    h ^= (int) ((campaignId >>> 32) ^ campaignId);
    h *= 1000003;
    h ^= (campaignType == null) ? 0 : this.campaignType.hashCode();
    h *= 1000003;
    h ^= (notificationTitle == null) ? 0 : this.notificationTitle.hashCode();
    h *= 1000003;
    h ^= (notificationMessage == null) ? 0 : this.notificationMessage.hashCode();
    h *= 1000003;
    h ^= (promotionTitle == null) ? 0 : this.promotionTitle.hashCode();
    h *= 1000003;
    h ^= (promotionMessage == null) ? 0 : this.promotionMessage.hashCode();
    h *= 1000003;
    h ^= this.hasExtras ? 1231 : 1237;
    h *= 1000003;
    h ^= this.isRead ? 1231 : 1237;
    h *= 1000003;
    h ^= (metadata == null) ? 0 : this.metadata.hashCode();
    return h;
  }

  static final class Builder extends Message.Builder {
    /**
     * Boxed so that null marks campaignId as never set. A campaign id of 0 counts as set and
     * passes build().
     */
    private Long campaignId;
    private String campaignType;
    private String notificationTitle;
    private String notificationMessage;
    private String promotionTitle;
    private String promotionMessage;
    private Boolean hasExtras;
    private Boolean isRead;
    private List<MessageMetadata> metadata;
    Builder() {
    }
    /**
     * Copies all nine values from source through its accessors, so build() on a fresh copy cannot
     * fail. The metadata list reference is shared with source.
     */
    Builder(Message source) {
      this.campaignId = source.campaignId();
      this.campaignType = source.campaignType();
      this.notificationTitle = source.notificationTitle();
      this.notificationMessage = source.notificationMessage();
      this.promotionTitle = source.promotionTitle();
      this.promotionMessage = source.promotionMessage();
      this.hasExtras = source.hasExtras();
      this.isRead = source.isRead();
      this.metadata = source.metadata();
    }
    @Override
    public Message.Builder campaignId(long campaignId) {
      this.campaignId = campaignId;
      return this;
    }
    @Override
    public Message.Builder campaignType(@Nullable String campaignType) {
      this.campaignType = campaignType;
      return this;
    }
    @Override
    public Message.Builder notificationTitle(@Nullable String notificationTitle) {
      this.notificationTitle = notificationTitle;
      return this;
    }
    @Override
    public Message.Builder notificationMessage(@Nullable String notificationMessage) {
      this.notificationMessage = notificationMessage;
      return this;
    }
    @Override
    public Message.Builder promotionTitle(@Nullable String promotionTitle) {
      this.promotionTitle = promotionTitle;
      return this;
    }
    @Override
    public Message.Builder promotionMessage(@Nullable String promotionMessage) {
      this.promotionMessage = promotionMessage;
      return this;
    }
    @Override
    public Message.Builder hasExtras(boolean hasExtras) {
      this.hasExtras = hasExtras;
      return this;
    }
    @Override
    public Message.Builder isRead(boolean isRead) {
      this.isRead = isRead;
      return this;
    }
    @Override
    public Message.Builder metadata(@Nullable List<MessageMetadata> metadata) {
      this.metadata = metadata;
      return this;
    }
    @Override
    public Message build() {
      String missing = "";
      // Only these three properties are required. A builder given just campaignId throws Missing
      // required properties: hasExtras isRead, while the five strings and metadata may stay null.
      if (this.campaignId == null) {
        missing += " campaignId";
      }
      if (this.hasExtras == null) {
        missing += " hasExtras";
      }
      if (this.isRead == null) {
        missing += " isRead";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The boxed Long and Booleans are unboxed into the constructor's primitives here, and the
      // checks above ensure none of them is null at this point.
      return new AutoValue_Message(
          this.campaignId,
          this.campaignType,
          this.notificationTitle,
          this.notificationMessage,
          this.promotionTitle,
          this.promotionMessage,
          this.hasExtras,
          this.isRead,
          this.metadata);
    }
  }

}
