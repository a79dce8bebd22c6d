/*
 * Holds three text values for an agency: a name, a link and an icon link. All three start as empty
 * strings and are read and replaced through plain getters and setters. For Android parcels,
 * writeToParcel packs the three into one Bundle under fixed keys. The private Parcel constructor,
 * reached through CREATOR, unpacks them with the same keys, so the keys and both methods must
 * change together.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class TGAgencyAttribution implements Parcelable {
  //region Member Variables
  @NotNull private String m_agencyName;
  @NotNull private String m_agencyURL;
  @NotNull private String m_agencyIconURL;
  //endregion

  //region Keys
  private static final String AGENCY_NAME_KEY = "agencyName";
  private static final String AGENCY_URL_KEY = "agencyURL";
  private static final String AGENCY_ICON_URL_KEY = "agencyIconURL";
  //endregion

  //region Constructor
  public TGAgencyAttribution() {
    m_agencyName = "";
    m_agencyURL = "";
    m_agencyIconURL = "";
  }
  //endregion

  //region Accessor Methods
  @NotNull
  public String getAgencyName() {
    return m_agencyName;
  }

  public void setAgencyName(String agencyName) {
    m_agencyName = agencyName;
  }


  @NotNull
  public String getAgencyURL() {
    return m_agencyURL;
  }

  public void setAgencyURL(String agencyURL) {
    m_agencyURL = agencyURL;
  }


  @NotNull
  public String getAgencyIconURL() {
    return m_agencyIconURL;
  }

  public void setAgencyIconURL(String agencyIconURL) {
    m_agencyIconURL = agencyIconURL;
  }
  //endregion

  //region Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NotNull Parcel dest, int flags) {
    // Capacity hint of 3, one slot for each string put below.
    Bundle dataBundle = new Bundle(3);
    dataBundle.putString(AGENCY_NAME_KEY, m_agencyName);
    dataBundle.putString(AGENCY_URL_KEY, m_agencyURL);
    dataBundle.putString(AGENCY_ICON_URL_KEY, m_agencyIconURL);
    dest.writeBundle(dataBundle);
  }

  private TGAgencyAttribution(@NotNull Parcel p) {
    Bundle dataBundle = p.readBundle(TGAgencyAttribution.class.getClassLoader());
    // getString with a default gives "" when the key is missing or holds null. So a field set to
    // null through a setter comes back as "" after a parcel round trip.
    m_agencyName = dataBundle.getString(AGENCY_NAME_KEY, "");
    m_agencyURL = dataBundle.getString(AGENCY_URL_KEY, "");
    m_agencyIconURL = dataBundle.getString(AGENCY_ICON_URL_KEY, "");
  }

  /**
   * Android rebuilds instances through this static field. newArray only allocates an array of
   * nulls of the requested size.
   */
  public static final Parcelable.Creator<TGAgencyAttribution> CREATOR = new Parcelable.Creator<TGAgencyAttribution>() {
    public TGAgencyAttribution createFromParcel(@NotNull Parcel in) {
      return new TGAgencyAttribution(in);
    }

    public TGAgencyAttribution[] newArray(int size) {
      return new TGAgencyAttribution[size];
    }
  };
  //endregion
}
