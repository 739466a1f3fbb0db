// Stand-in for io.fabric.sdk.android.Fabric (not served): started with no kits, it has nothing to report.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric singleton = new Fabric();

    public static Fabric with(Context context) {
        return singleton;
    }
}
