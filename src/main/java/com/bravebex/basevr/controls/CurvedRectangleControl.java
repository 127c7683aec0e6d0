/*
 * Draws a solid-coloured curved strip and maps a gaze ray onto it as a 0..1 fraction along the
 * strip. Angle, pivotAngle, sides and colour are kept both in fields and in the MeshBuilder, which
 * builds the geometry when updateSize runs. Changes to the curve settings set the size-changed
 * flag, and getCursorPosition returns a miss while that flag is set. The hit test walks the strip
 * segment by segment in view space, in the same way as the curved double image control.
 */
package com.bravebex.basevr.controls;

import android.opengl.Matrix;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.GeometryHelpers;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class CurvedRectangleControl extends MeshControl {
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    private double angle = Math.PI;
    private double pivotAngle = 0.5f;
    private int sides = 20;
    /**
     * RGBA components in 0..1, changed in place by setColor and handed to the builder.
     */
    private float[] color = new float[] {0f, 0.3398f, 0.9023f, 1f};
    private float[] vertex1 = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private float[] vertex2 = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private float[] vertex3 = new float[] {0.0f, 0.0f, 0.0f, 1.0f};

    @Override
    public void init() {
        super.init();

        // No shader or texture is set here; the builder receives the colour array instead.
        meshBuilder.set(false, false)
                .setPivotAngle(pivotAngle)
                .setPivotZ(0.5f)
                .setSides(sides)
                .setAngle(angle)
                .setColor(color)
        ;

        setMesh(mesh);
    }

    @Override
    public void updateSize() {
        super.updateSize();
        meshBuilder.setSize(getWidth(), getHeight(), getDepth()).buildRectangle();
    }

    public void setColor(float r, float g, float b) {
        setColor(r,g,b,1);
    }

    public void setColor(float r, float g, float b, float a) {
        // Components are compared one by one, so the builder and size are touched only when at
        // least one differs. The three-argument overload uses alpha 1.
        boolean changed = false;
        if (color[0] != r) {
            color[0] = r;
            changed = true;
        }
        if (color[1] != g) {
            color[1] = g;
            changed = true;
        }
        if (color[2] != b) {
            color[2] = b;
            changed = true;
        }
        if (color[3] != a) {
            color[3] = a;
            changed = true;
        }

        if (changed) {
            meshBuilder.setColor(color);
            // Colour changes go through invalidateSize, while the curve setters use
            // setSizeChanged.
            invalidateSize();
        }
    }

    public void setColor(int color) {
        // Components 2, 1, 0 and 3 from Utilities.getColorComponent are passed as red, green, blue
        // and alpha.
        setColor(Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3)
        );
    }

    public void setAngle(double value) {
        if (angle != value) {
            angle = value;
            meshBuilder.setAngle(angle);

            // Marks the geometry as stale, so cursor testing reports a miss until the flag is
            // cleared.
            setSizeChanged(true);
        }
    }

    public double getPivotAngle() {
        return pivotAngle;
    }

    public void setPivotAngle(double pivotAngle) {
        if (this.pivotAngle != pivotAngle) {
            this.pivotAngle = pivotAngle;
            meshBuilder.setPivotAngle(pivotAngle);

            setSizeChanged(true);
        }
    }

    @Override
    public Vector3d getCursorPosition(float[] view, Ray ray) {
        // A z of -1 marks a miss and is returned unchanged when nothing is hit or the geometry is
        // stale.
        cursor.set(0,0,-1);

        float[] vertices = mesh.getVertices();
        if (vertices != null && !isSizeChanged()) {
            Matrix.multiplyMM(modelView, 0, view, 0, getMatrix(), 0);

            // Segment i uses the first point of columns i and i+1 and the second point of column
            // i, with 6 floats per column.
            for (int i = 0; i < sides - 1; i++) {
                vertex1[0] = vertices[6 * i + 0];
                vertex1[1] = vertices[6 * i + 1];
                vertex1[2] = vertices[6 * i + 2];

                vertex2[0] = vertices[6 * (i + 1) + 0];
                vertex2[1] = vertices[6 * (i + 1) + 1];
                vertex2[2] = vertices[6 * (i + 1) + 2];

                vertex3[0] = vertices[6 * i + 3];
                vertex3[1] = vertices[6 * i + 4];
                vertex3[2] = vertices[6 * i + 5];

                Matrix.multiplyMV(objS1Vec, 0, modelView, 0, vertex1, 0);
                Matrix.multiplyMV(objS2Vec, 0, modelView, 0, vertex2, 0);
                Matrix.multiplyMV(objS3Vec, 0, modelView, 0, vertex3, 0);

                S1.set(objS1Vec[0], objS1Vec[1], objS1Vec[2]);
                S2.set(objS2Vec[0], objS2Vec[1], objS2Vec[2]);
                S3.set(objS3Vec[0], objS3Vec[1], objS3Vec[2]);

                GeometryHelpers.intersectRayWithSquare(cursor, ray, S1, S2, S3);

                if (cursor.z != -1) {
                    // Rescales the local x inside segment i to the whole strip. With sides=10, a
                    // hit 0.25 into segment 2 gives (2+0.25)/9 = 0.25.
                    cursor.x = (double)i / (sides - 1) + cursor.x / (sides - 1);
                    break;
                }
            }
        }
        return cursor;
    }

    public int getSides() {
        return sides;
    }

    public void setSides(int value) {
        if (sides != value) {
            sides = value;
            meshBuilder.setSides(value);

            // Changing the column count also changes the segment loop bound and the rescaling in
            // getCursorPosition.
            setSizeChanged(true);
        }
    }
}
