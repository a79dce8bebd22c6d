/*
 * Holds the user ID, password and lifespan sent to ask for a public account auth token.
 * PublicAccountsAuthToken.create builds one from a user ID and password and posts it as JSON. The
 * lifespan starts as a new AuthTokenLifespan of 365 DAYS. The Parcel form stores all three values
 * in one Bundle, with the lifespan as a nested Parcelable.
 */
package crc.publicaccountskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * A class for describing a public account auth token request.
 */
public class AuthTokenRequest implements Parcelable {

    @NotNull
    private String m_userId = "";

    @NotNull
    private String m_password = "";

    /**
     * Both public constructors keep this default. Only setLifespan or the parcel constructor
     * replace it.
     */
    @NotNull
    private AuthTokenLifespan m_lifespan = new AuthTokenLifespan();

    /**
     * These keys name the three Bundle entries on both the write and read sides.
     */
    private static final String AUTH_TOKEN_USER_ID_KEY = "userId";
    private static final String AUTH_TOKEN_PASSWORD_KEY = "password";
    private static final String AUTH_TOKEN_LIFESPAN_KEY = "lifespan";

    /**
     * Constructor.
     */
    public AuthTokenRequest() {}

    private AuthTokenRequest(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(AuthTokenRequest.class.getClassLoader());
        m_userId = bundle.getString(AUTH_TOKEN_USER_ID_KEY, "");
        m_password = bundle.getString(AUTH_TOKEN_PASSWORD_KEY, "");
        // readBundle was given this class's loader, which the Bundle uses to rebuild the nested
        // AuthTokenLifespan through its CREATOR.
        m_lifespan = bundle.getParcelable(AUTH_TOKEN_LIFESPAN_KEY);
    }

    /**
     * Constructor.
     * @param userId the user ID
     * @param password the user's password
     */
    public AuthTokenRequest(@NotNull String userId, @NotNull String password) {
        m_userId = userId;
        m_password = password;
    }

    @NotNull
    public String getUserId() {
        return m_userId;
    }

    public void setUserId(@NotNull String userId) {
        m_userId = userId;
    }

    @NotNull
    public String getPassword() {
        return m_password;
    }

    public void setPassword(@NotNull String password) {
        m_password = password;
    }

    @NotNull
    public AuthTokenLifespan getLifespan() {
        return m_lifespan;
    }

    public void setLifespan(@NotNull AuthTokenLifespan lifespan) {
        m_lifespan = lifespan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(3);
        bundle.putString(AUTH_TOKEN_USER_ID_KEY, m_userId);
        bundle.putString(AUTH_TOKEN_PASSWORD_KEY, m_password);
        // Nested with putParcelable, so the lifespan's own writeToParcel writes its time and units
        // inside this Bundle.
        bundle.putParcelable(AUTH_TOKEN_LIFESPAN_KEY, m_lifespan);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator<AuthTokenRequest> CREATOR = new Parcelable.Creator<AuthTokenRequest>() {
        @Override
        public AuthTokenRequest createFromParcel(@NotNull Parcel parcel) {
            return new AuthTokenRequest(parcel);
        }

        @Override
        public AuthTokenRequest[] newArray(int i) {
            return new AuthTokenRequest[i];
        }
    };
}
