/*
 * Represents a line as a list of positions, each stored as [longitude, latitude] (the order
 * GeoJSON uses), under a type string that defaults to LineString. One constructor builds these
 * lists from Google Maps LatLng points, and asLatLngArray converts them back, swapping the order
 * again. For an Android Parcel, writeToParcel writes a Bundle with the type followed by raw counts
 * and doubles. The private constructor behind CREATOR must read them back in exactly that
 * sequence.
 */
package crc.apikit.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import crc.apikit.CrcLogger;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TGLineString implements Parcelable {
    private static final String LOG_TAG = "LineString";

    private static final String LINE_TYPE_KEY = "type";
    private static final String LINE_STRING_TYPE = "LineString";

    // private
    @NotNull
    private String m_type = "";

    @NotNull
    private List<List<Double>> m_coordinates = new ArrayList<>();

    public TGLineString() {
        m_type = LINE_STRING_TYPE;
    }

    /**
     * Each LatLng becomes a two-element list with longitude first, so LatLng(45.0, -84.5) is
     * stored as [-84.5, 45.0].
     */
    public TGLineString(@NotNull ArrayList<LatLng> coordinatesArray) {
        m_type = LINE_STRING_TYPE;

        List<List<Double>> doubleCoordinates = new ArrayList<>(coordinatesArray.size());

        for (LatLng coordinate : coordinatesArray) {
            ArrayList<Double> singleCoordinate = new ArrayList<>(2);
            singleCoordinate.add(coordinate.longitude);
            singleCoordinate.add(coordinate.latitude);
            doubleCoordinates.add(singleCoordinate);
        }

        m_coordinates = doubleCoordinates;
    }

    @NotNull
    public String getType() {
        return m_type;
    }

    public void setType(@NotNull String type) {
        m_type = type;
    }

    @NotNull
    public List<List<Double>> getCoordinates() {
        return m_coordinates;
    }

    public void setCoordinates(List<List<Double>> coordinates) {
        m_coordinates = coordinates;
    }

    // /////////////////////////////////
    // Parcelable Implementation
    // /////////////////////////////////

    public static final Parcelable.Creator<TGLineString> CREATOR = new Parcelable.Creator<TGLineString>() {
        public TGLineString createFromParcel(@NotNull Parcel in) {
            return new TGLineString(in);
        }

        public TGLineString[] newArray(int size) {
            return new TGLineString[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Bundle parcelBundle = new Bundle();
        parcelBundle.putString(LINE_TYPE_KEY, m_type);

        // The Bundle holds only the type. The coordinates follow it directly in the Parcel,
        // outside the Bundle.
        parcel.writeBundle(parcelBundle);

        // After the Bundle comes the outer count, then for each position its size followed by that
        // many doubles. Two points give 2, 2, lon, lat, 2, lon, lat.
        parcel.writeInt(m_coordinates.size());

        for (int i = 0; i < m_coordinates.size() ; i++) {
            List<Double> arrayList = m_coordinates.get(i);
            int arrayListSize = arrayList.size();

            parcel.writeInt(arrayListSize);

            for (Double aDouble : arrayList) {
                // A null element throws NullPointerException here when it is unboxed.
                parcel.writeDouble(aDouble);
            }
        }
    }

    private TGLineString(@NotNull Parcel parcel) {
        Bundle parcelBundle = parcel.readBundle(TGLineString.class.getClassLoader());

        // A missing type key falls back to LineString rather than the empty string.
        m_type = parcelBundle.getString(LINE_TYPE_KEY, LINE_STRING_TYPE);

        CrcLogger.LOG_ERROR(LOG_TAG, "Reconstructing our station report raw data fields into hash map");

        m_coordinates = new ArrayList<>();

        // Reads the counts in the order writeToParcel wrote them. Each inner list is presized from
        // its stored count.
        int hashSize = parcel.readInt();
        for (int i = 0; i < hashSize; i++) {
            int arrayListSize = parcel.readInt();
            List<Double> arrayList = new ArrayList<>(arrayListSize);
            for (int j = 0; j < arrayListSize; j++) {
                Double aDouble = parcel.readDouble();
                arrayList.add(aDouble);
            }
            m_coordinates.add(arrayList);
        }
    }

    @NotNull
    public ArrayList<LatLng> asLatLngArray() {
        ArrayList<LatLng> coordinatesArray = new ArrayList<>(m_coordinates.size());

        for (List<Double> coordinate : m_coordinates) {
            // Only entries with exactly two values are converted. A position with three values,
            // such as one that carries altitude, is logged and dropped, so the result can be
            // shorter than the coordinate list.
            if(coordinate.size() == 2) {
                // Index 1 is the latitude and index 0 the longitude, which undoes the order used
                // when storing.
                LatLng latLng = new LatLng(coordinate.get(1), coordinate.get(0));
                coordinatesArray.add(latLng);
            } else {
                CrcLogger.LOG_ERROR(LOG_TAG, "List of coordinates does not contain a lat/lon pair");
            }
        }

        return coordinatesArray;
    }
}
