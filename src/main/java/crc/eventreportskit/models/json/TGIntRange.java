/*
 * Holds a pair of ints, min and max, both 0 by default, and carries them through a Parcel as a
 * two-entry Bundle. Neither setter checks the other bound, so each value is stored exactly as
 * given.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * Domain class for Int Range.
 *
 */
public class TGIntRange implements Parcelable {

    private static final String INT_RANGE_MIN_KEY = "min";
    private static final String INT_RANGE_MAX_KEY = "max";

    /**
     * Android finds this public static CREATOR by name when rebuilding a range from a Parcel or a
     * nested Bundle entry.
     */
    public static final Parcelable.Creator<TGIntRange> CREATOR = new Parcelable.Creator<TGIntRange>() {

        @Override
        public TGIntRange createFromParcel(@NotNull Parcel source) {
            return new TGIntRange(source);
        }

        @Override
        public TGIntRange[] newArray(int size) {
            return new TGIntRange[size];
        }
    };

    private int m_min;

    private int m_max;

    /**
     * Constructor for TGIntRange.
     */
    public TGIntRange() {
    }

    public int getMin() {
        return m_min;
    }

    public void setMin(int min) {
        m_min = min;
    }

    public int getMax() {
        return m_max;
    }

    public void setMax(int max) {
        m_max = max;
    }

    /**
     * Constructor for TGIntRange.
     */
    private TGIntRange(@NotNull Parcel source) {
        Bundle bundle = source.readBundle(TGIntRange.class.getClassLoader());

        // getInt gives 0 for a missing key, which matches the public constructor's defaults.
        m_min = bundle.getInt(INT_RANGE_MIN_KEY);
        m_max = bundle.getInt(INT_RANGE_MAX_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity 2, one entry per bound.
        Bundle bundle = new Bundle(2);

        bundle.putInt(INT_RANGE_MIN_KEY, m_min);
        bundle.putInt(INT_RANGE_MAX_KEY, m_max);

        dest.writeBundle(bundle);
    }
}
