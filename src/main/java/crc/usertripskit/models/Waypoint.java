/*
 * Holds one trip point as latitude, longitude, an address string and a major flag, and carries it
 * across Android parcels by packing all four values into a single Bundle under fixed keys. A point
 * can be built empty, from a parsed GoogleLocation plus an address, or rebuilt by CREATOR from a
 * parcel. Coordinates are stored as raw doubles and pass through LatLng only in getCoordinate and
 * copy.
 */
package crc.usertripskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;

import crc.usertripskit.models.json.GoogleLocation;

import org.jetbrains.annotations.NotNull;

public class Waypoint implements Parcelable {
    /**
     * writeToParcel and the parcel constructor share these keys; changing one side alone makes the
     * other side read its default.
     */
    private final static String WAYPOINT_LATITUDE_KEY = "lat";
    private final static String WAYPOINT_LONGITUDE_KEY = "lon";
    private final static String WAYPOINT_ADDRESS_KEY = "address";
    private final static String WAYPOINT_MAJOR_KEY = "major";
    private double m_lat = 0.0;
    private double m_lon = 0.0;
    @NotNull private String m_address = "";
    private boolean m_isMajor = true;

    public Waypoint() { }

    /**
     * Each default here matches its field initializer, so a Bundle missing a key yields the same
     * value as new Waypoint().
     */
    private Waypoint(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(Waypoint.class.getClassLoader());
        m_lat = bundle.getDouble(WAYPOINT_LATITUDE_KEY, 0.0);
        m_lon = bundle.getDouble(WAYPOINT_LONGITUDE_KEY, 0.0);
        m_address = bundle.getString(WAYPOINT_ADDRESS_KEY, "");
        m_isMajor = bundle.getBoolean(WAYPOINT_MAJOR_KEY, true);
    }

    /**
     * Only the two doubles are taken from googleLocation, so later changes to that object do not
     * reach this waypoint.
     */
    public Waypoint(@NotNull GoogleLocation googleLocation, @NotNull String googleAddress, boolean isMajor) {
        m_lat = googleLocation.getLat();
        m_lon = googleLocation.getLng();
        m_address = googleAddress;
        m_isMajor = isMajor;
    }

    @JsonIgnore @NotNull public LatLng getCoordinate() {
        return new LatLng(m_lat, m_lon);
    }

    public void setCoordinate(@NotNull LatLng val) {
        m_lat = val.latitude;
        m_lon = val.longitude;
    }

    public double getLat() {
        return m_lat;
    }

    public void setLat(double val) {
        m_lat = val;
    }

    public double getLon() {
        return m_lon;
    }

    public void setLon(double val) {
        m_lon = val;
    }

    @NotNull public String getAddress() {
        return m_address;
    }

    public void setAddress(@NotNull String val) {
        m_address = val;
    }

    public boolean getMajor() {
        return m_isMajor;
    }

    public void setMajor(boolean val) {
        m_isMajor = val;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(4); // one entry per stored attribute
        bundle.putDouble(WAYPOINT_LATITUDE_KEY, m_lat);
        bundle.putDouble(WAYPOINT_LONGITUDE_KEY, m_lon);
        bundle.putString(WAYPOINT_ADDRESS_KEY, m_address);
        bundle.putBoolean(WAYPOINT_MAJOR_KEY, m_isMajor);
        parcel.writeBundle(bundle);
    }

    public static final Creator<Waypoint> CREATOR = new Creator<Waypoint>() {
        @Override
        public Waypoint createFromParcel(@NotNull Parcel parcel) {
            return new Waypoint(parcel);
        }

        @Override
        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };

    /**
     * Because the coordinate goes through LatLng, the copy holds the clamped and wrapped
     * coordinates, not the raw doubles.
     */
    @NotNull public Waypoint copy() {
        Waypoint waypoint = new Waypoint();
        LatLng coord = new LatLng(m_lat, m_lon);
        waypoint.setCoordinate(coord);
        waypoint.setAddress(m_address);
        waypoint.setMajor(m_isMajor);
        return waypoint;
    } // end copy
}
