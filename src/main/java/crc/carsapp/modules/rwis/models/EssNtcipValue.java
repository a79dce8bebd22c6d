package crc.carsapp.modules.rwis.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A received value made of an NTCIP type, a raw string and a validity flag. EssValue.setNtcipValue
 * copies all three into its own fields.
 */
public class EssNtcipValue implements Parcelable {
    private static final String ESS_VALUE_TYPE_KEY = "valueType";
    private static final String ESS_VALUE_RAW_KEY = "rawValue";
    private static final String ESS_VALUE_VALID_KEY = "validValue";

    @NotNull private String m_valueType = "";
    @Nullable private String m_rawValue;
    private boolean m_valid;

    public EssNtcipValue() { }

    //region Getters/Setters
    /**
     * Gets the value type of EssNtcipValue
     * @return the value type
     */
    public @NotNull String getValueType() {
        return m_valueType;
    }

    /**
     * Sets the value type of EssNtcipValue
     * @param valueType value of the type
     */
    public void setValueType(@NotNull String valueType) {
        this.m_valueType = valueType;
    }

    /**
     * Gets the raw value of EssNtcipValue
     * @return the raw value
     */
    public  @Nullable String getRawValue() { return m_rawValue; }

    /**
     * Sets the raw value of EssNtcipValue
     * @param rawValue raw value
     */
    public void setRawValue(@Nullable String rawValue) { this.m_rawValue = rawValue; }

    /**
     * Gets the valid value of EssNtcipValue
     * @return whether field is valid
     */
    public boolean getValidValue(){ return m_valid; }

    /**
     * Sets the valid value of EssNtcipValue
     * @param validValue valid value boolean
     */
    public void setValidValue(boolean validValue) { this.m_valid = validValue; }
    //endregion

    //region Parcelable Implementation
    private EssNtcipValue(@NotNull Parcel in) {
        // A missing raw value stays null, a missing type reads as an empty string, and a missing
        // flag reads as false.
        Bundle bundle = in.readBundle(EssNtcipValue.class.getClassLoader());
        m_valueType = bundle.getString(ESS_VALUE_TYPE_KEY, "");
        m_rawValue = bundle.getString(ESS_VALUE_RAW_KEY);
        m_valid = bundle.getBoolean(ESS_VALUE_VALID_KEY, false);
    }

    public static final Creator<EssNtcipValue> CREATOR = new Creator<EssNtcipValue>() {
        @Override
        public EssNtcipValue createFromParcel(@NotNull Parcel in) {
            return new EssNtcipValue(in);
        }

        @Override
        public EssNtcipValue[] newArray(int size) {
            return new EssNtcipValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Three entries are written; the capacity of 4 is only an initial size. Keys must match
        // those read in the Parcel constructor.
        Bundle bundle = new Bundle(4);
        bundle.putString(ESS_VALUE_TYPE_KEY, m_valueType);
        bundle.putString(ESS_VALUE_RAW_KEY, m_rawValue);
        bundle.putBoolean(ESS_VALUE_VALID_KEY, m_valid);
        dest.writeBundle(bundle);
    }
    //endregion
}
