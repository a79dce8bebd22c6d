package crc.carsapp.modules.rwis.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a raw enumeration value to the text shown for it.
 */
public class RwisEnumeration implements Parcelable {
    private static final String RWIS_ENUMERATION_VALUE_KEY = "value";
    private static final String RWIS_ENUMERATION_DISPLAY_KEY = "display";  // It is the display value

    @NotNull private String m_value = "";
    @NotNull private String m_display = "";

    public RwisEnumeration(){

    }

    //region Getters/Setters
    /**
     * Gets the value of RwisEnumeration
     * @return the value of m_value
     */
    public @NotNull String getValue(){
        return m_value;
    }

    /**
     * Sets the value of RwisEnumeration
     * @param value value of RwisEnumeration
     */
    public void setValue( @NotNull String value ){
        m_value = value;
    }

    /**
     * Gets the display value of the RwisEnumeration
     * @return the display value of RwisEnumeration
     */
    public @NotNull String getDisplay(){
        return m_display;
    }

    /**
     * Sets the display value of RwisEnumeration
     * @param display the display value of RwisEnumeration
     */
    public void setDisplay( @NotNull String display ){
        m_display = display;
    }
    //endregion

    //region Parcelable Implementation
    private RwisEnumeration(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(EssNtcipValue.class.getClassLoader());
        // Both strings read as empty when missing or null, so the NotNull fields stay non-null
        // after unparcelling.
        m_value = bundle.getString(RWIS_ENUMERATION_VALUE_KEY, "");
        m_display = bundle.getString(RWIS_ENUMERATION_DISPLAY_KEY, "");
    }

    public static final Creator<RwisEnumeration> CREATOR = new Creator<RwisEnumeration>() {
        @Override
        public RwisEnumeration createFromParcel(@NotNull Parcel in) {
            return new RwisEnumeration(in);
        }

        @Override
        public RwisEnumeration[] newArray(int size) {
            return new RwisEnumeration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Keys must match those read in the Parcel constructor. Both values are always written.
        Bundle bundle = new Bundle(2);
        bundle.putString(RWIS_ENUMERATION_VALUE_KEY, m_value);
        bundle.putString(RWIS_ENUMERATION_DISPLAY_KEY, m_display);
        dest.writeBundle(bundle);
    }
    //endregion
}
