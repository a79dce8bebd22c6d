// Stand-in for Google Play services' ConnectionResult: the outcome of a connection; the stand-ins always succeed, so
// there is never a resolution to start.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) { this.errorCode = errorCode; }

    public int getErrorCode() { return errorCode; }
    public boolean hasResolution() { return false; }
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {}
}
