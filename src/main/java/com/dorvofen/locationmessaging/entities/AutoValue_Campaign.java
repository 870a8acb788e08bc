/*
 * Lets a campaign pass through an Android Parcel. writeToParcel writes the id, name, type,
 * cooldown, start and end times, then an optional last-displayed time. CREATOR reads them back in
 * that order, relying on Java's left-to-right argument evaluation.
 */
package com.dorvofen.locationmessaging.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

final class AutoValue_Campaign extends $AutoValue_Campaign {

  AutoValue_Campaign(
      final long id,
      final String name,
      final Campaign.Type type,
      final long cooldown,
      final Date startTime,
      final Date endTime,
      final Date lastDisplayedTime
  ) {
    super(id, name, type, cooldown, startTime, endTime, lastDisplayedTime);
  }

  public static final Parcelable.Creator<AutoValue_Campaign> CREATOR =
      new Parcelable.Creator<AutoValue_Campaign>() {
    @Override
    public AutoValue_Campaign createFromParcel(Parcel in) {
      // Any change to the field order here must be matched in writeToParcel, or every later read
      // picks up the wrong bytes.
      return new AutoValue_Campaign(
          in.readLong(),
          in.readString(),
          (Campaign.Type) in.readSerializable(),
          in.readLong(),
          (Date) in.readSerializable(),
          (Date) in.readSerializable(),
          (in.readInt() == 0) ? (Date) in.readSerializable() : null
      );
    }

    @Override
    public AutoValue_Campaign[] newArray(int size) {
      return new AutoValue_Campaign[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id());
    dest.writeString(name());
    // The Campaign.Type and the Dates are written as Serializable, so readSerializable returns
    // them as Object and they must be cast back.
    dest.writeSerializable(type());
    dest.writeLong(cooldown());
    dest.writeSerializable(startTime());
    dest.writeSerializable(endTime());
    if (lastDisplayedTime() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(lastDisplayedTime());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
