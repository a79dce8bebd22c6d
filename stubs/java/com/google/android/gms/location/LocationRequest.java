// Stand-in for Google Play services' LocationRequest: the requested update interval (passed on to LocationManager);
// priority and fastest interval are not used by the stand-in.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { return this; }
    public LocationRequest setInterval(long millis) { interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { return this; }
}
