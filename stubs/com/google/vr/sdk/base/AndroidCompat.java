// Stand-in for com.google.vr.sdk.base.AndroidCompat (Google VR SDK): platform switches for VR.
package com.google.vr.sdk.base;

import android.app.Activity;
import android.os.Build;

public class AndroidCompat {
    /** Asks the platform for sustained performance mode (API 24+); false where it has none. */
    public static boolean setSustainedPerformanceMode(Activity activity, boolean enabled) {
        if (Build.VERSION.SDK_INT < 24) {
            return false;
        }
        activity.getWindow().setSustainedPerformanceMode(enabled);
        return true;
    }
}
