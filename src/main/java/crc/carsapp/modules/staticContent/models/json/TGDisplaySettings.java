/*
 * Holds two display flags, whether to show the user's distance and whether to hide the map, and
 * carries them between components as a Parcelable. Writing packs both flags into a two-entry
 * Bundle under fixed keys, and the private Parcel constructor, reached through CREATOR, reads that
 * Bundle back, so the keys and the layout on both sides must stay in step.
 */
package crc.carsapp.modules.staticContent.models.json;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * TGDisplaySettings.java
 * Display settings that can be passed between components as a Parcelable.
 */

public class TGDisplaySettings implements Parcelable {

    /**
     * Keys shared by writeToParcel and the Parcel constructor; renaming one on only one side would
     * make the read fall back to false.
     */
    private static final String DISPLAY_SETTINGS_DISTANCE_KEY = "displayDistance";
    private static final String DISPLAY_SETTINGS_HIDE_MAP_KEY = "hideMap";

    /**
     * The Parcelable contract requires this so Android can rebuild instances; it delegates to the
     * private Parcel constructor.
     */
    public static final Creator<TGDisplaySettings> CREATOR = new Creator<TGDisplaySettings>() {
        @Override
        public TGDisplaySettings createFromParcel(@NotNull Parcel in) {
            return new TGDisplaySettings(in);
        }

        @Override
        public TGDisplaySettings[] newArray(int size) {
            return new TGDisplaySettings[size];
        }
    };

    private boolean m_uiShouldDisplayUserDistance;
    private boolean m_shouldHideMap;

    public TGDisplaySettings() { }

    public boolean getDisplayDistance() {
        return m_uiShouldDisplayUserDistance;
    }

    public void setDisplayDistance(boolean displayDistance) {
        m_uiShouldDisplayUserDistance = displayDistance;
    }

    public boolean getHideMap() {
        return m_shouldHideMap;
    }

    public void setHideMap(boolean hideMap) {
        m_shouldHideMap = hideMap;
    }

    private TGDisplaySettings(@NotNull Parcel parcel) {
        // Bundle.getBoolean returns false for a missing key, so a parcel lacking either entry
        // yields that flag as false.
        Bundle bundle = parcel.readBundle(TGDisplaySettings.class.getClassLoader());
        m_uiShouldDisplayUserDistance = bundle.getBoolean(DISPLAY_SETTINGS_DISTANCE_KEY);
        m_shouldHideMap = bundle.getBoolean(DISPLAY_SETTINGS_HIDE_MAP_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        // A capacity of 2 matches the two entries put below.
        Bundle bundle = new Bundle(2);
        bundle.putBoolean(DISPLAY_SETTINGS_DISTANCE_KEY, m_uiShouldDisplayUserDistance);
        bundle.putBoolean(DISPLAY_SETTINGS_HIDE_MAP_KEY, m_shouldHideMap);
        parcel.writeBundle(bundle);
    }
}
