package crc.carsapp.modules.rwis.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Display settings for one field, read from JSON by Jackson and passed between components as a
 * Parcelable. In JSON the display name uses the key "display" and the field name uses "name".
 */
public class RwisDisplayField implements Parcelable {

    private static final String ESS_FIELD_NAME_KEY = "name";
    private static final String ESS_FIELD_DISPLAY_KEY = "display";
    private static final String ESS_FIELD_FORMAT_KEY = "format";
    private static final String ESS_FIELD_PRIORITY_KEY = "priority";
    private static final String ESS_FIELD_UNITS_KEY = "units";
    private static final String ESS_FIELD_UNITS_DISPLAY_KEY = "unitsDisplay";
    private static final String ESS_FIELD_ENUMERATION_KEY = "enumeration";
    private static final String ESS_FIELD_RANGE_KEY = "range";

    // Datafields from the JSON File
    private @NotNull String m_displayName = "";
    private @Nullable String m_format; // A '#' pattern, RANGES or WIND_DIRECTION
    private @Nullable String m_priority;
    private @Nullable String m_units;
    private @Nullable String m_unitsDisplay;
    private @Nullable ArrayList<RwisEnumeration> m_enumerations;
    private @Nullable ArrayList<RwisFieldRange> m_ranges;

    @NotNull private String m_name = "";

    // Enumerator for Types
    public enum RwisFieldDataType {
        NTCIP_VALUE, ENUMERATION, RANGE, DATE, WIND_DIRECTION
    }

    public RwisDisplayField() {

    }

    //region Getters/Setters
    /**
     * Gets the display name of RwisDisplayField(m_displayName)
     * @return the display name
     */
    @JsonProperty("display")
    public @NotNull String getDisplayName() {
        return m_displayName;
    }

    /**
     * Sets the display name of RwisDisplay
     * @param displayName the value of the display name
     */
    public void setDisplayName(@NotNull String displayName) {
        m_displayName = displayName;
    }

    /**
     * Gets the format of RwisField
     * @return the format Rwis is in
     */
    public @Nullable String getFormat() {
        return m_format;
    }

    /**
     * Sets the format of RwisField
     * @param format the value of the format
     */
    public void setFormat(@Nullable String format) {
        m_format = format;
    }

    /**
     * Gets the name of RwisDisplay
     * @return the name of rwis (m_name)
     */
    @JsonProperty("name")
    public @NotNull String getFieldName() {
        return m_name;
    }

    /**
     * Sets the name of RwisDisplay
     * @param fieldName the fieldName
     */
    public void setFieldName(@NotNull String fieldName) {
        m_name = fieldName;
    }

    /**
     * Gets the Priority of RwisDisplayField
     * @return the priority of RwisDisplayField
     */
    public @Nullable String getPriority() {
        return m_priority;
    }

    public void setPriority(@Nullable String priority) {
        m_priority = priority;
    }


    /**
     * Gets the unit type of RwisDisplayField
     * @return the unit type
     */
    public @Nullable String getUnits() {
        return m_units;
    }

    /**
     * Sets the unit type of RwisDisplayField
     * @param units units of the display field value
     */
    public void setUnits ( @Nullable String units ) {
        m_units = units;
    }

    /**
     * Gets the display units of RwisDisplayField
     * @return the units of RwisDisplayField
     */
    public @Nullable String getUnitsDisplay() {
        return m_unitsDisplay;
    }

    /**
     * Sets the displayed units of  RwisDisplayField
     * @param unitsDisplay display units of RwisDisplayField
     */
    public void setUnitsDisplay( @Nullable String unitsDisplay ) {
        m_unitsDisplay = unitsDisplay;
    }

    /**
     * Gets the enumeration of RwisDisplayField
     * @return the enumeration of RwisDisplayField
     */
    public @Nullable ArrayList<RwisEnumeration> getEnumerations() {
        return m_enumerations;
    }

