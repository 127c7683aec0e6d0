/*
 * Holds one lazily created MagnetSensor and forwards start and stop to it; only the context from
 * the first start is kept, and stop before any start does nothing.
 */
package com.bravebex.basevr.framework;

import android.content.Context;

public class MagnetSensorFactory {
	
    private static MagnetSensor instance;

    public static void start(Context context) {
        getInstance(context).start();
    }

    public static void stop() {
        if (instance != null) {
            instance.stop();
        }
    }

    private static MagnetSensor getInstance(Context context) {
        if (instance == null) {
            instance = new MagnetSensor(context);
        }
        return instance;
    }
}
