/*
 * Wraps the geometry of a Place Details result and parcels it as a one-entry Bundle nesting the
 * GoogleGeometry.
 */
package crc.carsapp.models.googlePlaces.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class GooglePlaceDetailsResult
        implements Parcelable {
    public static final Creator<GooglePlaceDetailsResult> CREATOR = new Creator<GooglePlaceDetailsResult>() {
        @Override
        public GooglePlaceDetailsResult createFromParcel(@NotNull Parcel in) {
            return new GooglePlaceDetailsResult(in);
        }

        @Override
        public GooglePlaceDetailsResult[] newArray(int size) {
            return new GooglePlaceDetailsResult[size];
        }
    };

    private static final String GOOGLE_PLACE_RESULT_GEOMETRY_KEY = "geometry";

    // JSON properties
    @NotNull
    private GoogleGeometry m_geometry = new GoogleGeometry();

    public GooglePlaceDetailsResult() {
    }

    /**
     * Returns the stored geometry itself; the field starts as an empty GoogleGeometry, so a
     * freshly built result has a geometry whose parts are null.
     */
    public GoogleGeometry getGeometry() {
        return m_geometry;
    }

    public void setGeometry(@NotNull GoogleGeometry geometry) {
        this.m_geometry = geometry;
    }

    /**
     * Reads back the geometry stored under the same key by writeToParcel, using this class's
     * loader to rebuild GoogleGeometry.
     */
    private GooglePlaceDetailsResult(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GooglePlaceDetailsResult.class.getClassLoader());
        m_geometry = bundle.getParcelable(GOOGLE_PLACE_RESULT_GEOMETRY_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        // Capacity 1 matches the single geometry entry.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable(GOOGLE_PLACE_RESULT_GEOMETRY_KEY, m_geometry);

        parcel.writeBundle(bundle);
    }
}
