/*
 * Pairs two long values, a time and a UTC offset, which default to 0 and are set and read
 * directly. Parceling stores both in a Bundle under the time and utcOffset keys. The private
 * Parcel constructor reached through CREATOR reads them back by the same keys.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class TGDateWithUTCOffset implements Parcelable {
  //region Member Variables
  private long m_time;
  private long m_utcOffset;
  //endregion

  //region Keys
  private static final String TIME_KEY = "time";
  private static final String UTC_OFFSET_KEY = "utcOffset";
  //endregion

  //region Constructor
  public TGDateWithUTCOffset() {}
  //endregion

  //region Accessor Methods
  public long getTime() {
    return m_time;
  }

  public void setTime(long time) {
    m_time = time;
  }


  public long getUtcOffset() {
    return m_utcOffset;
  }

  public void setUtcOffset(long utcOffset) {
    m_utcOffset = utcOffset;
  }
  //endregion

  //region Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NotNull Parcel dest, int flags) {
    // Capacity hint of 2, matching the two longs put below.
    Bundle dataBundle = new Bundle(2);
    dataBundle.putLong(TIME_KEY, m_time);
    dataBundle.putLong(UTC_OFFSET_KEY, m_utcOffset);
    dest.writeBundle(dataBundle);
  }

  private TGDateWithUTCOffset(@NotNull Parcel p) {
    Bundle dataBundle = p.readBundle(TGDateWithUTCOffset.class.getClassLoader());
    // getLong returns 0 for a missing key, the same value a new instance starts with. An entry
    // absent from the Bundle therefore leaves the field at its default.
    m_time = dataBundle.getLong(TIME_KEY);
    m_utcOffset = dataBundle.getLong(UTC_OFFSET_KEY);
  }

  public static final Parcelable.Creator<TGDateWithUTCOffset> CREATOR = new Parcelable.Creator<TGDateWithUTCOffset>() {
    public TGDateWithUTCOffset createFromParcel(@NotNull Parcel in) {
      return new TGDateWithUTCOffset(in);
    }

    public TGDateWithUTCOffset[] newArray(int size) {
      return new TGDateWithUTCOffset[size];
    }
  };
  //endregion
}
