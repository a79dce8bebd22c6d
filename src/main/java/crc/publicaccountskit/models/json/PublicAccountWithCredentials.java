/*
 * Pairs a PublicAccount with its PublicAccountsAuthToken, both as one JSON object and as one
 * Parcelable. In JSON the account appears under "userAccount" through the getter's @JsonProperty.
 * The Parcel form nests both objects in a single Bundle under "userAccount" and "authToken".
 */
package crc.publicaccountskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import crc.publicaccountskit.models.PublicAccount;
import crc.publicaccountskit.models.PublicAccountsAuthToken;

import org.jetbrains.annotations.NotNull;

/**
 * A model for representing a public account and its auth token.
 */
public class PublicAccountWithCredentials implements Parcelable {

    @NotNull
    private PublicAccount m_publicAccount;

    @NotNull
    private PublicAccountsAuthToken m_authToken;

    /**
     * The same keys serve the Bundle and, for the account, the JSON property name.
     */
    private static final String PUBLIC_ACCOUNT_USER_ACCOUNT_KEY = "userAccount";
    private static final String PUBLIC_ACCOUNT_AUTH_TOKEN_KEY = "authToken";

    /**
     * Sets neither field; both are filled through the setters.
     */
    public PublicAccountWithCredentials() {}

    @JsonProperty(PUBLIC_ACCOUNT_USER_ACCOUNT_KEY)
    @NotNull
    public PublicAccount getPublicAccount() {
        return m_publicAccount;
    }

    public void setPublicAccount(@NotNull PublicAccount publicAccount) {
        m_publicAccount = publicAccount;
    }

    @NotNull
    public PublicAccountsAuthToken getAuthToken() {
        return m_authToken;
    }

    public void setAuthToken(@NotNull PublicAccountsAuthToken authToken) {
        m_authToken = authToken;
    }

    private PublicAccountWithCredentials(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(PublicAccountWithCredentials.class.getClassLoader());
        // Each nested object is rebuilt through its own CREATOR, using the loader passed to
        // readBundle, and a missing key yields null. For the token, only its id and account ID
        // come back.
        m_publicAccount = bundle.getParcelable(PUBLIC_ACCOUNT_USER_ACCOUNT_KEY);
        m_authToken = bundle.getParcelable(PUBLIC_ACCOUNT_AUTH_TOKEN_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(2);
        bundle.putParcelable(PUBLIC_ACCOUNT_USER_ACCOUNT_KEY, m_publicAccount);
        // Each value writes itself into this Bundle through its own writeToParcel.
        bundle.putParcelable(PUBLIC_ACCOUNT_AUTH_TOKEN_KEY, m_authToken);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator<PublicAccountWithCredentials> CREATOR = new Parcelable.Creator<PublicAccountWithCredentials>() {
        @Override
        public PublicAccountWithCredentials createFromParcel(@NotNull Parcel parcel) {
            return new PublicAccountWithCredentials(parcel);
        }

        @Override
        public PublicAccountWithCredentials[] newArray(int i) {
            return new PublicAccountWithCredentials[i];
        }
    };
}
