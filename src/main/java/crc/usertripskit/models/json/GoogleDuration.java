package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * duration - the total duration of a leg or step.
 * It is represented by an object with the following fields:
 *      value - indicates the duration in seconds.
 *              It is used in functional contexts within a program.
 *      text - contains a human-readable representation of the duration.
 *              The value of this field may be localized based on the language included in the request.
 *              It is used to display the route to the user.
 */
public class GoogleDuration implements Parcelable {
    /**
     * Duration in seconds, e.g. 5400.0 for a leg of 1 h 30 min. The text is set separately and is
     * not kept in sync with this value.
     */
    private double m_value = 0;
    private @NotNull String m_text = "";

    public GoogleDuration() { }

    /**
     * Missing keys fall back to 0.0 and "", the values of a fresh instance. The keys must match
     * writeToParcel.
     */
    private GoogleDuration(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GoogleDuration.class.getClassLoader());
        m_value = bundle.getDouble("value", 0.0);
        m_text = bundle.getString("text", "");
    } // end constructor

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

    public static final Creator<GoogleDuration> CREATOR = new Creator<GoogleDuration>() {
        @Override
        public GoogleDuration createFromParcel(@NotNull Parcel parcel) {
            return new GoogleDuration(parcel);
        }

        @Override
        public GoogleDuration[] newArray(int size) {
            return new GoogleDuration[size];
        }
    };
}
