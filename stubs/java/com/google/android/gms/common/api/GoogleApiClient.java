// Stand-in for Google Play services' GoogleApiClient: connect() answers onConnected, posted to the main looper (once,
// however often it is called); it keeps the Context that the location stand-in reads LocationManager from.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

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
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(context, callbacks); }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable connected = this::connected;
    private boolean connecting, isConnected;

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
    }

    public boolean isConnecting() { return connecting; }
    public boolean isConnected() { return isConnected; }
}
