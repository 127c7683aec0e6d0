// Stand-in for com.crashlytics.android.core.CrashlyticsCore and its Builder: the core kit, which
// can be built disabled.
package com.crashlytics.android.core;

import android.content.Context;

import io.fabric.sdk.android.Kit;

/**
 * onStart is empty here; disabled takes effect only when Crashlytics.onStart reads it.
 */
public class CrashlyticsCore extends Kit {
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
    protected void onStart(Context context) {
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
