/*
 * Holds a place's viewport and point location, either of which may be null. It is parceled as one
 * Bundle that nests both values. GooglePlaceDetails.processJSONResponse checks each for null
 * before converting it.
 */
package crc.carsapp.models.googlePlaces.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.usertripskit.models.json.GoogleLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoogleGeometry implements Parcelable {
    public static final Creator<GoogleGeometry> CREATOR = new Creator<GoogleGeometry>() {
        @Override
        public GoogleGeometry createFromParcel(@NotNull Parcel in) {
            return new GoogleGeometry(in);
        }

        @Override
        public GoogleGeometry[] newArray(int size) {
            return new GoogleGeometry[size];
        }
    };

    /**
     * Null when no viewport was set; GooglePlaceDetails then leaves its bounds unchanged.
     */
    @Nullable
    private GoogleViewport m_viewport;
    /**
     * Null when no location was set; GooglePlaceDetails then leaves its location unchanged.
     */
    @Nullable
    private GoogleLocation m_location;

    private static final String GOOGLE_GEOMETRY_VIEWPORT_KEY = "viewport";
    private static final String GOOGLE_GEOMETRY_LOCATION_KEY = "location";

    public GoogleGeometry() {
    }

    @Nullable
    public GoogleViewport getViewport() {
        return m_viewport;
    }

    public void setViewport(@Nullable GoogleViewport viewport) {
        this.m_viewport = viewport;
    }

    @Nullable
    public GoogleLocation getLocation() {
        return m_location;
    }

    public void setLocation(@Nullable GoogleLocation location) {
        this.m_location = location;
    }

    /**
     * The class loader lets the Bundle rebuild the nested GoogleViewport and GoogleLocation
     * objects; a key absent from the Bundle gives null, which both fields allow.
     */
    private GoogleGeometry(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GoogleGeometry.class.getClassLoader());
        m_viewport = bundle.getParcelable(GOOGLE_GEOMETRY_VIEWPORT_KEY);
        m_location = bundle.getParcelable(GOOGLE_GEOMETRY_LOCATION_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Bundle bundle = new Bundle(2);
        // Null values are stored as null, so a geometry without a viewport or location unparcels
        // the same way.
        bundle.putParcelable(GOOGLE_GEOMETRY_VIEWPORT_KEY, m_viewport);
        bundle.putParcelable(GOOGLE_GEOMETRY_LOCATION_KEY, m_location);

        parcel.writeBundle(bundle);
    }
}
