/*
 * Holds a point's latitude, longitude and linear reference as three doubles and carries them
 * across Android Parcels. writeToParcel packs the three fields into a Bundle under fixed string
 * keys, and the private Parcel constructor, which the platform reaches through CREATOR, reads the
 * same Bundle back, so both sides must keep to the same keys.
 */
package crc.eventreportskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * <p>A point with latitude, longitude and a linear reference</p>
 */
public class TGPointModel implements Parcelable {

    private final static String LATITUDE_KEY = "lat";

    private final static String LONGITUDE_KEY = "lon";

    private final static String LINEAR_REFERENCE_KEY = "linearReference";

    /**
     * The platform finds this through the public static field named CREATOR when it rebuilds
     * instances or arrays from a Parcel, so the field's name and modifiers must stay as they are.
     */
    public final static Parcelable.Creator<TGPointModel> CREATOR = new
            Creator<TGPointModel>() {
        public TGPointModel createFromParcel(@NotNull Parcel in) {
            return new TGPointModel(in);
        }

        public TGPointModel[] newArray(int size) {
            return new TGPointModel[size];
        }
    };
    private double  m_lat;
    private double  m_lon;
    private double  m_linearReference;

    private TGPointModel(@NotNull Parcel in) {
        // getDouble returns 0.0 for a missing key, so a Bundle without a value yields zero rather
        // than an error.
        Bundle data = in.readBundle(TGPointModel.class.getClassLoader());
        m_lat = data.getDouble(LATITUDE_KEY);
        m_lon = data.getDouble(LONGITUDE_KEY);
        m_linearReference = data.getDouble(LINEAR_REFERENCE_KEY);
    }

    /**
     * All three values stay at 0.0 until their setters are called.
     */
    public TGPointModel() {

    }

    public double getLat() {
        return m_lat;
    }

    public void setLat(double lat) {
        m_lat = lat;
    }

    public double getLon() {
        return m_lon;
    }

    public void setLon(double lon) {
        m_lon = lon;
    }

    public double getLinearReference() {
        return m_linearReference;
    }

    public void setLinearReference(double linearReference) {
        m_linearReference = linearReference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // The capacity of 3 matches the three entries put below.
        Bundle data = new Bundle(3);
        data.putDouble(LATITUDE_KEY, m_lat);

        data.putDouble(LONGITUDE_KEY, m_lon);

        data.putDouble(LINEAR_REFERENCE_KEY, m_linearReference);

        dest.writeBundle(data);
    }
}
