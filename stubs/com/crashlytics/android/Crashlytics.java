// Stand-in for com.crashlytics.android.Crashlytics. Crash reporting is a service that is not
// rebuilt: log lines and exceptions go to the Android log, unless the core kit was built disabled.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Writes log lines and non-fatals only to the Android log, never reporting them as real
 * Crashlytics does; output stays on until onStart copies the core's disabled flag.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile boolean disabled;

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        disabled = core.isDisabled();
    }

    public static void log(String message) {
        if (!disabled) {
            Log.d(TAG, message);
        }
    }

    public static void log(int priority, String tag, String message) {
        if (!disabled) {
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority)), tag, message);
        }
    }

    public static void logException(Throwable throwable) {
        if (!disabled) {
            Log.w(TAG, "non-fatal", throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
