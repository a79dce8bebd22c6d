/*
 * Wraps a single TGIntRange, kept under the zoomLevelRange key, and carries it across Android
 * parcels. writeToParcel nests the range inside a Bundle as a Parcelable. The private Parcel
 * constructor, used by CREATOR, pulls it out again.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * "Model class used to parse display-conditions object"
 */
public class TGDisplayConditions implements Parcelable {
  //region Member Variables
  @NotNull private TGIntRange m_zoomLevelRange;
  //endregion

  //region Keys
  private static final String DISPLAY_CONDITIONS_ZOOM_LEVEL_KEY = "zoomLevelRange";
  //endregion

  //region Constructor
  public TGDisplayConditions() {}
//endregion

  //region Accessor Methods
  @NotNull
  public TGIntRange getZoomLevelRange() {
    return m_zoomLevelRange;
  }

  public void setZoomLevelRange(@NotNull TGIntRange zoomLevelRange) {
    m_zoomLevelRange = zoomLevelRange;
  }
  //endregion

  //region Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NotNull Parcel dest, int flags) {
    Bundle dataBundle = new Bundle(1);
    // The range is written through its own Parcelable code, nested inside this Bundle.
    dataBundle.putParcelable(DISPLAY_CONDITIONS_ZOOM_LEVEL_KEY, m_zoomLevelRange);
    dest.writeBundle(dataBundle);
  }

  private TGDisplayConditions(@NotNull Parcel p) {
    // Reading with this class's class loader gives the Bundle a loader from which it can
    // instantiate the nested TGIntRange when it is fetched on the next line.
    Bundle dataBundle = p.readBundle(TGDisplayConditions.class.getClassLoader());
    m_zoomLevelRange = dataBundle.getParcelable(DISPLAY_CONDITIONS_ZOOM_LEVEL_KEY);
  }

  public static final Parcelable.Creator<TGDisplayConditions> CREATOR = new Parcelable.Creator<TGDisplayConditions>() {
    public TGDisplayConditions createFromParcel(@NotNull Parcel in) {
      return new TGDisplayConditions(in);
    }

    public TGDisplayConditions[] newArray(int size) {
      return new TGDisplayConditions[size];
    }
  };
  //endregion
}
