/*
 * Stores a start time and an end time as long millisecond counts, both 0 by default. copy
 * duplicates the two values. Parcel support writes them into one Bundle under shared private keys,
 * and the private constructor reads them back from there.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class TGTimeInterval implements Parcelable
{
    private static final String START_TIME_KEY = "startMillis";
    private static final String END_TIME_KEY = "endMillis";
    
    /**
     * No check keeps the end at or after the start; an interval whose end comes first is stored
     * exactly as given.
     */
    private long m_startMillis = 0;
    private long m_endMillis = 0;

    public TGTimeInterval()
    {

    }

    public long getStartMillis()
    {
        return this.m_startMillis;
    }

    public void setStartMillis(long startMillis)
    {
        this.m_startMillis = startMillis;
    }

    public long getEndMillis()
    {
        return this.m_endMillis;
    }

    public void setEndMillis(long endMillis)
    {
        this.m_endMillis = endMillis;
    }

    @NotNull
    public TGTimeInterval copy()
    {
        // Both fields are primitives, so the copy shares nothing with the original.
        TGTimeInterval copyOfThis = new TGTimeInterval();
        copyOfThis.m_startMillis = this.m_startMillis;
        copyOfThis.m_endMillis = this.m_endMillis;
        return copyOfThis;
    }

    private TGTimeInterval(@NotNull Parcel source)
    {
        // A missing key reads as 0, which matches a new, unset instance.
        Bundle bundle = source.readBundle(TGTimeInterval.class.getClassLoader());
        this.m_startMillis = bundle.getLong(START_TIME_KEY, 0);
        this.m_endMillis = bundle.getLong(END_TIME_KEY, 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags)
    {
        Bundle bundle = new Bundle(2);
        bundle.putLong(START_TIME_KEY, this.m_startMillis);
        bundle.putLong(END_TIME_KEY, this.m_endMillis);
        dest.writeBundle(bundle);
    }

    /**
     * Android finds this public static field by its name when it unparcels an interval.
     */
    public static final Parcelable.Creator<TGTimeInterval> CREATOR = new Parcelable.Creator<TGTimeInterval>()
    {
        @Override
        public TGTimeInterval createFromParcel(@NotNull Parcel source)
        {
            return new TGTimeInterval(source);
        }

        @Override
        public TGTimeInterval[] newArray(int size)
        {
            return new TGTimeInterval[size];
        }
    };
}
