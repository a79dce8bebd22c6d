/*
 * Holds a public account's phone number and mobile carrier ID, either copied from an AlertSettings
 * or set directly. It passes both as a Parcelable through a Bundle keyed "phoneNumber" and
 * "mobileCarrierId".
 */
package crc.publicaccountskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import crc.publicaccountskit.models.AlertSettings;

import org.jetbrains.annotations.NotNull;

/**
 * A model for representing a public account's phone.
 */
public class AccountPhone implements Parcelable {

    @NotNull
    private String m_phoneNumber = "";

    /**
     * 0 is both the field's default and the value read from a parcel that lacks the key.
     */
    private int m_mobileCarrierId;

    /**
     * Constructor.
     */
    public AccountPhone() {}

    private AccountPhone(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(AccountPhone.class.getClassLoader());
        m_phoneNumber = bundle.getString("phoneNumber", "");
        // Missing keys fall back to "" and 0, which matches a no-argument instance.
        m_mobileCarrierId = bundle.getInt("mobileCarrierId", 0);
    }

    /**
     * Constructor.
     * @param alertSettings the AlertSettings to initialize from
     */
    public AccountPhone(@NotNull AlertSettings alertSettings) {
        // Only these two values are taken from the AlertSettings; none of its other settings enter
        // this object.
        m_phoneNumber = alertSettings.getPhoneNumber();
        m_mobileCarrierId = alertSettings.getMobileCarrierId();
    }

    @NotNull
    public String getPhoneNumber() {
        return m_phoneNumber;
    }

    public void setPhoneNumber(@NotNull String phoneNumber) {
        m_phoneNumber = phoneNumber;
    }

    public int getMobileCarrierId() {
        return m_mobileCarrierId;
    }

    public void setMobileCarrierId(int mobileCarrierId) {
        m_mobileCarrierId = mobileCarrierId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(2);
        bundle.putString("phoneNumber", m_phoneNumber);
        bundle.putInt("mobileCarrierId", m_mobileCarrierId);
        parcel.writeBundle(bundle);
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<AccountPhone> CREATOR = new Parcelable.Creator<AccountPhone>() {
        @Override
        public AccountPhone createFromParcel(@NotNull Parcel parcel) {
            return new AccountPhone(parcel);
        }

        @Override
        public AccountPhone[] newArray(int i) {
            return new AccountPhone[i];
        }
    };
}
