/*
 * Identifies a route by FIPS code and route designator so it can cross Android parcel boundaries;
 * RouteStatisticsModel nests one inside its own bundle. Both fields are written to and read back
 * from a Bundle under fixed key names, so writeToParcel and the private parcel constructor must
 * keep using the same keys.
 */
package crc.carsapp.models.routes;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RouteKey implements Parcelable
{

    private static final String ROUTE_KEY_ROUTE_DESIGNATOR_KEY = "routeDesignator";
    private static final String ROUTE_KEY_FIPS_KEY = "fips";

    public static final Parcelable.Creator<RouteKey> CREATOR = new Parcelable.Creator<RouteKey>()
    {
        @Override
        public RouteKey createFromParcel(@NotNull Parcel in)
        {
            return new RouteKey(in);
        }

        @Override
        public RouteKey[] newArray(int size)
        {
            return new RouteKey[size];
        }
    };

    @Nullable private String m_routeDesignator;

    private int m_fips;

    public RouteKey()
    {
    }

    private RouteKey(@NotNull final Parcel parcel)
    {
        // Values are looked up by key rather than by position, so the order of the reads need not
        // match the order of the writes.
        final Bundle bundle = parcel.readBundle(RouteKey.class.getClassLoader());

        m_fips = bundle.getInt(ROUTE_KEY_FIPS_KEY);
        m_routeDesignator = bundle.getString(ROUTE_KEY_ROUTE_DESIGNATOR_KEY);
    }

    @NotNull
    public String getRouteDesignator()
    {
        // A key built by the no-argument constructor, or one whose bundle held no designator,
        // reads as an empty string here.
        return (m_routeDesignator == null) ? "" : m_routeDesignator;
    }

    public void setRouteDesignator(@NotNull String routeDesignator)
    {
        m_routeDesignator = routeDesignator;
    }

    public int getFips()
    {
        return m_fips;
    }

    public void setFips(int fips)
    {
        m_fips = fips;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags)
    {
        final Bundle bundle = new Bundle(2);
        bundle.putInt(ROUTE_KEY_FIPS_KEY, m_fips);
        bundle.putString(ROUTE_KEY_ROUTE_DESIGNATOR_KEY, m_routeDesignator);

        parcel.writeBundle(bundle);
    }

}
