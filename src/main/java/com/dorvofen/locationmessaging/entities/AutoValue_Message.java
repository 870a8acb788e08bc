/*
 * Implements Parcelable for Message by writing every property to a Parcel in a fixed order and
 * reading it back in that same order through CREATOR. Each nullable String and the metadata list
 * is preceded by an int flag, 0 meaning a value follows and 1 meaning null with nothing after it,
 * and the two booleans travel as 1 or 0 ints. Reordering either side alone would shift every later
 * read onto the wrong field.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcel;

import java.util.List;

final class AutoValue_Message extends $AutoValue_Message {
    AutoValue_Message(
      long campaignId,
      String campaignType,
      String notificationTitle,
      String notificationMessage,
      String promotionTitle,
      String promotionMessage,
      boolean hasExtras,
      boolean isRead,
      List<MessageMetadata> metadata) {
        super(campaignId, campaignType, notificationTitle, notificationMessage, promotionTitle, promotionMessage, hasExtras, isRead, metadata);
    }

    public static final Creator<AutoValue_Message> CREATOR = new Creator<AutoValue_Message>() {
        @Override
        public AutoValue_Message createFromParcel(Parcel in) {
            // The metadata elements are Parcelable objects, so readArrayList needs a class loader
            // that can find their class; this class's own loader is used.
            ClassLoader cl = AutoValue_Message.class.getClassLoader();

            // Arguments are read exactly in writeToParcel's order; for example a null campaignType
            // was written as flag 1, so readInt() != 0 yields null and no string is consumed.
            return new AutoValue_Message(
              in.readLong(),
              (in.readInt() == 0 ? in.readString() : null),
              (in.readInt() == 0 ? in.readString() : null),
              (in.readInt() == 0 ? in.readString() : null),
              (in.readInt() == 0 ? in.readString() : null),
              (in.readInt() == 0 ? in.readString() : null),
              (in.readInt() == 1),
              (in.readInt() == 1),
              (in.readInt() == 0 ? in.readArrayList(cl) : null));
        }

        @Override
        public AutoValue_Message[] newArray(int size) {
            return new AutoValue_Message[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // campaignId is a primitive and can't be null, so it is written without a flag.
        dest.writeLong(campaignId());
        if (campaignType() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(campaignType());
        }
        if (notificationTitle() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(notificationTitle());
        }
        if (notificationMessage() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(notificationMessage());
        }
        if (promotionTitle() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(promotionTitle());
        }
        if (promotionMessage() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(promotionMessage());
        }
        dest.writeInt(hasExtras() ? 1 : 0);
        dest.writeInt(isRead() ? 1 : 0);
        if (metadata() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            // writeList stores each element with its type, which is why the reader needs a class
            // loader.
            dest.writeList(metadata());
        }
    }
}
