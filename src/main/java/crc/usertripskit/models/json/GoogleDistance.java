package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * The distance encodes the total length of a leg or step in the route. It is represented by an object containing:
 *      value - indicates the distance in meters. It is used in functional contexts within a program.
 *      text - contains a human-readable representation of the distance, displayed in units as used at the route's origin.
 *              This value may be localized based on the language included in the request.
 *              It is used to display the route to the user.
 *
 */
public class GoogleDistance implements Parcelable {
    /**
     * Distance in meters, e.g. 1609.0 for one mile. The text is set separately and is not kept in
     * sync with this value.
     */
    private double m_value = 0;
    private @NotNull String m_text = "";

    public GoogleDistance() { }

    /**
     * Missing keys fall back to 0.0 and "", the values a new GoogleDistance starts with. The keys
     * must match writeToParcel.
     */
    private GoogleDistance(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GoogleDistance.class.getClassLoader());
        m_value = bundle.getDouble("value", 0.0);
        m_text = bundle.getString("text", "");
    }

    public double getValue() {
        return m_value;
    }

    public void setValue(double val) {
        m_value = val;
    }

    public @NotNull String getText() {
        return m_text;
    }

    public void setText(@NotNull String val) {
        m_text = val;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    } // end describeContents

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(2); // state how many objects are stored in the bundle
        bundle.putDouble("value", m_value);
        bundle.putString("text", m_text);
        parcel.writeBundle(bundle);
    } // end writeToParcel

    public static final Creator<GoogleDistance> CREATOR = new Creator<GoogleDistance>() {
        @Override
        public GoogleDistance createFromParcel(@NotNull Parcel parcel) {
            return new GoogleDistance(parcel);
        }

        @Override
        public GoogleDistance[] newArray(int size) {
            return new GoogleDistance[size];
        }
    };
} // end class
