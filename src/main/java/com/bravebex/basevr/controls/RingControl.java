/*
 * A static ring gauge. setProgress turns a progress fraction into a count of tinted indices.
 * onDraw paints those indices from 0 in the tint colour and paints the rest in the background
 * colour when the background alpha is above zero.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.engine.GlEngine;

public class RingControl extends AbstractRingControl {

    public RingControl() {
        super();
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        super.onDraw(engine, view, headView, perspective, eye);

        if (mesh == null || !isVisible() || mesh.isTextureWaiting()) {
            return;
        }

        mesh.update();
        calcModelViewProjection(view, perspective, eye);

        if (getVisibilityTestResult(eye) == VISIBILITY_INVISIBLE) {
            return;
        }

        mesh.setAlpha(getAlpha());
        // Example: indicesCount 60 and count 15 give tint over 0..15, then background from offset
        // 15 with length 45.
        int backgroundOffset = Math.min(indicesCount, count);
        if (backgroundOffset > 0) {
            drawSegment(engine, tintColor, 0, backgroundOffset);
        }
        if (backgroundOffset < indicesCount && backgroundColor[3] > 0) {
            drawSegment(engine, backgroundColor, backgroundOffset, indicesCount - backgroundOffset);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        short[] indices = mesh.getIndices();
        // Until the ring mesh has indices, the stored progress does not change count. It has to be
        // set again after the mesh is built.
        if (indices != null) {
            indicesCount = indices.length;
            count = getCountByProgress(progress);
        }
    }
}
