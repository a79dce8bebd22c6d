/*
 * Holds a public account's first and last name as two strings and passes them as a Parcelable.
 * Both default to "". writeToParcel and the parcel constructor agree on the Bundle keys
 * "firstName" and "lastName".
 */
package crc.publicaccountskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * A model for representing a public account's name.
 */
public class AccountName implements Parcelable {

    /**
     * Both names start as "" so a no-argument instance holds empty strings, not null.
     */
    @NotNull
    private String m_firstName = "";

    @NotNull
    private String m_lastName = "";

    /**
     * Constructor.
     */
    public AccountName() {}

    private AccountName(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(AccountName.class.getClassLoader());
        // The "" defaults cover a key that is absent or mapped to null. For example, a Bundle
        // holding only firstName yields an empty last name.
        m_firstName = bundle.getString("firstName", "");
        m_lastName = bundle.getString("lastName", "");
    }

    /**
     * Constructor.
     * @param firstName the account's first name
     * @param lastName the account's last name
     */
    public AccountName(@NotNull String firstName, @NotNull String lastName) {
        m_firstName = firstName;
        m_lastName = lastName;
    }

    @NotNull
    public String getFirstName() {
        return m_firstName;
    }

    public void setFirstName(@NotNull String firstName) {
        m_firstName = firstName;
    }

    @NotNull
    public String getLastName() {
        return m_lastName;
    }

    public void setLastName(@NotNull String lastName) {
        m_lastName = lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // The Bundle is sized for its two entries. Renaming a key here needs the same change in
        // the parcel constructor.
        Bundle bundle = new Bundle(2);
        bundle.putString("firstName", m_firstName);
        bundle.putString("lastName", m_lastName);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator<AccountName> CREATOR = new Parcelable.Creator<AccountName>() {
        @Override
        public AccountName createFromParcel(@NotNull Parcel parcel) {
            return new AccountName(parcel);
        }

        @Override
        public AccountName[] newArray(int i) {
            return new AccountName[i];
        }
    };
}
