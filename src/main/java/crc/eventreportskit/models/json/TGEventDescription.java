/*
 * Carries five pieces of text about an event: a header, a brief and a full description, a tooltip
 * and a tell-me text. All five start as empty strings and are exposed through plain getters and
 * setters. writeToParcel copies the five into one Bundle under fixed keys. The private Parcel
 * constructor behind CREATOR reads the same five keys back. Adding a field therefore means
 * touching the constructor, the key list, writeToParcel and the Parcel constructor together.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * "Model class to represent description property."
 */
@SuppressWarnings("unused")
public class TGEventDescription implements Parcelable {
  //region Member Variables
  @NotNull private String m_descriptionHeader;
  @NotNull private String m_descriptionBrief;
  @NotNull private String m_descriptionFull;
  @NotNull private String m_tooltip;
  @NotNull private String m_tellMeText;
  //endregion

  //region Keys
  private static final String DESCRIPTION_HEADER_KEY = "descriptionHeader";
  private static final String DESCRIPTION_BRIEF_KEY = "descriptionBrief";
  private static final String DESCRIPTION_FULL_KEY = "descriptionFull";
  private static final String TOOLTIP_KEY = "tooltip";
  private static final String TELL_ME_TEXT_KEY = "tellMeText";
  //endregion

  //region Constructor
  public TGEventDescription() {
    m_descriptionHeader = "";
    m_descriptionBrief = "";
    m_descriptionFull = "";
    m_tooltip = "";
    m_tellMeText = "";
  }
  //endregion

  //region Accessor Methods
  @NotNull
  public String getDescriptionHeader() {
    return m_descriptionHeader;
  }

  public void setDescriptionHeader(String descriptionHeader) {
    m_descriptionHeader = descriptionHeader;
  }


  @NotNull
  public String getDescriptionBrief() {
    return m_descriptionBrief;
  }

  public void setDescriptionBrief(String descriptionBrief) {
    m_descriptionBrief = descriptionBrief;
  }


  @NotNull
  public String getDescriptionFull() {
    return m_descriptionFull;
  }

  public void setDescriptionFull(String descriptionFull) {
    m_descriptionFull = descriptionFull;
  }


  @NotNull
  public String getTooltip() {
    return m_tooltip;
  }

  public void setTooltip(String tooltip) {
    m_tooltip = tooltip;
  }


  @NotNull
  public String getTellMeText() {
    return m_tellMeText;
  }

  public void setTellMeText(String tellMeText) {
    m_tellMeText = tellMeText;
  }
  //endregion

  //region Parcelable
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NotNull Parcel dest, int flags) {
    // Capacity hint of 5, one slot per string put below.
    Bundle dataBundle = new Bundle(5);
    dataBundle.putString(DESCRIPTION_HEADER_KEY, m_descriptionHeader);
    dataBundle.putString(DESCRIPTION_BRIEF_KEY, m_descriptionBrief);
    dataBundle.putString(DESCRIPTION_FULL_KEY, m_descriptionFull);
    dataBundle.putString(TOOLTIP_KEY, m_tooltip);
    dataBundle.putString(TELL_ME_TEXT_KEY, m_tellMeText);
    dest.writeBundle(dataBundle);
  }

  private TGEventDescription(@NotNull Parcel p) {
    Bundle dataBundle = p.readBundle(TGEventDescription.class.getClassLoader());
    // Each read falls back to "" when its key is missing or holds null. For example, after
    // setTooltip(null) and a parcel round trip, getTooltip returns "".
    m_descriptionHeader = dataBundle.getString(DESCRIPTION_HEADER_KEY, "");
    m_descriptionBrief = dataBundle.getString(DESCRIPTION_BRIEF_KEY, "");
    m_descriptionFull = dataBundle.getString(DESCRIPTION_FULL_KEY, "");
    m_tooltip = dataBundle.getString(TOOLTIP_KEY, "");
    m_tellMeText = dataBundle.getString(TELL_ME_TEXT_KEY, "");
  }

  /**
   * Android finds this static field by the name CREATOR to rebuild instances from a Parcel.
   * createFromParcel defers to the private constructor above.
   */
  public static final Parcelable.Creator<TGEventDescription> CREATOR = new Parcelable.Creator<TGEventDescription>() {
    public TGEventDescription createFromParcel(@NotNull Parcel in) {
      return new TGEventDescription(in);
    }

    public TGEventDescription[] newArray(int size) {
      return new TGEventDescription[size];
    }
  };
  //endregion
}
