/*
 * Animates an endless ring spinner. Each update moves a leading progress value and a trailing
 * phase value around the range from 0 to 1 at different speeds, and turns both into index counts.
 * onDraw tints the indices between the phase count and the progress count and paints the rest in
 * the background colour. When that span wraps past index zero, it is split into up to four
 * segments.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.framework.engine.GlEngine;

public class ProgressbarIndeterminateControl extends AbstractRingControl {
    private float wrapThreshold = 0.01f;    // Diff, when ring will be looping
    private float wrapJump = 0.1f;          // Loop slip angle (fraction)
    private float progressSpeed = 0.6f;     // Progress speed (fraction of circle per second)
    private float phaseSpeed = 0.5f;

    /**
     * Index count for the phase position; it marks where the background ends and the tint starts.
     */
    private int backgroundCount;

    private float phase;

    public ProgressbarIndeterminateControl() {
        super();

        progress = 0.0f;
        phase = 0.0f;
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

        // Segments are drawn in order: wrapped tint, background, tint, remaining background
        int indicesCount = this.indicesCount;
        int backgroundLeft = backgroundCount;
        // This is the part of the tint arc that wraps past the last index back to index 0.
        // Example: with 100 indices, count 30 and backgroundCount 80, it is 10. Then background
        // covers 10..80 and tint covers 80..100.
        int tintCount = Math.min(indicesCount, Math.max(0, count + backgroundLeft - indicesCount));
        int backgroundFirstOffset = 0;

        if (tintCount > 0) {
            drawSegment(engine, tintColor, 0, tintCount);
            indicesCount -= tintCount;

            backgroundLeft = Math.max(0, backgroundLeft - tintCount);

            backgroundFirstOffset += tintCount;
        }

        int backgroundFirst = Math.min(indicesCount, backgroundLeft);
        if (backgroundFirst > 0 && indicesCount > 0) {
            drawSegment(engine, backgroundColor, backgroundFirstOffset, backgroundFirst);
            backgroundFirstOffset += backgroundFirst;
            indicesCount -= backgroundFirst;
        }

        int progressCount = Math.min(indicesCount, count);
        if (progressCount > 0 && indicesCount > 0) {
            drawSegment(engine, tintColor, backgroundFirstOffset, progressCount);
            backgroundFirstOffset += progressCount;
            indicesCount -= progressCount;
        }

        if (indicesCount > 0) {
            drawSegment(engine, backgroundColor, backgroundFirstOffset, indicesCount);
        }
    }

    @Override
    public void onUpdate(long timeDelta) {
        super.onUpdate(timeDelta);

        // timeDelta arrives in milliseconds and is turned into seconds.
        advance(timeDelta / 1000.0f);
    }

    private void advance(float timeDelta) {
        // When progress comes within wrapThreshold of phase, it jumps wrapJump ahead of phase, so
        // the tinted arc never shrinks to nothing.
        if (Math.abs(progress - phase) < wrapThreshold) {
            progress = phase + wrapJump;
        }

        progress += progressSpeed * timeDelta;
        // Keeps the value in [0, 1) as long as it is not negative; for example, 1.05 becomes 0.05.
        progress %= 1;

        count = getCountByProgress(progress);

        phase += timeDelta * phaseSpeed;
        phase %= 1;
        backgroundCount = getCountByProgress(phase);
    }
}
