/*
 * Answers whether the device can supply a location at all, by asking the system location manager
 * about its GPS and network providers.
 */
package crc.carsapp.util;

import android.content.Context;
import android.location.LocationManager;

import org.jetbrains.annotations.NotNull;

public class LocationAvailableHelper {
    /**
     * @return true when the device's GPS or network location provider is enabled.
     */
    public static boolean areLocationServicesAvailable(@NotNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as unavailable.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
