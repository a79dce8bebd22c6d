package crc.carsapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Geocoder for tests (as a shadow): answers reverse look-ups with the address the test gives. Robolectric's own
 * keeps addresses per instance, and the app makes a new Geocoder for each look-up.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        for (Address a : addresses) { a.setLatitude(latitude); a.setLongitude(longitude); }
        return addresses;
    }

    /** The host is at this place (location permission granted) and its Geocoder names it with these address lines. */
    public static void hostAt(double lat, double lon, String... lines) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address address = new Address(Locale.ENGLISH);
        for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
        addresses = Collections.singletonList(address);
    }
}
