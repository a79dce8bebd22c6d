/*
 * Holds where a road sign sits and lets that data cross Android Parcel boundaries, for example
 * inside Intent extras. The data includes route, coordinates, linear and city references,
 * description, facing direction and a radians value. writeToParcel packs every field into one
 * Bundle under the key constants declared at the top. The private Parcel constructor, reached
 * through CREATOR, reads the same keys back, so each key and its value type must stay matched on
 * both sides. Values are looked up by key, not read in sequence, so the order of the put and get
 * calls does not have to agree.
 */
package crc.carsapp.modules.signs.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TGRoadSignLocation implements Parcelable {

    // ====================================
    // Constants
    // ====================================

    private static final String SIGN_LOCATION_FIPS_KEY = "fips";
    private static final String SIGN_LOCATION_ROUTE_ID_KEY = "routeId";
    private static final String SIGN_LOCATION_LONGITUDE_KEY = "longitude";
    private static final String SIGN_LOCATION_LATITUDE_KEY = "latitude";
    private static final String SIGN_LOCATION_LINEAR_REFERENCE_KEY = "linearReference";
    private static final String SIGN_LOCATION_CITY_REFERENCE_KEY = "cityReference";
    private static final String SIGN_LOCATION_LOCATION_DESCRIPTION_KEY = "locationDescription";
    private static final String SIGN_LOCATION_SIGN_FACING_DIRECTION_KEY = "signFacingDirection";
    private static final String SIGN_LOCATION_PERPENDICULAR_RADIANS_KEY = "perpendicularRadiansForDirectionOfTravel";

    // ====================================
    // Fields
    // ====================================
    
    private long m_fips;
    @NotNull
    private String m_routeId = "";
    /**
     * Longitude and latitude default to 0, so an instance built with the no-argument constructor
     * and never filled reports the point 0,0.
     */
    private double m_longitude = 0;
    private double m_latitude = 0;
    /**
     * The remaining fields have no initializer, so they hold Java defaults (0.0 or null) until a
     * setter or the Parcel constructor assigns them.
     */
    private double m_linearReference;
    @Nullable
    private String m_cityReference;
    @Nullable
    private String m_locationDescription;
    @Nullable
    private String m_signFacingDirection;
    private double m_perpendicularRadiansForDirectionOfTravel;

    public TGRoadSignLocation() {}

    // ====================================
    // Accessors
    // ====================================

    public long getFips() {
        return m_fips;
    }

    public void setFips(long fips) {
        m_fips = fips;
    }

    @NotNull
    public String getRouteId() {
        return m_routeId;
    }

    public void setRouteId(@NotNull String routeId) {
        m_routeId = routeId;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public void setLongitude(double longitude) {
        m_longitude = longitude;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public void setLatitude(double latitude) {
        m_latitude = latitude;
    }

    public double getLinearReference() {
        return m_linearReference;
    }

    public void setLinearReference(double linearReference) {
        m_linearReference = linearReference;
    }

    @Nullable
    public String getCityReference() {
        return m_cityReference;
    }

    public void setCityReference(@Nullable String cityReference) {
        m_cityReference = cityReference;
    }

    @Nullable
    public String getLocationDescription() {
        return m_locationDescription;
    }

    public void setLocationDescription(@Nullable String locationDescription) {
        m_locationDescription = locationDescription;
    }

    @Nullable
    public String getSignFacingDirection() {
        return m_signFacingDirection;
    }

    public void setSignFacingDirection(@Nullable String signFacingDirection) {
        m_signFacingDirection = signFacingDirection;
    }

    public double getPerpendicularRadiansForDirectionOfTravel() {
        return m_perpendicularRadiansForDirectionOfTravel;
    }

    public void setPerpendicularRadiansForDirectionOfTravel(double perpendicularRadiansForDirectionOfTravel) {
        m_perpendicularRadiansForDirectionOfTravel = perpendicularRadiansForDirectionOfTravel;
    }

    // ====================================
    // Methods
    // ====================================

    private TGRoadSignLocation(@NotNull Parcel parcel) {
        // Rebuilds an instance from the Bundle that writeToParcel wrote, passing this class's
        // loader for unmarshalling. A key absent from the Bundle yields 0 for the long and doubles
        // and null for the nullable strings.
        Bundle bundle = parcel.readBundle(TGRoadSignLocation.class.getClassLoader());
        m_fips = bundle.getLong(SIGN_LOCATION_FIPS_KEY);
        m_routeId = bundle.getString(SIGN_LOCATION_ROUTE_ID_KEY, "");
        m_longitude = bundle.getDouble(SIGN_LOCATION_LONGITUDE_KEY);
        m_latitude = bundle.getDouble(SIGN_LOCATION_LATITUDE_KEY);
        m_linearReference = bundle.getDouble(SIGN_LOCATION_LINEAR_REFERENCE_KEY);
        m_cityReference = bundle.getString(SIGN_LOCATION_CITY_REFERENCE_KEY);
        m_locationDescription = bundle.getString(SIGN_LOCATION_LOCATION_DESCRIPTION_KEY);
        m_signFacingDirection = bundle.getString(SIGN_LOCATION_SIGN_FACING_DIRECTION_KEY);
        m_perpendicularRadiansForDirectionOfTravel = bundle.getDouble(SIGN_LOCATION_PERPENDICULAR_RADIANS_KEY);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Bundle holds only numbers and strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // The capacity of 9 matches the nine values put below. Adding a field means adding a key
        // constant, a put here and a get in the Parcel constructor.
        Bundle bundle = new Bundle(9);
        bundle.putLong(SIGN_LOCATION_FIPS_KEY, m_fips);
        bundle.putString(SIGN_LOCATION_ROUTE_ID_KEY, m_routeId);
        bundle.putDouble(SIGN_LOCATION_LONGITUDE_KEY, m_longitude);
        bundle.putDouble(SIGN_LOCATION_LATITUDE_KEY, m_latitude);
        bundle.putDouble(SIGN_LOCATION_LINEAR_REFERENCE_KEY, m_linearReference);
        bundle.putString(SIGN_LOCATION_CITY_REFERENCE_KEY, m_cityReference);
        bundle.putString(SIGN_LOCATION_LOCATION_DESCRIPTION_KEY, m_locationDescription);
        bundle.putString(SIGN_LOCATION_SIGN_FACING_DIRECTION_KEY, m_signFacingDirection);
        bundle.putDouble(SIGN_LOCATION_PERPENDICULAR_RADIANS_KEY, m_perpendicularRadiansForDirectionOfTravel);
        parcel.writeBundle(bundle);
    }

    /**
     * Android finds this field by the exact name CREATOR when unparceling, so it must stay public,
     * static and named so. createFromParcel passes the Parcel to the private constructor, and
     * newArray gives the framework correctly typed arrays.
     */
    public static final Creator<TGRoadSignLocation> CREATOR = new Creator<TGRoadSignLocation>() {
        @Override
        public TGRoadSignLocation createFromParcel(@NotNull Parcel in) {
            return new TGRoadSignLocation(in);
        }

        @Override
        public TGRoadSignLocation[] newArray(int size) {
            return new TGRoadSignLocation[size];
        }
    };
}
