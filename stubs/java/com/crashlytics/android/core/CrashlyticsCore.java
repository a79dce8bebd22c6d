// Stand-in for Crashlytics' CrashlyticsCore: log() writes to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    public void log(int priority, String tag, String msg) { Log.println(priority, tag, msg); }
}
