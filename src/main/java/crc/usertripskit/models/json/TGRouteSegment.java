/*
 * Describes a stretch of a route as an id string plus start and end values stored as doubles, with
 * empty and zero defaults. Parcel support keeps all three values in one Bundle. writeToParcel and
 * the private constructor share the same private key constants, so a key renamed in one place
 * changes in both.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class TGRouteSegment implements Parcelable
{
    private static final String ROUTE_ID_KEY = "routeId";
    private static final String ROUTE_START_MP_KEY = "startMP";
    private static final String ROUTE_END_MP_KEY = "endMP";

    @NotNull 
    private String m_routeId = "";
    /**
     * Nothing enforces an order between start and end: either one may be larger, and both start at
     * 0.
     */
    private double m_startMP = 0;
    private double m_endMP = 0;
    
    public TGRouteSegment()
    {

    }

    @NotNull
    public String getRouteId()
    {
        return this.m_routeId;
    }

    public void setRouteId(@NotNull String routeId)
    {
        this.m_routeId = routeId;
    }

    public double getStartMP()
    {
        return this.m_startMP;
    }

    public void setStartMP(double startMP)
    {
        this.m_startMP = startMP;
    }

    public double getEndMP()
    {
        return this.m_endMP;
    }

    public void setEndMP(double endMP)
    {
        this.m_endMP = endMP;
    }
    
    private TGRouteSegment(@NotNull Parcel source)
    {
        // Missing keys read back as "" and 0, so an incomplete Bundle yields the same values as a
        // freshly constructed segment.
        Bundle bundle = source.readBundle(TGRouteSegment.class.getClassLoader());
        this.m_routeId = bundle.getString(ROUTE_ID_KEY, "");
        this.m_startMP = bundle.getDouble(ROUTE_START_MP_KEY, 0);
        this.m_endMP = bundle.getDouble(ROUTE_END_MP_KEY, 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags)
    {
        // The capacity of 3 matches the three entries put below.
        Bundle bundle = new Bundle(3);
        bundle.putString(ROUTE_ID_KEY, this.m_routeId);
        bundle.putDouble(ROUTE_START_MP_KEY, this.m_startMP);
        bundle.putDouble(ROUTE_END_MP_KEY, this.m_endMP);
        dest.writeBundle(bundle);
    }

    /**
     * Android finds this public static field by its name when it rebuilds segments from a Parcel.
     */
    public static final Parcelable.Creator<TGRouteSegment> CREATOR = new Parcelable.Creator<TGRouteSegment>()
    {
        @Override
        public TGRouteSegment createFromParcel(@NotNull Parcel source)
        {
            return new TGRouteSegment(source);
        }

        @Override
        public TGRouteSegment[] newArray(int size)
        {
            return new TGRouteSegment[size];
        }
    };
}
