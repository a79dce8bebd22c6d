/*
 * Describes how long an auth token should last as a count and a unit string, defaulting to 365
 * "DAYS". It passes both as a Parcelable through a Bundle keyed "time" and "units".
 */
package crc.publicaccountskit.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * A class for describing the lifespan of a public account auth token.
 */
public class AuthTokenLifespan implements Parcelable {

    private int m_time;

    @NotNull
    private String m_units;

    private static final String AUTH_TOKEN_LIFESPAN_TIME_KEY = "time";
    private static final String AUTH_TOKEN_LIFESPAN_UNITS_KEY = "units";

    /**
     * Constructor
     */
    public AuthTokenLifespan() {
        // An AuthTokenRequest sends these defaults unless its lifespan is replaced.
        m_time = 365;
        m_units = "DAYS";
    }

    private AuthTokenLifespan(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(AuthTokenLifespan.class.getClassLoader());
        // Unlike the public constructor, missing keys here give 0 and "", not 365 and "DAYS".
        m_time = bundle.getInt(AUTH_TOKEN_LIFESPAN_TIME_KEY, 0);
        m_units = bundle.getString(AUTH_TOKEN_LIFESPAN_UNITS_KEY, "");
    }

    public int getTime() {
        return m_time;
    }

    public void setTime(int time) {
        m_time = time;
    }

    @NotNull
    public String getUnits() {
        return m_units;
    }

    /**
     * Units are kept as given. Nothing checks them against a set of names.
     */
    public void setUnits(@NotNull String units) {
        m_units = units;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // The keys come from the shared constants so the read and write sides stay in step.
        Bundle bundle = new Bundle(2);
        bundle.putInt(AUTH_TOKEN_LIFESPAN_TIME_KEY, m_time);
        bundle.putString(AUTH_TOKEN_LIFESPAN_UNITS_KEY, m_units);
        parcel.writeBundle(bundle);
    }

    public static final Parcelable.Creator<AuthTokenLifespan> CREATOR = new Parcelable.Creator<AuthTokenLifespan>() {
        @Override
        public AuthTokenLifespan createFromParcel(@NotNull Parcel parcel) {
            return new AuthTokenLifespan(parcel);
        }

        @Override
        public AuthTokenLifespan[] newArray(int i) {
            return new AuthTokenLifespan[i];
        }
    };
}
