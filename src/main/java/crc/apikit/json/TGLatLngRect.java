/*
 * Stores a latitude/longitude rectangle as four plain doubles, converts to and from the Google
 * Maps LatLngBounds type, and carries the values through an Android Parcel. The min fields take
 * the southwest corner and the max fields the northeast corner, and asLatLngBounds rebuilds the
 * corners the same way, so a round trip keeps values that are already in range. Parceling stores
 * each double under its own Bundle key, and copy gives an independent instance with the same four
 * values.
 */
package crc.apikit.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.jetbrains.annotations.NotNull;

public class TGLatLngRect implements Parcelable {

    private static final String MIN_LATITUDE_KEY = "minLat";
    private static final String MAX_LATITUDE_KEY = "maxLat";
    private static final String MIN_LONGITUDE_KEY = "minLon";
    private static final String MAX_LONGITUDE_KEY = "maxLon";

    private double m_minLon;
    private double m_minLat;
    private double m_maxLon;
    private double m_maxLat;

    /**
     * Leaves all four bounds at 0.0, a zero-size rectangle at latitude 0, longitude 0.
     */
    public TGLatLngRect() {
    }

    /**
     * No reordering is done. For bounds that cross the 180th meridian the southwest longitude is
     * the larger one, so southwest 170 and northeast -170 give minLon 170 and maxLon -170.
     */
    public TGLatLngRect(@NotNull LatLngBounds llb) {
        m_minLon = llb.southwest.longitude;
        m_minLat = llb.southwest.latitude;
        m_maxLon = llb.northeast.longitude;
        m_maxLat = llb.northeast.latitude;
    }

    public double getMinLon() {
        return m_minLon;
    }

    public void setMinLon(double minLon) {
        m_minLon = minLon;
    }

    public double getMinLat() {
        return m_minLat;
    }

    public void setMinLat(double minLat) {
        m_minLat = minLat;
    }

    public double getMaxLon() {
        return m_maxLon;
    }

    public void setMaxLon(double maxLon) {
        m_maxLon = maxLon;
    }

    public double getMaxLat() {
        return m_maxLat;
    }

    public void setMaxLat(double maxLat) {
        m_maxLat = maxLat;
    }

    // ////////////////////////////////////////////
    // Parcelable Implementation
    // ////////////////////////////////////////////

    public static final Parcelable.Creator<TGLatLngRect> CREATOR = new Parcelable.Creator<TGLatLngRect>() {
        @Override
        public TGLatLngRect createFromParcel(@NotNull Parcel in) {
            return new TGLatLngRect(in);
        }

        @Override
        public TGLatLngRect[] newArray(int size) {
            return new TGLatLngRect[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // Each double goes under its own key, so the reader finds the values by name and not by
        // position.
        Bundle parcelBundle = new Bundle(4);
        parcelBundle.putDouble(MIN_LONGITUDE_KEY, m_minLon);
        parcelBundle.putDouble(MIN_LATITUDE_KEY, m_minLat);
        parcelBundle.putDouble(MAX_LONGITUDE_KEY, m_maxLon);
        parcelBundle.putDouble(MAX_LATITUDE_KEY, m_maxLat);

        parcel.writeBundle(parcelBundle);
    }

    private TGLatLngRect(@NotNull Parcel parcel) {
        // Keys missing from the Bundle read back as 0.0 instead of causing a failure.
        Bundle parcelBundle = parcel.readBundle(TGLatLngRect.class.getClassLoader());
        m_minLon = parcelBundle.getDouble(MIN_LONGITUDE_KEY, 0.0);
        m_minLat = parcelBundle.getDouble(MIN_LATITUDE_KEY, 0.0);
        m_maxLon = parcelBundle.getDouble(MAX_LONGITUDE_KEY, 0.0);
        m_maxLat = parcelBundle.getDouble(MAX_LATITUDE_KEY, 0.0);
    }

    // ////////////////////////////////////////////
    // Utility Functions
    // ////////////////////////////////////////////

    public LatLngBounds asLatLngBounds() {
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so out-of-range
        // fields change here. LatLngBounds throws IllegalArgumentException when the southwest
        // latitude is above the northeast latitude, so minLat must not exceed maxLat. The
        // longitudes are not checked against each other.
        LatLng southwest = new LatLng(m_minLat, m_minLon);
        LatLng northeast = new LatLng(m_maxLat, m_maxLon);
        return new LatLngBounds(southwest, northeast);
    }

    public TGLatLngRect copy() {
        // The fields are primitives, so assigning them gives a fully separate copy.
        TGLatLngRect latLngRect = new TGLatLngRect();

        latLngRect.m_minLon = this.m_minLon;
        latLngRect.m_minLat = this.m_minLat;
        latLngRect.m_maxLon = this.m_maxLon;
        latLngRect.m_maxLat = this.m_maxLat;

        return latLngRect;
    }
}
