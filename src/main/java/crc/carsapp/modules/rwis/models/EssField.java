/*
 * Holds one named field together with its list of EssValue readings. hasValidData decides whether
 * the field is kept by checking the display field's data type and the first reading's valid flag.
 * The display name and converted display value are set by other code and are never parcelled. Only
 * the name and the value list travel through the Bundle that writeToParcel and the private Parcel
 * constructor share.
 */
package crc.carsapp.modules.rwis.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.apikit.CrcLogger;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EssField implements Parcelable {
    private static final String ESS_FIELD_NAME_KEY = "name";
    private static final String ESS_FIELD_VALUES_KEY = "fieldValues";

    private final String LOG_TAG = "EssField";

    @NotNull
    private String m_name = "";
    private @Nullable ArrayList<EssValue> m_fieldValues;

    // Values set in code, not parcelled
    @NotNull private String m_displayName = "";
    @NotNull private String m_convertedDisplayValue = "";

    public EssField() {

    }

    //region Checking Data

    public boolean hasValidData(RwisDisplayField fieldDisplay) {
        // Only the first EssValue is checked. A null or empty list returns false without logging.
        // Enumeration fields pass even when that value's valid flag is false. For example, a field
        // whose display type is ENUMERATION and whose first value has getValidValue() false still
        // returns true.
        boolean hasValidData = false;
        ArrayList<EssValue> essValues = getFieldValues();

        if (essValues != null && !essValues.isEmpty()) {
            EssValue essValue = essValues.get(0);

            // Enumerations are always kept; other types need a valid value
            if (fieldDisplay.getDataType() == RwisDisplayField.RwisFieldDataType.ENUMERATION || essValue.getValidValue()) {
                hasValidData = true;
            } else {
                hasValidData = false;
                CrcLogger.LOG_INFO(LOG_TAG, "Field " + getName() + " does not have a valid value and is not an enumeration. Not including it");
            }
        }

        return hasValidData;
    }

    //endregion

    //region Getters/Setters
    @NotNull
    public String getName(){
        return m_name;
    }

    /**
     * Sets the field name
     * @param fieldName field name
     */
    public void setName(@NotNull String fieldName){
        this.m_name = fieldName;
    }


    @NotNull
    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(@NotNull String displayName ) {
        m_displayName = displayName;
    }

    @NotNull
    public String getConvertedDisplayValue(){
        return m_convertedDisplayValue;
    }

    public void setConvertedDisplayValue(@NotNull String convertedDisplayValue) {
        this.m_convertedDisplayValue = convertedDisplayValue;
    }


    /**
     * Gets the list of EssValues of this field
     * @return the list of EssValues
     */
    public @Nullable ArrayList<EssValue> getFieldValues(){
        return m_fieldValues;
    }

    /**
     * Sets the List of EssValues
     * @param fieldValues list of EssValues
     */
    public void setFieldValues( @Nullable ArrayList<EssValue> fieldValues){
        this.m_fieldValues = fieldValues;
    }
    //endregion

    //region Parcelable Implementation
    private EssField(@NotNull Parcel in) {
        // The class loader is passed so the nested EssValue parcelables in the value list can be
        // recreated from the Bundle.
        Bundle bundle = in.readBundle(EssField.class.getClassLoader());
        m_name = bundle.getString(ESS_FIELD_NAME_KEY, "");
        // If the key is absent, the list stays null, which hasValidData treats as having no data.
        m_fieldValues = bundle.getParcelableArrayList(ESS_FIELD_VALUES_KEY);
    }

    public static final Creator<EssField> CREATOR = new Creator<EssField>() {
        @Override
        public EssField createFromParcel(@NotNull Parcel in) {
            return new EssField(in);
        }

        @Override
        public EssField[] newArray(int size) {
            return new EssField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Only two entries are written. After a round trip, m_displayName and
        // m_convertedDisplayValue are back to "" and must be set again.
        Bundle bundle = new Bundle(2);
        bundle.putString(ESS_FIELD_NAME_KEY, m_name);
        bundle.putParcelableArrayList(ESS_FIELD_VALUES_KEY, m_fieldValues);
        dest.writeBundle(bundle);
    }

    //endregion
}
