// Stand-in for Fabric (io.fabric.sdk.android.Fabric): records that it was started with its kits and logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
        Log.i("Fabric", "started with " + kits.length + " kit(s)");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
