/*
 * Carries one road-weather station location as plain fields with getters and setters, and can be
 * sent between Android components as a Parcelable. writeToParcel packs every field into a Bundle
 * under the string keys below, and the private Parcel constructor, reached only through CREATOR,
 * reads them back by the same keys. Renaming a key on one side only makes that field fall back to
 * its default on read. getPosition joins latitude and longitude into a map LatLng, built anew on
 * each call.
 */
package crc.carsapp.modules.rwis.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RwisLocation implements Parcelable
{
    /**
     * Bundle keys shared by writeToParcel and the Parcel constructor; both sides must use the same
     * constant for each field.
     */
    private static final String RWIS_LOCATION_FIPS_KEY = "fips";
	private static final String RWIS_LOCATION_ROUTE_ID_KEY = "routeId";
	private static final String RWIS_LOCATION_LOCAL_ROAD_KEY = "localRoad";
	private static final String RWIS_LOCATION_LATITUDE_KEY = "latitude";
	private static final String RWIS_LOCATION_LONGITUDE_KEY = "longitude";
	private static final String RWIS_LOCATION_LINEAR_REFERENCE_KEY = "linearReference";
	private static final String RWIS_LOCATION_CITY_REFERENCE_KEY = "cityReference";

    private int m_fips;
    /**
     * Starts as empty rather than null, and the Parcel constructor defaults it to empty as well.
     */
    @NotNull private String m_routeId = "";
	private boolean m_localRoad;
	private double m_latitude;
	private double m_longitude;
    private double m_linearReference;
	/**
	 * May be null on a new instance, but after a round trip through a Parcel a null becomes "",
	 * because Bundle.getString with a default also returns the default for a stored null.
	 */
	@Nullable private String m_cityReference;

	public RwisLocation() {}

	private RwisLocation(@NotNull Parcel parcel) {
		// Passing this class's loader lets the Bundle resolve classes while unparcelling; the
		// fields themselves are all primitives or strings.
		Bundle bundle = parcel.readBundle(RwisLocation.class.getClassLoader());

		m_fips = bundle.getInt(RWIS_LOCATION_FIPS_KEY);
		m_routeId = bundle.getString(RWIS_LOCATION_ROUTE_ID_KEY, "");
		m_localRoad = bundle.getBoolean(RWIS_LOCATION_LOCAL_ROAD_KEY);
		m_latitude = bundle.getDouble(RWIS_LOCATION_LATITUDE_KEY);
		m_longitude = bundle.getDouble(RWIS_LOCATION_LONGITUDE_KEY);
		m_linearReference = bundle.getDouble(RWIS_LOCATION_LINEAR_REFERENCE_KEY, 0);
		m_cityReference = bundle.getString(RWIS_LOCATION_CITY_REFERENCE_KEY, "");
	}

    // Start Accessors / Mutators

    public int getFips() {
        return m_fips;
    }

    public void setFips(int value) {
        m_fips = value;
    }

    @NotNull public String getRouteId() {
        return m_routeId;
    }

    public void setRouteId(@NotNull String value) {
        m_routeId = value;
    }

    public boolean getLocalRoad() {
        return m_localRoad;
    }

    public void setLocalRoad(boolean value) {
        m_localRoad = value;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public void setLatitude(double value) {
        m_latitude = value;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public void setLongitude(double value) {
        m_longitude = value;
    }

    public double getLinearReference() {
        return m_linearReference;
    }

    public void setLinearReference(double value) {
        m_linearReference = value;
    }

    @Nullable public String getCityReference() {
        return m_cityReference;
    }

    public void setCityReference(@Nullable String value) {
        m_cityReference = value;
    }

	/**
	 * Derived from the two coordinate fields, so it is kept out of Jackson JSON to avoid writing a
	 * redundant position property.
	 */
	@JsonIgnore
    @NotNull public LatLng getPosition() {
	    return new LatLng(m_latitude, m_longitude);
    }

    // End Accessors / Mutators

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	public static final Parcelable.Creator<RwisLocation> CREATOR = new Parcelable.Creator<RwisLocation>() {
		public RwisLocation createFromParcel(@NotNull Parcel in) {
			return new RwisLocation(in);
		}

		public RwisLocation[] newArray(int size) {
			return new RwisLocation[size];
		}
	};

	@Override
	public void writeToParcel(@NotNull Parcel parcel, int i) {
		// Seven entries are put, so a capacity of 8 avoids regrowth.
		Bundle bundle = new Bundle(8);
		bundle.putInt(RWIS_LOCATION_FIPS_KEY, m_fips);
		bundle.putString(RWIS_LOCATION_ROUTE_ID_KEY, m_routeId);
		bundle.putBoolean(RWIS_LOCATION_LOCAL_ROAD_KEY, m_localRoad);
		bundle.putDouble(RWIS_LOCATION_LATITUDE_KEY, m_latitude);
		bundle.putDouble(RWIS_LOCATION_LONGITUDE_KEY, m_longitude);
		bundle.putDouble(RWIS_LOCATION_LINEAR_REFERENCE_KEY, m_linearReference);
		bundle.putString(RWIS_LOCATION_CITY_REFERENCE_KEY, m_cityReference);
		parcel.writeBundle(bundle);
	}
}
