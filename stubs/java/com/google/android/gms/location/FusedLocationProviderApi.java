// Stand-in for Google Play services' FusedLocationProviderApi: reads and listens to Android's LocationManager (every
// provider but "passive"), so the host sets the position; updates reach the listener on the main looper (asking again
// with the same listener replaces its earlier request; the client keeps the requests and ends them on disconnect).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {}

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The most recent last-known location over all providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        LocationManager lm = manager(client);
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener forward = client.locationListeners.computeIfAbsent(listener, l -> listener::onLocationChanged);
        LocationManager lm = manager(client);
        for (String provider : lm.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) lm.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
        }
    }
}
