/*
 * Holds per-route statistics: a RouteKey plus classification, name override and total count
 * integers that can be sorted and passed between Android components. Sorting hands the designators
 * from the nested RouteKeys to SortUtils, and the designator and FIPS are read through that key
 * rather than stored twice. Parcelling writes all four values into one Bundle, with the RouteKey
 * nested as a Parcelable, and the private constructor reads them back by the same keys. The
 * no-argument constructor leaves the key unset, so setRouteKey has to run before any call that
 * reads through it.
 */
package crc.carsapp.models.routes;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import crc.apikit.SortUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Statistics for a route. Route statistics are compared according to their route designator.
 */
public class RouteStatisticsModel implements Comparable<RouteStatisticsModel>, Parcelable
{

    private static final String ROUTE_STATISTICS_ROUTE_KEY_KEY = "routeKey";
    private static final String ROUTE_STATISTICS_ROUTE_CLASSIFICATION_KEY = "routeClassification";
    private static final String ROUTE_STATISTICS_ROUTE_NAME_OVERRIDE_KEY = "routeNameOverride";
    private static final String ROUTE_STATISTICS_ROUTE_TOTAL_COUNT_KEY = "totalCount";

    public static final Parcelable.Creator<RouteStatisticsModel> CREATOR = new Parcelable.Creator<RouteStatisticsModel>()
    {
        @Override
        public RouteStatisticsModel createFromParcel(@NotNull Parcel in)
        {
            return new RouteStatisticsModel(in);
        }

        @Override
        public RouteStatisticsModel[] newArray(int size)
        {
            return new RouteStatisticsModel[size];
        }
    };

    @NotNull private RouteKey m_routeKey;
    private int m_routeClassification;
    private int m_routeNameOverride;
    private int m_totalCount;

    public RouteStatisticsModel()
    {
    }

    /**
     * Reading with this class's loader lets getParcelable find the RouteKey class and rebuild the
     * key through its CREATOR.
     */
    private RouteStatisticsModel(@NotNull final Parcel parcel)
    {
        final Bundle bundle = parcel.readBundle(RouteStatisticsModel.class.getClassLoader());
        m_routeKey = bundle.getParcelable(ROUTE_STATISTICS_ROUTE_KEY_KEY);
        m_routeClassification = bundle.getInt(ROUTE_STATISTICS_ROUTE_CLASSIFICATION_KEY);
        m_routeNameOverride = bundle.getInt(ROUTE_STATISTICS_ROUTE_NAME_OVERRIDE_KEY);
        m_totalCount = bundle.getInt(ROUTE_STATISTICS_ROUTE_TOTAL_COUNT_KEY);
    }

    /**
     * Only the designators are compared, so models that differ only in FIPS, classification or
     * counts are ordered however SortUtils treats two equal designators.
     */
    @Override
    public int compareTo(RouteStatisticsModel otherRouteStatistics)
    {
        return SortUtils.routeDesignatorComparison(getRouteDesignator(), otherRouteStatistics.getRouteDesignator());
    }

    /**
     * @return RouteKey of this route.
     */
    @NotNull
    public RouteKey getRouteKey()
    {
        return m_routeKey;
    }

    public void setRouteKey(@NotNull RouteKey routeKey)
    {
        m_routeKey = routeKey;
    }

    /**
     * Route classification
     * @return int of route classification.
     */
    public int getRouteClassification()
    {
        return m_routeClassification;
    }

    public void setRouteClassification(int routeClassification)
    {
        m_routeClassification = routeClassification;
    }

    /**
     * @return int of route name override.
     */
    public int getRouteNameOverride()
    {
        return m_routeNameOverride;
    }

    public void setRouteNameOverride(int routeNameOverride)
    {
        m_routeNameOverride = routeNameOverride;
    }

    /**
     * @return int of total count
     */
    public int getTotalCount()
    {
        return m_totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        m_totalCount = totalCount;
    }

    /**
     * JsonIgnore keeps these derived values out of Jackson serialization, since the same data
     * already travels inside the route key.
     */
    @JsonIgnore
    @NotNull
    public String getRouteDesignator()
    {
        return m_routeKey.getRouteDesignator();
    }

    @JsonIgnore
    public int getFips()
    {
        return m_routeKey.getFips();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The RouteKey is written as a nested Parcelable, so its own writeToParcel produces a bundle
     * stored inside this one.
     */
    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags)
    {
        final Bundle bundle = new Bundle(3);
        bundle.putParcelable(ROUTE_STATISTICS_ROUTE_KEY_KEY, m_routeKey);
        bundle.putInt(ROUTE_STATISTICS_ROUTE_CLASSIFICATION_KEY, m_routeClassification);
        bundle.putInt(ROUTE_STATISTICS_ROUTE_NAME_OVERRIDE_KEY, m_routeNameOverride);
        bundle.putInt(ROUTE_STATISTICS_ROUTE_TOTAL_COUNT_KEY, m_totalCount);

        parcel.writeBundle(bundle);
    }

}
