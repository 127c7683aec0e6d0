// Stand-in for com.google.vr.sdk.base.GvrActivity (Google VR SDK): an Activity that passes its
// lifecycle on to its GvrView. The VR runtime is not rebuilt.
package com.google.vr.sdk.base;

import android.app.Activity;

public class GvrActivity extends Activity {
    private GvrView gvrView;

    public void setGvrView(GvrView gvrView, boolean scanForCardboardQr) {
        this.gvrView = gvrView;
    }

    /** The viewer's trigger was pressed. */
    public void onCardboardTrigger() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gvrView != null) {
            gvrView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (gvrView != null) {
            gvrView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (gvrView != null) {
            gvrView.shutdown();
        }
        super.onDestroy();
    }
}
