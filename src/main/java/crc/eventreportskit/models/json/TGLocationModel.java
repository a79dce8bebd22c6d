/*
 * Holds where an event lies: a name, an int FIPS code, link ownership, a route designator, up to
 * two points and a link direction name, all optional, and carries them through a Parcel as a
 * seven-entry Bundle. The public constructor sets nothing, so every field starts null or 0. The
 * link direction is kept as a raw string; TGLinkDirectionEnum.getLinkDirectionEnumByName can turn
 * it into a constant, falling back to NOT_DIRECTIONAL for names it does not know.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data Model class for Location.
 */
public class TGLocationModel implements Parcelable {

    /**
     * Keys shared by both directions of the round trip; a missing key reads back as null for
     * strings and points and 0 for the FIPS code.
     */
    private static final String LOCATION_NAME_KEY = "locationName";
    private static final String FIPS_CODE_KEY = "fipsCode";
    private static final String LINK_OWNERSHIP_KEY = "linkOwnership";
    private static final String ROUTE_DESIGNATOR_KEY = "routeDesignator";
    private static final String PRIMARY_POINT_KEY = "primaryPoint";
    private static final String SECONDARY_POINT_KEY = "secondaryPoint";
    private static final String LINK_DIRECTION_KEY = "linkDirection";

    /**
     * Must stay public, static and named CREATOR so Android can rebuild a location nested inside
     * TGEventReport's Bundle.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TGLocationModel> CREATOR = new Parcelable.Creator<TGLocationModel>() {

        @Override
        public TGLocationModel createFromParcel(@NotNull Parcel source) {
            return new TGLocationModel(source);
        }

        @Override
        public TGLocationModel[] newArray(int size) {
            return new TGLocationModel[size];
        }
    };

    @Nullable
    private String m_locationName;

    /**
     * 0 until set, and 0 is also what the Parcel constructor yields for a missing key, so a stored
     * 0 looks the same as an unset code.
     */
    private int m_fipsCode;

    @Nullable
    private String m_linkOwnership;

    @Nullable
    private String m_routeDesignator;

    @Nullable
    private TGPointModel m_primaryPoint;

    @Nullable
    private TGPointModel m_secondaryPoint;

    /**
     * Kept as text rather than as TGLinkDirectionEnum, so any string, including one matching no
     * constant, is stored and parcelled unchanged.
     */
    @Nullable
    private String m_linkDirection;

    /**
     * Constructor for TGLocationModel.
     */
    public TGLocationModel() {
    }

    /**
     * Location Name.
     */
    @Nullable
    public String getLocationName() {
        return m_locationName;
    }

    public void setLocationName(@Nullable String locationName) {
        m_locationName = locationName;
    }

    /**
     * State FIPS Code.
     */
    public int getFipsCode() {
        return m_fipsCode;
    }

    public void setFipsCode(int fipsCode) {
        m_fipsCode = fipsCode;
    }

    /**
     * Ownership of the link.
     */
    @Nullable
    public String getLinkOwnership() {
        return m_linkOwnership;
    }

    public void setLinkOwnership(@Nullable String linkOwnership) {
        m_linkOwnership = linkOwnership;
    }

    /**
     * Primary roadway designator (i.e. 19,I-95,US-29).
     */
    @Nullable
    public String getRouteDesignator() {
        return m_routeDesignator;
    }

    public void setRouteDesignator(@Nullable String routeDesignator) {
        m_routeDesignator = routeDesignator;
    }

    /**
     * Primary location.
     */
    @Nullable
    public TGPointModel getPrimaryPoint() {
        // Returns the held point itself, not a copy.
        return m_primaryPoint;
    }

    public void setPrimaryPoint(@Nullable TGPointModel primaryPoint) {
        m_primaryPoint = primaryPoint;
    }

    /**
     * Secondary location.
     */
    @Nullable
    public TGPointModel getSecondaryPoint() {
        return m_secondaryPoint;
    }

    public void setSecondaryPoint(@Nullable TGPointModel secondaryPoint) {
        m_secondaryPoint = secondaryPoint;
    }

    /**
     * Name of the link direction, see TGLinkDirectionEnum:
     * - can be certain compass directions like NW, NE, etc.
     * - can also be more generic directions like: Positive Direction, Negative Direction.
     * - can also be one of the following: Any Other, Not Directional, Both Directions.
     */
    @Nullable
    public String getLinkDirection() {
        return m_linkDirection;
    }

    public void setLinkDirection(@Nullable String linkDirection) {
        m_linkDirection = linkDirection;
    }

    /**
     * Constructor for TGLocationModel.
     */
    private TGLocationModel(@NotNull Parcel source) {
        // The class loader is needed to rebuild the nested TGPointModel entries.
        Bundle bundle = source.readBundle(TGLocationModel.class.getClassLoader());

        // The one-argument getString yields null for a missing key, matching the @Nullable fields,
        // unlike the "" default used for required strings elsewhere.
        m_locationName = bundle.getString(LOCATION_NAME_KEY);
        m_fipsCode = bundle.getInt(FIPS_CODE_KEY);
        m_linkOwnership = bundle.getString(LINK_OWNERSHIP_KEY);
        m_routeDesignator = bundle.getString(ROUTE_DESIGNATOR_KEY);
        m_primaryPoint = bundle.getParcelable(PRIMARY_POINT_KEY);
        m_secondaryPoint = bundle.getParcelable(SECONDARY_POINT_KEY);
        m_linkDirection = bundle.getString(LINK_DIRECTION_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // Capacity 7 matches the seven puts below; null strings and points are stored as null
        // entries and read back as null.
        Bundle bundle = new Bundle(7);

        bundle.putString(LOCATION_NAME_KEY, m_locationName);
        bundle.putInt(FIPS_CODE_KEY, m_fipsCode);
        bundle.putString(LINK_OWNERSHIP_KEY, m_linkOwnership);
        bundle.putString(ROUTE_DESIGNATOR_KEY, m_routeDesignator);
        bundle.putParcelable(PRIMARY_POINT_KEY, m_primaryPoint);
        bundle.putParcelable(SECONDARY_POINT_KEY, m_secondaryPoint);
        bundle.putString(LINK_DIRECTION_KEY, m_linkDirection);

        dest.writeBundle(bundle);
    }
}
