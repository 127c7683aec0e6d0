/*
 * Base for ring-shaped controls whose geometry lives in one mesh shaded by RingShader. init
 * attaches the shader, and updateSize rebuilds the ring from the current size, segment count and
 * ring width. It then caches the total index count and the index count that matches the current
 * progress. Subclasses draw parts of the ring with drawSegment, which picks an index range and a
 * tint before each draw call. The colour setters only change the tint and background arrays, so
 * new colours show on the next draw.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.BaseShader;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public abstract class AbstractRingControl extends Control {
    protected Mesh mesh = new Mesh();
    /**
     * The builder is constructed around the mesh field, so buildRing fills that same mesh, whose
     * indices updateSize reads back.
     */
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    private int segments = 100;
    private float ringWidth = 0.8f;
    /**
     * RGBA components handed to the shader as u_Tint by drawSegment.
     */
    protected float[] tintColor = {0.97f, 0.55f, 0.13f, 1.0f};
    protected float[] backgroundColor = {0.5f, 0.5f, 0.5f, 0.4f};
    /**
     * Fraction of the ring's indices to cover; getCountByProgress scales indicesCount by it.
     */
    protected float progress = 1.0f;

    /**
     * Index count for the current progress, always rounded down to an even number; indicesCount
     * below is the full ring.
     */
    protected int count = 0;
    protected int indicesCount = 0;

    public AbstractRingControl() {
    }

    @Override
    public void init() {
        super.init();
        mesh.setShader(RingShader.class);

        meshBuilder.set(false, true);
    }

    @Override
    public void dismiss() {
        if (mesh != null) {
            mesh.destroy();
        }
        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        meshBuilder
                        .setSize(getWidth(), getHeight())
                        .setSegments(segments)
                        .buildRing(ringWidth);
        // indicesCount has to be refreshed before getCountByProgress runs, because that method
        // scales this value.
        indicesCount = mesh.getIndices().length;
        count = getCountByProgress(progress);
    }

    /**
     * Unlike setSegments, this invalidates even when the width is unchanged.
     */
    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
        invalidateSize();
    }

    public int getSegments() {
        return segments;
    }

    public void setSegments(int segments) {
        if (this.segments != segments) {
            this.segments = segments;
            invalidateSize();
        }
    }

    public void setColor(float r, float g, float b) {
        setColor(r, g, b, 1.0f);
    }

    public void setColor(float r, float g, float b, float a) {
        tintColor[0] = r;
        tintColor[1] = g;
        tintColor[2] = b;
        tintColor[3] = a;
    }

    /**
     * The values that Utilities.getColorComponent returns for indices 2, 1, 0 and 3 become red,
     * green, blue and alpha.
     */
    public void setColor(int color) {
        setColor(
                Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3)
        );
    }

    public void setBackgroundColor(float r, float g, float b) {
        setBackgroundColor(r, g, b, 1.0f);
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        backgroundColor[0] = r;
        backgroundColor[1] = g;
        backgroundColor[2] = b;
        backgroundColor[3] = a;
    }

    public void setBackgroundColor(int color) {
        setBackgroundColor(
                Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3)
        );
    }

    @Override
    public boolean isLookingAtObject(float[] camera, Ray ray) {
        if (isFocusable() && isVisible() && camera != null) {
            // A hit needs z of at least zero and x, y inside the unit disc; the ring's inner hole
            // counts as a hit too.
            Vector3d cursorPosition = getCursorPosition(camera, ray);
            return cursorPosition.z >= 0.0 && isInsideCircle(cursorPosition.x, cursorPosition.y);
        }

        return false;
    }

    /**
     * Truncates, then drops one index when the result is odd; with 303 indices and progress 0.5,
     * 151.5 becomes 151 and then 150.
     */
    protected int getCountByProgress(float progress) {
        int count = (int) (indicesCount * progress);
        return count - (count % 2 == 0 ? 0 : 1);
    }

    /**
     * Offset, count and tint are stored on the shared mesh, so each call replaces the settings of
     * the one before it.
     */
    protected void drawSegment(GlEngine glEngine, float[] color, int offset, int count) {
        mesh.setIndicesOffset(offset);
        mesh.setIndicesCount(count);
        setTintParam(color);
        glEngine.drawMesh(modelViewProjection, mesh);
    }

    protected void setTintParam(@NonNull float[] color) {
        mesh.setParam(RingShader.PARAM_TINT, 16, 1, color, 0);
    }

    /**
     * Disc of radius 0.5 centred at (0.5, 0.5): (0.9, 0.5) gives 0.16 and is inside, while (0.9,
     * 0.9) gives 0.32 and is outside.
     */
    private static boolean isInsideCircle(double x, double y) {
        x -= 0.5D;
        y -= 0.5D;
        return x * x + y * y <= 0.25D;
    }

    /**
     * Colours every fragment with u_Tint's rgb and an alpha of u_Alpha times u_Tint.a; the vertex
     * stage only applies u_MVP to positions.
     */
    public static class RingShader extends BaseShader {
        public static final String PARAM_TINT = "u_Tint";

        public RingShader() {
            registerParam(PARAM_TINT, 0);
        }

        @Override
        protected String getFragmentShader() {
            return "precision mediump float;\n" +
                    "uniform float u_Alpha;\n" +
                    "uniform vec4 u_Tint;\n" +
                    "void main() {\n" +
                    "   gl_FragColor = vec4(u_Tint.rgb, u_Alpha*u_Tint.a);\n" +
                    "}";
        }

        @Override
        protected String getVertexShader() {
            return "uniform mat4 u_MVP;\n" +
                    "attribute vec4 a_Position;\n" +
                    "void main() {\n" +
                    "    gl_Position = u_MVP * a_Position;\n" +
                    "}";
        }
    }
}