    /**
     * Sets the enumeration of RwisDisplayField
     * @param enumerations the list of enumerations of RwisDisplayField
     */
    public void setEnumeration(@Nullable ArrayList<RwisEnumeration> enumerations) {
        m_enumerations = enumerations;
    }


    /**
     * Gets the ranges (list of RwisFieldRange) of RwisDisplayField
     * @return the list of RwisFieldRange of RwisDisplayField
     */
    public @Nullable ArrayList<RwisFieldRange> getRange() {
        return m_ranges;
    }

    /**
     * Sets the Ranges of RwisDisplayField
     * @param range the ranges of of RwisDisplayField
     */
    public void setRange(@Nullable ArrayList<RwisFieldRange> range) {
        this.m_ranges = range;
    }

    /**
     * Derived from the format and the enumerations, so it is left out of JSON.
     */
    @JsonIgnore
    public @NotNull RwisFieldDataType getDataType() {
        // Order matters. The RANGES and WIND_DIRECTION formats win even when enumerations exist,
        // and a non-empty enumeration list wins over a '#' format. For example, format "#.#" with
        // no enumerations gives NTCIP_VALUE. A null format with an empty list gives DATE, and so
        // does any other unmatched format.
        RwisFieldDataType type;
        if (m_format != null && m_format.equals("RANGES")) {
            type = RwisFieldDataType.RANGE;
        } else if (m_format != null && m_format.equals("WIND_DIRECTION")) {
            type = RwisFieldDataType.WIND_DIRECTION;
        } else if (m_enumerations != null && m_enumerations.size() > 0){
            type = RwisFieldDataType.ENUMERATION;
        } else if (m_format != null && m_format.contains("#")) {
            type = RwisFieldDataType.NTCIP_VALUE;
        } else {
            type = RwisFieldDataType.DATE;
        }
        return type;
    }
    //endregion

    //region Parcelable Implementation
    private RwisDisplayField(@NotNull Parcel in) {
        // A missing or null display name or field name reads as empty. The other strings and both
        // lists stay null when missing.
        Bundle bundle = in.readBundle(RwisFieldRange.class.getClassLoader());
        m_displayName = bundle.getString(ESS_FIELD_DISPLAY_KEY, "");
        m_format = bundle.getString(ESS_FIELD_FORMAT_KEY);
        m_priority = bundle.getString(ESS_FIELD_PRIORITY_KEY);
        m_units = bundle.getString(ESS_FIELD_UNITS_KEY);
        m_unitsDisplay = bundle.getString(ESS_FIELD_UNITS_DISPLAY_KEY);
        m_enumerations = bundle.getParcelableArrayList(ESS_FIELD_ENUMERATION_KEY);
        m_ranges = bundle.getParcelableArrayList(ESS_FIELD_RANGE_KEY);
        m_name = bundle.getString(ESS_FIELD_NAME_KEY, "");
    }

    public static final Creator<RwisDisplayField> CREATOR = new Creator<RwisDisplayField>() {
        @Override
        public RwisDisplayField createFromParcel(@NotNull Parcel in) {
            return new RwisDisplayField(in);
        }

        @Override
        public RwisDisplayField[] newArray(int size) {
            return new RwisDisplayField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Eight entries, one per key. The keys must match those read in the Parcel constructor.
        Bundle bundle = new Bundle(8);
        bundle.putString(ESS_FIELD_DISPLAY_KEY, m_displayName);
        bundle.putString(ESS_FIELD_FORMAT_KEY, m_format);
        bundle.putString(ESS_FIELD_PRIORITY_KEY, m_priority);
        bundle.putString(ESS_FIELD_UNITS_KEY, m_units);
        bundle.putString(ESS_FIELD_UNITS_DISPLAY_KEY, m_unitsDisplay);
        bundle.putParcelableArrayList(ESS_FIELD_ENUMERATION_KEY, m_enumerations);
        bundle.putParcelableArrayList(ESS_FIELD_RANGE_KEY, m_ranges);
        bundle.putString(ESS_FIELD_NAME_KEY, m_name);
        dest.writeBundle(bundle);
    }
    //endregion

}
