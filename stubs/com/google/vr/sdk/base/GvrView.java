// Stand-in for com.google.vr.sdk.base.GvrView (Google VR SDK). The stereo renderer and head
// tracker are a device that is not rebuilt: a plain View that keeps the renderer and the
// settings the app sets; it draws nothing and never calls the renderer.
package com.google.vr.sdk.base;

import android.content.Context;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrView extends View {
    /** Default distance between the eyes, in metres. */
    private static final float DEFAULT_INTERPUPILLARY_DISTANCE = 0.064f;

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private StereoRenderer renderer;
    private boolean stereoModeEnabled = true;
    private Runnable closeButtonListener;

    public GvrView(Context context) {
        super(context);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setStereoModeEnabled(boolean enabled) {
        this.stereoModeEnabled = enabled;
    }

    public boolean getStereoModeEnabled() {
        return stereoModeEnabled;
    }

    /** False: there is no asynchronous reprojection without the VR runtime. */
    public boolean setAsyncReprojectionEnabled(boolean enabled) {
        return false;
    }

    public void setOnCloseButtonListener(Runnable listener) {
        this.closeButtonListener = listener;
    }

    public float getInterpupillaryDistance() {
        return DEFAULT_INTERPUPILLARY_DISTANCE;
    }

    /** Makes the current head direction the forward one; there is no tracker to reset here. */
    public void recenterHeadTracker() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Tells the renderer it is shut down, once. */
    public void shutdown() {
        if (renderer != null) {
            StereoRenderer shutDown = renderer;
            renderer = null;
            shutDown.onRendererShutdown();
        }
    }
}
