/*
 * Holds a fare amount as a double together with its currency string, and parcels both through one
 * Bundle under the keys value and currency.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class GoogleFare implements Parcelable {
    private double m_value = 0;
    private @NotNull String m_currency = "";

    public GoogleFare() { }

    /**
     * Absent keys fall back to 0.0 and an empty string, the same values the field initializers
     * give.
     */
    private GoogleFare(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GoogleFare.class.getClassLoader());
        m_value = bundle.getDouble("value", 0.0);
        m_currency = bundle.getString("currency", "");
    } // end constructor

    public double getValue() {
        return m_value;
    }

    public void setValue(double val) {
        m_value = val;
    }

    public @NotNull String getCurrency() {
        return m_currency;
    }

    public void setCurrency(@NotNull String val) {
        m_currency = val;
    }

    @Override
    public int describeContents() {
        return 0;
    } // end describeContents

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // The capacity of two matches the two entries put below, and the keys must match those
        // read in the parcel constructor.
        Bundle bundle = new Bundle(2); // state how many objects are stored in the bundle
        bundle.putDouble("value", m_value);
        bundle.putString("currency", m_currency);
        parcel.writeBundle(bundle);
    } // end writeToParcel

    /**
     * CREATOR is the static field Android looks up to rebuild a GoogleFare from a parcel through
     * the private constructor.
     */
    public static final Creator<GoogleFare> CREATOR = new Creator<GoogleFare>() {
        @Override
        public GoogleFare createFromParcel(@NotNull Parcel parcel) {
            return new GoogleFare(parcel);
        }

        @Override
        public GoogleFare[] newArray(int size) {
            return new GoogleFare[size];
        }
    };
}
