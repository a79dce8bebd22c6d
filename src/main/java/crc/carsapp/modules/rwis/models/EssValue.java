/*
 * Carries one reading of a field: a raw string, a valid flag and an NTCIP value type. The raw
 * value and flag come either from setNtcipValue, which copies them out of an EssNtcipValue, or
 * from setString, setEnum or setDate. Those three setters always mark the value valid and blank
 * the NTCIP type. Parcelling writes only the copied fields, so the EssNtcipValue object itself is
 * not restored.
 */
package crc.carsapp.modules.rwis.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EssValue implements Parcelable {
    private static final String ESS_VALUE_TYPE_KEY = "valueType";
    private static final String ESS_VALUE_NTCIP_KEY = "ntcipValue";
    private static final String ESS_VALUE_RAW_KEY = "rawValue";
    private static final String ESS_VALUE_VALID_KEY = "validValue";

    @NotNull
    private String m_valueType = "";
    private @Nullable EssNtcipValue m_ntcipValue;
    private boolean m_valid;

    private @Nullable String m_ntcipValueType;

    private @Nullable String m_rawValue;

    public EssValue() {
    }


    /**
     * Gets the value type of EssValue
     * @return the value type
     */
    public @NotNull String getValueType() {
        return m_valueType;
    }

    /**
     * Sets the value type of EssValue
     * @param valueType value of the type
     */
    public void setValueType(@NotNull String valueType) {
        this.m_valueType = valueType;
    }

    /**
     * Gets the valid value of EssValue
     * @return whether field is valid
     */
    public boolean getValidValue(){ return m_valid; }

    /**
     * Sets the valid value of EssValue
     * @param validValue valid value boolean
     */
    public void setValidValue(boolean validValue) { this.m_valid = validValue; }


    /**
     * The copy is made here, so later changes to the passed EssNtcipValue do not update
     * m_rawValue, m_valid or m_ntcipValueType. Passing null gives raw "" and type "" rather than
     * null, with m_valid false.
     */
    public void setNtcipValue(@Nullable EssNtcipValue ntcipValue) {
        m_ntcipValue = ntcipValue;

        if (m_ntcipValue != null) {
            m_rawValue = m_ntcipValue.getRawValue();
            m_valid = m_ntcipValue.getValidValue();
            m_ntcipValueType = m_ntcipValue.getValueType();
        } else {
            m_rawValue = "";
            m_valid = false;
            m_ntcipValueType = "";
        }

    }

    /**
     * setString, setEnum and setDate behave identically. For example, setEnum("x") leaves raw "x",
     * valid true and type "", so EssField.hasValidData accepts it for any data type.
     */
    public void setString (@Nullable String value) {
        m_rawValue = value;
        m_valid = true;
        m_ntcipValueType = "";
    }

    public void setEnum (@Nullable String value) {
        m_rawValue = value;
        m_valid = true;
        m_ntcipValueType = "";
    }

    public void setDate (@Nullable String value) {
        m_rawValue = value;
        m_valid = true;
        m_ntcipValueType = "";
    }

    /**
     * Both getters are excluded from Jackson's handling of this object.
     */
    @JsonIgnore
    @Nullable
    public String getNtcipValueType() { return m_ntcipValueType; }

    @JsonIgnore
    @Nullable
    public String getRawValue() { return m_rawValue; }

    private EssValue(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(EssValue.class.getClassLoader());
        m_valueType = bundle.getString(ESS_VALUE_TYPE_KEY, "");
        // m_ntcipValue is not rebuilt and stays null after unparcelling. getNtcipValueType and
        // getRawValue still return the copied strings.
        m_ntcipValueType = bundle.getString(ESS_VALUE_NTCIP_KEY);
        m_rawValue = bundle.getString(ESS_VALUE_RAW_KEY);
        m_valid = bundle.getBoolean(ESS_VALUE_VALID_KEY, false);
    }

    public static final Creator<EssValue> CREATOR = new Creator<EssValue>() {
        @Override
        public EssValue createFromParcel(@NotNull Parcel in) {
            return new EssValue(in);
        }

        @Override
        public EssValue[] newArray(int size) {
            return new EssValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // The capacity of 4 matches the four keys written below.
        Bundle bundle = new Bundle(4);
        bundle.putString(ESS_VALUE_TYPE_KEY, m_valueType);
        bundle.putString(ESS_VALUE_NTCIP_KEY, m_ntcipValueType);
        bundle.putString(ESS_VALUE_RAW_KEY, m_rawValue);
        bundle.putBoolean(ESS_VALUE_VALID_KEY, m_valid);
        dest.writeBundle(bundle);
    }
}
