package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a latitude lng pair, in Google Directions, this is how you know the location of a specific...
 * Step
 * Leg
 * Trip
 */
public class GoogleLocation implements Parcelable {
    private double m_lat = 0.0;
    private double m_lng = 0.0;

    public GoogleLocation() {
    }

    /**
     * The keys "lat" and "lng" must match the ones written in writeToParcel.
     */
    private GoogleLocation(@NotNull Parcel in) {
        Bundle bundle = in.readBundle(GoogleLocation.class.getClassLoader());
        m_lat = bundle.getDouble("lat", 0.0);
        m_lng = bundle.getDouble("lng", 0.0);
    }

    public double getLat() {
        return m_lat;
    } // end getLat

    public void setLat(double val) {
        m_lat = val;
    } // end setLat

    public double getLng() {
        return m_lng;
    } // end getLng

    public void setLng(double val) {
        m_lng = val;
    } // end setLng

    /**
     * LatLng clamps latitude to [-90, 90] and wraps longitude into [-180, 180). A stored lng of
     * 190.0 therefore comes back here as -170.0, while getLng() still returns 190.0.
     */
    public LatLng asLatLng() {
        return new LatLng(getLat(), getLng());
    } // end asLatLng

    /**
     * Both fields are primitives, so the copy is fully independent of this instance.
     */
    @NotNull public GoogleLocation copy() {
        GoogleLocation obj = new GoogleLocation();
        obj.m_lat = m_lat;
        obj.m_lng = m_lng;
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    } // end describeContents

    @Override
    public void writeToParcel(@NotNull Parcel dest, int i) {
        Bundle bundle = new Bundle(2); // state how many objects are stored in the bundle
        bundle.putDouble("lat", m_lat);
        bundle.putDouble("lng", m_lng);
        dest.writeBundle(bundle);
    } // end writeToParcel

    public static final Parcelable.Creator<GoogleLocation> CREATOR = new Creator<GoogleLocation>() {
        @Override
        public GoogleLocation createFromParcel(@NotNull Parcel source) {
            return new GoogleLocation(source);
        }

        @Override
        public GoogleLocation[] newArray(int size) {
            return new GoogleLocation[size];
        }
    };
} // end class GoogleLocation
