/*
 * Holds a viewport as two corner locations, southwest and northeast, each starting as an empty
 * GoogleLocation. GooglePlaceDetails turns both corners into LatLng values and builds LatLngBounds
 * from them. The viewport is parceled as a Bundle that nests both corners.
 */
package crc.carsapp.models.googlePlaces.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.usertripskit.models.json.GoogleLocation;

import org.jetbrains.annotations.NotNull;

public class GoogleViewport implements Parcelable {
    public static final Creator<GoogleViewport> CREATOR = new Creator<GoogleViewport>() {
        @Override
        public GoogleViewport createFromParcel(@NotNull Parcel in) {
            return new GoogleViewport(in);
        }

        @Override
        public GoogleViewport[] newArray(int size) {
            return new GoogleViewport[size];
        }
    };

    private static final String GOOGLE_VIEWPORT_SOUTHWEST_KEY = "southwest";
    private static final String GOOGLE_VIEWPORT_NORTHEAST_KEY = "northeast";

    /**
     * Starts non-null, so getSouthwest().asLatLng() in GooglePlaceDetails has an object to call
     * on.
     */
    @NotNull
    private GoogleLocation m_southwest = new GoogleLocation();
    /**
     * Starts non-null, so getNortheast().asLatLng() in GooglePlaceDetails has an object to call
     * on.
     */
    @NotNull
    private GoogleLocation m_northeast = new GoogleLocation();

    public GoogleViewport() {
    }

    public GoogleLocation getSouthwest() {
        return m_southwest;
    }

    public void setSouthwest(@NotNull GoogleLocation southwest) {
        this.m_southwest = southwest;
    }

    public GoogleLocation getNortheast() {
        return m_northeast;
    }

    public void setNortheast(@NotNull GoogleLocation northeast) {
        this.m_northeast = northeast;
    }

    /**
     * Rebuilds both corners from the keys written by writeToParcel, using this class's loader to
     * rebuild GoogleLocation.
     */
    private GoogleViewport(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GoogleViewport.class.getClassLoader());
        m_southwest = bundle.getParcelable(GOOGLE_VIEWPORT_SOUTHWEST_KEY);
        m_northeast = bundle.getParcelable(GOOGLE_VIEWPORT_NORTHEAST_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // Capacity 2 matches the two corner entries.
        Bundle bundle = new Bundle(2);
        bundle.putParcelable(GOOGLE_VIEWPORT_SOUTHWEST_KEY, m_southwest);
        bundle.putParcelable(GOOGLE_VIEWPORT_NORTHEAST_KEY, m_northeast);

        parcel.writeBundle(bundle);
    }
}
