package crc.carsapp.modules.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;

import org.jetbrains.annotations.NotNull;

/**
 * This is the TravelMode enum, which identifies the
 * available travel modes: Driver and Passenger.
 */
public enum TravelMode
{
	//         <Preference value>      <Resource ID for Travel Mode icon>
    DRIVER("0", R.drawable.driver_icon),
    /**
     * These values must match the stored entry values of pref_travelModeSetting.
     * getByPreferencesValue throws for any other string.
     */
    PASSENGER("1", R.drawable.passenger_icon);
    
    // The value stored in the preferences for this mode.
    @NotNull
    private final String m_preferenceValue;
    private final int m_iconResource;

    /**
     * @param context
     * @return True if the travel mode preference can be selected
     */
    public static boolean canSelectTravelMode(@NotNull Context context)
    {
        // Travel mode can be selected when either Tell Me or event feedback is enabled.
        return AppModuleConfigurator.isTellMeEnabled(context) || AppModuleConfigurator.isEventFeedbackEnabled(context);
    }

    /**
     * Returns the <code>TravelMode</code> for the current user's preference.
     * @param context
     * @return The TravelMode that is currently in use.
     */
    @NotNull
	public static TravelMode getCurrentTravelMode(@NotNull Context context)
	{
        // A preference that was never set defaults to "1", which is PASSENGER.
        String prefTravel = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_travelModeSetting", "1");
        return getByPreferencesValue(prefTravel);
	}
 
    /**
     * Returns the <code>TravelMode</code> for the given
     * preference value
     * @return The TravelMode specified by the preference value.
     */
    @NotNull
    public static TravelMode getByPreferencesValue(@NotNull String preferenceValue)
    {
        for (TravelMode mode: values())
        {
            if (mode.m_preferenceValue.equals(preferenceValue))
            {
                return mode;
            }
        }
        // Unknown values throw, so getCurrentTravelMode also throws if a stored value is neither
        // "0" nor "1".
        throw new IllegalArgumentException("Unknown preferences value: " + preferenceValue);
    }

    @NotNull
    public static int[] mapValuesToImageResources(@NotNull String[] values)
    {
        // The result is parallel to the input: images[i] is the icon for values[i]. Empty input
        // gives an empty array.
        int[] images = new int[values.length];

        for(int i = 0; i < values.length; ++i)
        {
            TravelMode mode = getByPreferencesValue(values[i]);
            images[i] = mode.m_iconResource;
        }

        return images;
    }

    // Constructor.
    TravelMode(@NotNull String preferenceValue, int iconResource)
    {
        m_preferenceValue = preferenceValue;
        m_iconResource = iconResource;
    }

    public int getIconResource()
    {
        return m_iconResource;
    }
}
