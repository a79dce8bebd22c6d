/*
 * Describes one selectable travel mode for trips. It carries a display name, the Google mode name,
 * an icon resource id, enabled and default flags, a destination limit and a departure-time flag.
 * It travels between Android components as a Bundle of seven keys inside a Parcel. Apart from
 * parcelling, it is plain getters and setters.
 */
package crc.usertripskit.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class UserTripTravelMode implements Parcelable {


    private static final String USER_TRIP_TRAVEL_MODE_DISPLAY_NAME_KEY = "displayName";
    private static final String USER_TRIP_TRAVEL_MODE_IS_ENABLED_KEY = "enabled";
    private static final String USER_TRIP_TRAVEL_MODE_IS_DEFAULT_KEY = "isDefault";
    private static final String USER_TRIP_TRAVEL_MODE_ICON_RESOURCE_KEY = "iconResourceId";
    private static final String USER_TRIP_TRAVEL_MODE_GOOGLE_NAME_KEY = "googleName";
    private static final String USER_TRIP_TRAVEL_MODE_MAX_DESTINATIONS_KEY = "maxDestinations";
    private static final String USER_TRIP_TRAVEL_MODE_REQUIRES_DEPARTURE_TIME_KEY = "requiresDepartureTime";

    /**
     * Mode names usable as a trip's travel mode; UserTrip's parcel reading falls back to
     * GOOGLE_DRIVING_MODE when no mode was stored.
     */
    public static final String GOOGLE_DRIVING_MODE = "DRIVING";
    public static final String GOOGLE_WALKING_MODE = "WALKING";
    public static final String GOOGLE_BICYCLING_MODE = "BICYCLING";
    public static final String GOOGLE_TRANSIT_MODE = "TRANSIT";


    /**
     * Every field starts at zero, false or "", matching the no-arg constructor.
     */
    private int m_iconResourceId = 0;
    private boolean m_isDefault = false;
    private boolean m_enabled = false;
    @NotNull
    private String m_googleName = "";
    @NotNull
    private String m_displayName = "";
    private int m_maxDestinations = 0;
    private boolean m_requiresDepartureTime = false;

    public static final Parcelable.Creator<UserTripTravelMode> CREATOR = new Parcelable.Creator<UserTripTravelMode>() {
        @Override
        public UserTripTravelMode createFromParcel(@NotNull Parcel source) {
            return new UserTripTravelMode(source);
        }

        @Override
        public UserTripTravelMode[] newArray(int size) {
            return new UserTripTravelMode[size];
        }
    };


    /**
     * Reads the Bundle written by writeToParcel. A missing key falls back to the default given
     * here. Note that enabled and requiresDepartureTime default to true, unlike the no-arg
     * constructor's false, so a bundle without those keys yields an enabled mode that needs a
     * departure time.
     */
    private UserTripTravelMode(@NotNull Parcel in) {
        Bundle bigBundle = in.readBundle(UserTripTravelMode.class.getClassLoader());
        m_iconResourceId = bigBundle.getInt(USER_TRIP_TRAVEL_MODE_ICON_RESOURCE_KEY, 0);
        m_isDefault = bigBundle.getBoolean(USER_TRIP_TRAVEL_MODE_IS_DEFAULT_KEY, false);
        m_enabled = bigBundle.getBoolean(USER_TRIP_TRAVEL_MODE_IS_ENABLED_KEY, true);
        m_googleName = bigBundle.getString(USER_TRIP_TRAVEL_MODE_GOOGLE_NAME_KEY, "");
        m_displayName = bigBundle.getString(USER_TRIP_TRAVEL_MODE_DISPLAY_NAME_KEY, "");
        m_maxDestinations = bigBundle.getInt(USER_TRIP_TRAVEL_MODE_MAX_DESTINATIONS_KEY, 0);
        m_requiresDepartureTime = bigBundle.getBoolean(USER_TRIP_TRAVEL_MODE_REQUIRES_DEPARTURE_TIME_KEY, true);
    }


    /**
     * Sets the same off-and-empty values as the field initializers; callers fill in the real mode
     * through the setters.
     */
    public UserTripTravelMode() {
        m_iconResourceId = 0;
        m_isDefault = false;
        m_enabled = false;
        m_googleName = "";
        m_displayName = "";
        m_maxDestinations = 0;
        m_requiresDepartureTime = false;
    }


    public int getIconResource() {
        return m_iconResourceId;
    }

    public void setIconResource(int iconResource) {
        this.m_iconResourceId = iconResource;
    }

    public boolean isDefault() {
        return m_isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.m_isDefault = isDefault;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.m_enabled = isEnabled;
    }

    @NotNull
    public String getGoogleName() {
        return m_googleName;
    }

    public void setGoogleName(@NotNull String googleName) {
        this.m_googleName = googleName;
    }

    @NotNull
    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(@NotNull String displayName) {
        this.m_displayName = displayName;
    }

    public int getMaxDestinations() {
        return m_maxDestinations;
    }

    public void setMaxDestinations(int maxDestinations) {
        this.m_maxDestinations = maxDestinations;
    }

    public boolean requiresDepartureTime() {
        return m_requiresDepartureTime;
    }

    public void setRequiresDepartureTime(boolean requiresDepartureTime) {
        this.m_requiresDepartureTime = requiresDepartureTime;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all seven fields into one Bundle, so the reading constructor finds every key and its
     * defaults are not used for parcels written here. The 7 is only the initial capacity. Key
     * names must match those read back in the parcel constructor.
     */
    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        Bundle destBundle = new Bundle(7);
        destBundle.putInt(USER_TRIP_TRAVEL_MODE_ICON_RESOURCE_KEY, m_iconResourceId);
        destBundle.putBoolean(USER_TRIP_TRAVEL_MODE_IS_DEFAULT_KEY, m_isDefault);
        destBundle.putBoolean(USER_TRIP_TRAVEL_MODE_IS_ENABLED_KEY, m_enabled);
        destBundle.putString(USER_TRIP_TRAVEL_MODE_GOOGLE_NAME_KEY, m_googleName);
        destBundle.putString(USER_TRIP_TRAVEL_MODE_DISPLAY_NAME_KEY, m_displayName);
        destBundle.putInt(USER_TRIP_TRAVEL_MODE_MAX_DESTINATIONS_KEY, m_maxDestinations);
        destBundle.putBoolean(USER_TRIP_TRAVEL_MODE_REQUIRES_DEPARTURE_TIME_KEY, m_requiresDepartureTime);
        dest.writeBundle(destBundle);

    }

}
