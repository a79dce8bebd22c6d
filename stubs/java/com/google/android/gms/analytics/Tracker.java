// Stand-in for Google Play services' analytics Tracker: does nothing (no analytics service here).
package com.google.android.gms.analytics;

public final class Tracker {
    Tracker() {}
}
