// Stand-in for Fabric: with() starts nothing (no Fabric service here).
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {}

    public static Fabric with(Context context, Kit... kits) { return new Fabric(); }
}
