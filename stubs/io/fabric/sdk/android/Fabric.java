// Stand-in for io.fabric.sdk.android.Fabric: starts the given kits once per process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            for (Kit kit : kits) {
                // Starts each kit on the calling thread; Fabric initializes kits in background.
                kit.onStart(appContext);
            }
        }
        return singleton;
    }
}
