/*
 * Holds a viewport as a southwest and a northeast GoogleLocation. It parcels them as nested
 * Parcelables inside one Bundle and turns them into a Maps LatLngBounds through asLatLngBounds.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;

import org.jetbrains.annotations.NotNull;

/**
 * Bounds contains the viewport bounding box as southwest and northeast.
 */
public class GoogleBounds implements Parcelable {
    /**
     * Both corners start as locations at 0,0, so a new object has non-null corners before any
     * setter runs.
     */
    private @NotNull GoogleLocation m_southwest = new GoogleLocation();
    private @NotNull GoogleLocation m_northeast = new GoogleLocation();

    public GoogleBounds() { }

    private GoogleBounds(@NotNull Parcel parcel) {
        // Passing this class loader lets the Bundle unmarshal the nested GoogleLocation entries
        // that getParcelable reads below.
        Bundle bundle = parcel.readBundle(GoogleBounds.class.getClassLoader());
        m_southwest = bundle.getParcelable("southwest");
        m_northeast = bundle.getParcelable("northeast");
    }

    public @NotNull GoogleLocation getSouthwest() {
        return m_southwest;
    }

    public void setSouthwest(@NotNull GoogleLocation val) {
        m_southwest = val;
    }

    public @NotNull GoogleLocation getNortheast() {
        return m_northeast;
    }

    public void setNortheast(@NotNull GoogleLocation val) {
        m_northeast = val;
    }

    /**
     * Each corner goes through GoogleLocation.asLatLng. LatLngBounds throws
     * IllegalArgumentException when the southwest latitude is above the northeast one, so the
     * southwest corner must not lie north of the northeast corner.
     */
    public LatLngBounds asLatLngBounds() {
        return new LatLngBounds(getSouthwest().asLatLng(), getNortheast().asLatLng());
    } // end asLatLngBounds

    @Override
    public int describeContents() {
        return 0;
    } // end describeContents

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(2); // state how many objects are stored in the bundle
        bundle.putParcelable("southwest", m_southwest);
        bundle.putParcelable("northeast", m_northeast);
        parcel.writeBundle(bundle);
    } // end writeToParcel

    public static final Creator<GoogleBounds> CREATOR = new Creator<GoogleBounds>() {
        @Override
        public GoogleBounds createFromParcel(@NotNull Parcel parcel) {
            return new GoogleBounds(parcel);
        }

        @Override
        public GoogleBounds[] newArray(int size) {
            return new GoogleBounds[size];
        }
    };
}
