/*
 * Wraps an optional AlertSchedule so it can travel with a trip through a Parcel. The schedule is
 * stored as the only entry of a Bundle under ALERT_SCHEDULE_KEY, and the private constructor reads
 * it back from there.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.usertripskit.models.AlertSchedule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TGTripEmbeddedData implements Parcelable
{
    private static final String ALERT_SCHEDULE_KEY = "alertSchedule";

    /**
     * May stay null; nothing here creates a default schedule.
     */
    @Nullable 
    private AlertSchedule m_alertSchedule;

    public TGTripEmbeddedData()
    {
        
    }

    public TGTripEmbeddedData(@Nullable AlertSchedule alertSchedule)
    {
        this.m_alertSchedule = alertSchedule;
    }

    @Nullable
    public AlertSchedule getAlertSchedule()
    {
        return this.m_alertSchedule;
    }

    public void setAlertSchedule(@Nullable AlertSchedule alertSchedule)
    {
        this.m_alertSchedule = alertSchedule;
    }

    private TGTripEmbeddedData(@NotNull Parcel source)
    {
        // The class loader is passed so the Bundle can rebuild the nested AlertSchedule. A missing
        // or null entry reads back as null.
        Bundle bundle = source.readBundle(TGTripEmbeddedData.class.getClassLoader());
        this.m_alertSchedule = bundle.getParcelable(ALERT_SCHEDULE_KEY);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags)
    {
        Bundle bundle = new Bundle(1);
        // A null schedule is accepted here and written as a null entry.
        bundle.putParcelable(ALERT_SCHEDULE_KEY, this.m_alertSchedule);
        dest.writeBundle(bundle);
    }

    /**
     * Android finds this public static field by its name when it unparcels the embedded data.
     */
    public static final Parcelable.Creator<TGTripEmbeddedData> CREATOR = new Parcelable.Creator<TGTripEmbeddedData>()
    {
        @Override
        public TGTripEmbeddedData createFromParcel(@NotNull Parcel source)
        {
            return new TGTripEmbeddedData(source);
        }

        @Override
        public TGTripEmbeddedData[] newArray(int size)
        {
            return new TGTripEmbeddedData[size];
        }
    };
}
