/*
 * Holds one detour as a list of map coordinates plus a one-way flag, converting between that list
 * and a TGLineString and packing both values into a Bundle for Parcel transport. setGeometry
 * replaces the coordinate list with the line string's lat/lng array, getGeometry wraps the current
 * list in a new line string, and the parcel constructor reads back the two keys that writeToParcel
 * stores.
 */
package crc.eventreportskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;

import crc.apikit.json.TGLineString;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class DetourInfo implements Parcelable {
    private static final String DETOUR_INFO_IS_ONE_WAY_KEY = "isOneWay";
    private static final String DETOUR_INFO_GEOMETRY_KEY = "geometry";

    @NotNull public static final Parcelable.Creator<DetourInfo> CREATOR = new Parcelable.Creator<DetourInfo>() {
        public DetourInfo createFromParcel(@NotNull Parcel in) {
            return new DetourInfo(in);
        }
        public DetourInfo[] newArray(int size) {return new DetourInfo[size];}
    };

    private boolean m_isOneWay;
    @NotNull private ArrayList<LatLng> m_coordinates;

    public DetourInfo() {
        m_coordinates = new ArrayList<>();
        // A new detour counts as one-way until setIsOneWay says otherwise.
        m_isOneWay = true;
    }

    private DetourInfo(@NotNull Parcel parcel) {
        m_coordinates = new ArrayList<>();
        // The Bundle is read with this class's loader so the LatLng entries stored under the
        // geometry key can be unparcelled.
        Bundle bundle = parcel.readBundle(DetourInfo.class.getClassLoader());
        m_coordinates = bundle.getParcelableArrayList(DETOUR_INFO_GEOMETRY_KEY);
        m_isOneWay = bundle.getBoolean(DETOUR_INFO_IS_ONE_WAY_KEY);
    }

    /**
     * @param isOneWay boolean value
     */
    public void setIsOneWay(boolean isOneWay) {
        m_isOneWay = isOneWay;
    }

    /**
     * @return boolean value of whether this detour is one way
     */
    public boolean getIsOneWay() {
        return m_isOneWay;
    }

    /**
     * @return a new instance of TGLineString and sets its coordinate array to m_coordinates
     */
    @NotNull
    public TGLineString getGeometry() {
        return new TGLineString(m_coordinates);
    }

    /**
     * @param tgLineString a valid TGLineString with valid values
     */
    public void setGeometry(@NotNull TGLineString tgLineString) {
        m_coordinates = tgLineString.asLatLngArray();
    }

    @NotNull
    @JsonIgnore
    public ArrayList<LatLng> getCoordinates() {
        // Returns the field itself, so a caller's edits change this detour's coordinates;
        // JsonIgnore keeps the raw list out of Jackson output, leaving getGeometry to expose it.
        return m_coordinates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The reader looks entries up by key, so the order of these two puts does not matter.
        Bundle bundle = new Bundle(2);
        bundle.putParcelableArrayList(DETOUR_INFO_GEOMETRY_KEY, m_coordinates);
        bundle.putBoolean(DETOUR_INFO_IS_ONE_WAY_KEY, m_isOneWay);
        parcel.writeBundle(bundle);
    }
}
