/*
 * Filled circle control whose geometry and colour are regenerated by MeshBuilder.createCircle on
 * every updateSize and drawn with a triangle-fan draw mode. The colour array is passed into the
 * mesh builder, so a colour change invalidates the size to rebuild the mesh. Gaze hits use the
 * same unit-disc test as the ring controls.
 */
package com.bravebex.basevr.controls;

import android.opengl.GLES20;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class CircleControl extends MeshControl {
    private int segments = 50;
    /**
     * RGBA passed to createCircle at each rebuild.
     */
    private float[] color = {0, 0.3398f, 0.9023f, 1.0f};

    private Mesh mesh = new Mesh();

    @Override
    public void init() {
        super.init();

        setMesh(mesh);
        mesh.setDrawMode(GLES20.GL_TRIANGLE_FAN);
    }

    @Override
    public void updateSize() {
        super.updateSize();

        MeshBuilder.createCircle(
                mesh,
                getWidth(), getHeight(),
                segments, false, false, true,
                color[0], color[1], color[2], color[3]
        );
    }

    @Override
    public boolean isLookingAtObject(float[] camera, Ray ray) {
        if (isFocusable() && isVisible() && camera != null) {
            // Counts as a hit only when z is at least zero and x, y fall within the disc of radius
            // 0.5 centred at (0.5, 0.5).
            Vector3d cursorPosition = getCursorPosition(camera, ray);
            return cursorPosition.z >= 0.0 && isInsideCircle(cursorPosition.x, cursorPosition.y);
        }

        return false;
    }

    public int getSegments() {
        return segments;
    }

    /**
     * Rebuilds the mesh immediately through updateSize instead of deferring it through
     * invalidateSize.
     */
    public void setSegments(int segments) {
        if (this.segments != segments) {
            this.segments = segments;
            updateSize();
        }
    }

    public void setColor(float r, float g, float b) {
        setColor(r, g, b, 1.0f);
    }

    /**
     * Only components that actually changed count, so setting the same colour again skips the
     * rebuild.
     */
    public void setColor(float r, float g, float b, float a) {
        boolean invalidate = false;

        if (color[0] != r) {
            color[0] = r;
            invalidate = true;
        }

        if (color[1] != g) {
            color[1] = g;
            invalidate = true;
        }

        if (color[2] != b) {
            color[2] = b;
            invalidate = true;
        }

        if (color[3] != a) {
            color[3] = a;
            invalidate = true;
        }

        if (invalidate) invalidateSize();
    }

    public void setColor(int color) {
        setColor(
                Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3)
        );
    }

    /**
     * (0.5, 0.9) gives 0.16, which is inside; (0.1, 0.1) gives 0.32, which is outside.
     */
    private static boolean isInsideCircle(double x, double y) {
        x -= 0.5D;
        y -= 0.5D;
        return x * x + y * y <= 0.25D;
    }
}
