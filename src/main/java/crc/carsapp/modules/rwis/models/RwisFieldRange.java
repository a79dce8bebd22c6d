package crc.carsapp.modules.rwis.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled numeric range. Any of the four bounds may be null, which means that side is not set.
 * This class only holds the bounds and does not test values against them.
 */
public class RwisFieldRange implements Parcelable {
    private static final String RWIS_RANGE_MIN_INCLUSIVE_KEY = "minInclusive";
    private static final String RWIS_RANGE_MAX_INCLUSIVE_KEY = "maxInclusive";
    private static final String RWIS_RANGE_MIN_EXCLUSIVE_KEY = "minExclusive";
    private static final String RWIS_RANGE_MAX_EXCLUSIVE_KEY = "maxExclusive";
    private static final String RWIS_RANGE_DISPLAY_VALUE_KEY = "displayValue";

    private @NotNull String m_displayValue = "";
    private @Nullable Integer m_minInclusive;
    private @Nullable Integer m_maxInclusive;
    private @Nullable Integer m_minExclusive;
    private @Nullable Integer m_maxExclusive;

    public RwisFieldRange() { }

    //region Getters/Setters
    /**
     * Gets the Display value of the RwisRange
     * @return the display value of RwisRange
     */
    public @NotNull String getDisplayValue() {
        return m_displayValue;
    }

    /**
     * Sets the display value of RwisRange
     * @param displayValue display value of RwisRange
     */
    public void setDisplayValue( @NotNull String displayValue ) {
        m_displayValue = displayValue;
    }

    /**
     * Gets the inclusive minimum value of RwisRange
     * @return the inclusive minimum value of RwisRange
     */
    public @Nullable Integer getMinInclusive(){
        return m_minInclusive;
    }

    /**
     * Sets the inclusive minimum value of RwisRange
     * @param minInclusive inclusive minimum value of RwisRange
     */
    public void setMinInclusive( @Nullable Integer minInclusive ){
        m_minInclusive = minInclusive;
    }

    /**
     * Gets the inclusive maximum value of RwisRange
     * @return the inclusive maximum value of RwisRange
     */
    public @Nullable Integer getMaxInclusive(){
        return m_maxInclusive;
    }

    /**
     * Sets the inclusive maximum value of RwisRange
     * @param maxInclusive inclusive maximum value of RwisRange
     */
    public void setMaxInclusive(@Nullable Integer maxInclusive){
        m_maxInclusive = maxInclusive;
    }


    /**
     * Gets the exclusive minimum value of RwisRange
     * @return the exclusive minimum value of RwisRange
     */
    public @Nullable Integer getMinExclusive(){
        return m_minExclusive;
    }

    /**
     * Sets the exclusive minimum value of RwisRange
     * @param minExclusive exclusive minimum value of RwisRange
     */
    public void setMinExclusive( @Nullable Integer minExclusive ){
        m_minExclusive = minExclusive;
    }

    /**
     * Gets the exclusive maximum value of RwisRange
     * @return the exclusive maximum value of RwisRange
     */
    public @Nullable Integer getMaxExclusive(){
        return m_maxExclusive;
    }

    /**
     * Sets the exclusive maximum value of RwisRange
     * @param maxExclusive exclusive maximum value of RwisRange
     */
    public void setMaxExclusive( @Nullable Integer maxExclusive ){
        m_maxExclusive = maxExclusive;
    }
    //endregion

    //region Parcelable Implementation
    private RwisFieldRange(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(RwisFieldRange.class.getClassLoader());
        // getInt returns 0 for a missing key, which is why each bound below is guarded with
        // containsKey.
        m_displayValue = bundle.getString(RWIS_RANGE_DISPLAY_VALUE_KEY, "");

        // Bounds are only read when present so missing ones stay null
        if (bundle.containsKey(RWIS_RANGE_MIN_INCLUSIVE_KEY)) {
            m_minInclusive = bundle.getInt(RWIS_RANGE_MIN_INCLUSIVE_KEY);
        }

        if (bundle.containsKey(RWIS_RANGE_MAX_INCLUSIVE_KEY)) {
            m_maxInclusive = bundle.getInt(RWIS_RANGE_MAX_INCLUSIVE_KEY);
        }

        if (bundle.containsKey(RWIS_RANGE_MIN_EXCLUSIVE_KEY)) {
            m_minExclusive = bundle.getInt(RWIS_RANGE_MIN_EXCLUSIVE_KEY);
        }

        if (bundle.containsKey(RWIS_RANGE_MAX_EXCLUSIVE_KEY)) {
            m_maxExclusive = bundle.getInt(RWIS_RANGE_MAX_EXCLUSIVE_KEY);
        }
    }

    public static final Creator<RwisFieldRange> CREATOR = new Creator<RwisFieldRange>() {
        @Override
        public RwisFieldRange createFromParcel(@NotNull Parcel in) {
            return new RwisFieldRange(in);
        }

        @Override
        public RwisFieldRange[] newArray(int size) {
            return new RwisFieldRange[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity 5 covers the display value plus four bounds. Null bounds are left out because
        // putInt takes a primitive, and unboxing null would throw. For example, with only
        // minInclusive = 5 set, the bundle holds the display value and minInclusive, and the other
        // three bounds read back as null.
        Bundle bundle = new Bundle( 5 );
        bundle.putString(RWIS_RANGE_DISPLAY_VALUE_KEY, m_displayValue);

        if (m_minInclusive != null) {
            bundle.putInt(RWIS_RANGE_MIN_INCLUSIVE_KEY, m_minInclusive);
        }

        if (m_maxInclusive != null) {
            bundle.putInt(RWIS_RANGE_MAX_INCLUSIVE_KEY, m_maxInclusive);
        }

        if (m_minExclusive != null) {
            bundle.putInt(RWIS_RANGE_MIN_EXCLUSIVE_KEY, m_minExclusive);
        }

        if (m_maxExclusive != null) {
            bundle.putInt(RWIS_RANGE_MAX_EXCLUSIVE_KEY, m_maxExclusive);
        }

        dest.writeBundle(bundle);
    }
    //endregion
}
