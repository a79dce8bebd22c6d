/*
 * Wraps one email string for a public account so it can be passed as a Parcelable. The value is
 * written into and read back from a single-entry Bundle under the key "email".
 */
package crc.publicaccountskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * A model for representing a public account's email.
 */
public class AccountEmail implements Parcelable {

    /**
     * Starts as "" so a fresh instance holds an empty email rather than null.
     */
    @NotNull
    private String m_email = "";

    /**
     * Constructor.
     */
    public AccountEmail() {}

    private AccountEmail(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(AccountEmail.class.getClassLoader());
        // Falls back to "" when the key is absent or mapped to null.
        m_email = bundle.getString("email", "");
    }

    /**
     * Constructor.
     * @param email the account's email
     */
    public AccountEmail(@NotNull String email) {
        m_email = email;
    }

    @NotNull
    public String getEmail() {
        return m_email;
    }

    public void setEmail(@NotNull String email) {
        m_email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(1);
        bundle.putString("email", m_email);
        parcel.writeBundle(bundle);
    }

    /**
     * Android rebuilds instances through this exact field name.
     */
    public static final Parcelable.Creator<AccountEmail> CREATOR = new Parcelable.Creator<AccountEmail>() {
        @Override
        public AccountEmail createFromParcel(@NotNull Parcel parcel) {
            return new AccountEmail(parcel);
        }

        @Override
        public AccountEmail[] newArray(int i) {
            return new AccountEmail[i];
        }
    };
}
