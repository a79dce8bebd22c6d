/*
 * Holds a city and a state as two strings and passes them between Android components as a
 * Parcelable. writeToParcel packs both into one Bundle under the keys "city" and "state". The
 * CREATOR's createFromParcel hands the parcel to the private constructor, which reads that Bundle
 * back.
 */
package crc.publicaccountskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * A class for persisting the preferred location of a public account.
 */
public class PublicAccountPreferredLocation implements Parcelable {

    @NotNull
    private String m_city;

    @NotNull
    private String m_state;

    /**
     * writeToParcel and the parcel constructor share these keys. Changing one side without the
     * other would leave both fields empty after unparcelling.
     */
    private static final String PREFERRED_LOCATION_CITY_KEY = "city";
    private static final String PREFERRED_LOCATION_STATE_KEY = "state";

    /**
     * Constructor.
     */
    public PublicAccountPreferredLocation() {
        m_city = "";
        m_state = "";
    }

    private PublicAccountPreferredLocation(@NotNull Parcel parcel) {
        Bundle bundle = parcel.readBundle(PublicAccountPreferredLocation.class.getClassLoader());
        // The "" default keeps the field non-null when a key is absent or mapped to null. A parcel
        // written with other keys therefore yields an empty city and state.
        m_city = bundle.getString(PREFERRED_LOCATION_CITY_KEY, "");
        m_state = bundle.getString(PREFERRED_LOCATION_STATE_KEY, "");
    }

    @NotNull
    public String getCity() {
        return m_city;
    }

    public void setCity(@NotNull String city) {
        m_city = city;
    }

    @NotNull
    public String getState() {
        return m_state;
    }

    public void setState(@NotNull String state) {
        m_state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Bundle bundle = new Bundle(2);
        bundle.putString(PREFERRED_LOCATION_CITY_KEY, m_city);
        bundle.putString(PREFERRED_LOCATION_STATE_KEY, m_state);
        parcel.writeBundle(bundle);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, so the
     * name must stay as it is.
     */
    public static final Parcelable.Creator<PublicAccountPreferredLocation> CREATOR = new Parcelable.Creator<PublicAccountPreferredLocation>() {
        @Override
        public PublicAccountPreferredLocation createFromParcel(@NotNull Parcel parcel) {
            return new PublicAccountPreferredLocation(parcel);
        }

        @Override
        public PublicAccountPreferredLocation[] newArray(int i) {
            return new PublicAccountPreferredLocation[i];
        }
    };
}
