// Stand-in for Google Play services' GoogleApiClient: connect() answers onConnected, posted to the main looper (once,
// however often it is called); it keeps the Context that the location stand-in reads LocationManager from, and the
// location requests made through it, which disconnect() ends.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }
    public interface OnConnectionFailedListener { void onConnectionFailed(ConnectionResult result); }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) { this.context = context; }
        public Builder addApi(Api api) { return this; }
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) { callbacks.add(listener); return this; }
        /**
         * The listener is dropped and addApi above ignores its argument: this stub never reports a
         * failed connection, whereas the real client calls onConnectionFailed when a connection
         * attempt fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(context, callbacks); }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable connected = this::connected;
    private boolean connecting, isConnected;
    /** The location stand-in's forwarders on LocationManager, by the app's listener; disconnect() removes them. */
    public final Map<Object, LocationListener> locationListeners = new HashMap<>();

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callbacks = callbacks;
    }

    public Context getContext() { return context; }

    public void connect() {
        if (connecting || isConnected) return;
        connecting = true;
        main.post(connected);
    }

    private void connected() {
        connecting = false;
        isConnected = true;
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
    }

    public void disconnect() {
        main.removeCallbacks(connected);
        connecting = isConnected = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener forward : locationListeners.values()) lm.removeUpdates(forward);
        locationListeners.clear();
    }

    public boolean isConnecting() { return connecting; }
    public boolean isConnected() { return isConnected; }
}
