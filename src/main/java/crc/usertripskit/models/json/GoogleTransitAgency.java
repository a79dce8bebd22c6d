/*
 * Holds a transit agency's name, URL and phone as strings, parcels all three through one Bundle
 * under fixed keys, and can make a field-by-field copy. Each string defaults to empty, both in a
 * new object and when a parcel lacks its key.
 */
package crc.usertripskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class GoogleTransitAgency implements Parcelable {
    private @NotNull String m_name = "";
    private @NotNull String m_url = "";
    private @NotNull String m_phone = "";

    public GoogleTransitAgency() { }

    /**
     * The keys name, url and phone read here must stay identical to those written in
     * writeToParcel.
     */
    private GoogleTransitAgency(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(GoogleTransitAgency.class.getClassLoader());
        m_name = bundle.getString("name", "");
        m_url = bundle.getString("url", "");
        m_phone = bundle.getString("phone", "");
    }

    public @NotNull String getName() {
        return m_name;
    }

    public void setName(@NotNull String val) {
        m_name = val;
    }

    public @NotNull String getUrl() {
        return m_url;
    }

    public void setUrl(@NotNull String val) {
        m_url = val;
    }

    public @NotNull String getPhone() {
        return m_phone;
    }

    public void setPhone(@NotNull String val) {
        m_phone = val;
    }

    /**
     * Assigns the fields directly rather than through setters. The copy shares the same String
     * instances, and String cannot be changed, so replacing a field through a setter on either
     * object leaves the other unchanged.
     */
    @NotNull public GoogleTransitAgency copy() {
        GoogleTransitAgency obj = new GoogleTransitAgency();
        obj.m_name = m_name;
        obj.m_url = m_url;
        obj.m_phone = m_phone;
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    } // end describeContents

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // The capacity of three matches the three entries put below.
        Bundle bundle = new Bundle(3); // state how many objects are stored in the bundle
        bundle.putString("name", m_name);
        bundle.putString("url", m_url);
        bundle.putString("phone", m_phone);
        parcel.writeBundle(bundle);
    } // end writeToParcel

    public static final Creator<GoogleTransitAgency> CREATOR = new Creator<GoogleTransitAgency>() {
        @Override
        public GoogleTransitAgency createFromParcel(@NotNull Parcel parcel) {
            return new GoogleTransitAgency(parcel);
        }

        @Override
        public GoogleTransitAgency[] newArray(int size) {
            return new GoogleTransitAgency[size];
        }
    };
}
