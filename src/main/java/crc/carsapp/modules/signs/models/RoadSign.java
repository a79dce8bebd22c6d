/*
 * Wraps one server sign record and exposes its fields, a mapped status enum and a map position to
 * the rest of the app. Instances are long-lived: the collection swaps the wrapped record through
 * updateWithSign instead of creating a new object, so references held elsewhere stay valid.
 * Sorting orders signs by route, then by position along the route. Parceling stores the record as
 * a one-entry Bundle.
 */
package crc.carsapp.modules.signs.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import crc.apikit.SortUtils;
import crc.carsapp.modules.signs.models.json.TGRoadSign;
import crc.carsapp.modules.signs.models.json.TGRoadSignDisplayPage;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class RoadSign implements Comparable<RoadSign>, Parcelable
{

    public static final Creator<RoadSign> CREATOR = new Creator<RoadSign>()
    {
        @Override
        public RoadSign createFromParcel(@NotNull Parcel in)
        {
            return new RoadSign(in);
        }

        @Override
        public RoadSign[] newArray(int size)
        {
            return new RoadSign[size];
        }
    };
    private static final String ROAD_SIGN_KEY = "tgRoadSign";
    /**
     * Starts as an empty record so that getters on a freshly built sign return empty strings
     * before the first update.
     */
    @NotNull
    private TGRoadSign m_tgRoadSign = new TGRoadSign();

    public RoadSign()
    {

    }


    private RoadSign(@NotNull Parcel parcel)
    {
        // Passing this class loader lets the Bundle resolve the nested TGRoadSign when it is
        // unmarshalled. The key must match the one writeToParcel uses.
        Bundle data = parcel.readBundle(RoadSign.class.getClassLoader());
        m_tgRoadSign = data.getParcelable(ROAD_SIGN_KEY);
    }


    public void updateWithSign(@NotNull TGRoadSign tgRoadSign)
    {
        // Stores the given reference itself, so later changes to that record show through this
        // sign.
        m_tgRoadSign = tgRoadSign;
    }


    @Override
    public int compareTo(@NotNull RoadSign roadSign)
    {
        // Signs on the same route tie here and fall through to the linear reference, so they sort
        // by distance along the route.
        int result = SortUtils.routeDesignatorComparison(getRouteId(), roadSign.getRouteId());

        // If the route IDs match, still compare the linear reference
        if (result == 0)
        {
            double distance1 = getLinearReference();
            double distance2 = roadSign.getLinearReference();
            result = SortUtils.linearReferenceComparator(distance1, distance2);
        }

        return result;
    }


    @NotNull
    public String getId()
    {
        return m_tgRoadSign.getId();
    }


    @NotNull
    public String getIdForDisplay()
    {
        return m_tgRoadSign.getIdForDisplay();
    }


    @NotNull
    public String getName()
    {
        return m_tgRoadSign.getName();
    }


    @NotNull
    public String getAgencyId()
    {
        return m_tgRoadSign.getAgencyId();
    }


    @NotNull
    public String getAgencyName()
    {
        return m_tgRoadSign.getAgencyName();
    }


    @NotNull
    public String getRouteId()
    {
        return m_tgRoadSign.getLocation().getRouteId();
    }


    public double getLinearReference()
    {
        return m_tgRoadSign.getLocation().getLinearReference();
    }


    @NotNull
    public RoadSignStatus getStatus()
    {
        // Matching is exact and case-sensitive. Any string that matches none of the four names,
        // including an empty one, yields UNKNOWN.
        RoadSignStatus status = RoadSignStatus.UNKNOWN;
        String tgStatus = m_tgRoadSign.getStatus();
        if ("DISPLAYING_MESSAGE".equals(tgStatus))
        {
            status = RoadSignStatus.DISPLAYING_MESSAGE;
        } else if ("BLANK".equals(tgStatus))
        {
            status = RoadSignStatus.BLANK;
        } else if ("OUT_OF_COMMUNICATION".equals(tgStatus))
        {
            status = RoadSignStatus.OUT_OF_COMMUNICATION;
        } else if ("ERROR_OR_FAILURE".equals(tgStatus))
        {
            status = RoadSignStatus.ERROR_OR_FAILURE;
        }

        return status;
    }


    @NotNull
    public LatLng getLatLng()
    {
        // Builds a new LatLng on each call from the location's latitude and longitude.
        return new LatLng(m_tgRoadSign.getLocation().getLatitude(), m_tgRoadSign.getLocation().getLongitude());
    }


    public double getPerpendicularRadiansOffset()
    {
        return m_tgRoadSign.getLocation().getPerpendicularRadiansForDirectionOfTravel();
    }


    @NotNull
    public ArrayList<TGRoadSignDisplayPage> getPages()
    {
        return m_tgRoadSign.getDisplay().getPages();
    }


    public boolean isActive()
    {
        // Only DISPLAYING_MESSAGE counts as active; both the bounds filter and the marker image
        // depend on this.
        return getStatus() == RoadSignStatus.DISPLAYING_MESSAGE;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        Bundle data = new Bundle(1);
        // The single key must match the one the parcel constructor reads back.
        data.putParcelable(ROAD_SIGN_KEY, m_tgRoadSign);
        parcel.writeBundle(data);
    }


    public enum RoadSignStatus
    {
        DISPLAYING_MESSAGE,
        BLANK,
        OUT_OF_COMMUNICATION,
        ERROR_OR_FAILURE,
        UNKNOWN
    }


}
