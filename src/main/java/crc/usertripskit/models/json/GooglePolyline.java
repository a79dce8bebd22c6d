/*
 * Wraps one encoded polyline string, stored as is with no decoding here, and parcels it as the
 * single points entry of a Bundle.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class GooglePolyline implements Parcelable {
    private @NotNull String m_points = "";

    public GooglePolyline() { }

    /**
     * A Bundle without the points key yields an empty string, matching a new GooglePolyline().
     */
    private GooglePolyline(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GooglePolyline.class.getClassLoader());
        m_points = bundle.getString("points", "");
    }

    public @NotNull String getPoints() {
        return m_points;
    }

    public void setPoints(@NotNull String val) {
        m_points = val;
    }

    @Override
    public int describeContents() {
        return 0;
    } // end describeContents

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(1); // state how many objects are stored in the bundle
        // The key points must match the one the parcel constructor reads.
        bundle.putString("points", m_points);
        parcel.writeBundle(bundle);
    } // end writeToParcel

    /**
     * CREATOR hands parcels to the private constructor, the only path that reads this Bundle back.
     */
    public static final Creator<GooglePolyline> CREATOR = new Creator<GooglePolyline>() {
        @Override
        public GooglePolyline createFromParcel(@NotNull Parcel parcel) {
            return new GooglePolyline(parcel);
        }

        @Override
        public GooglePolyline[] newArray(int size) {
            return new GooglePolyline[size];
        }
    };
}
