/*
 * Draws a curved strip textured with two images that a shader blends by a progress value, and maps
 * a gaze ray onto the strip as a 0..1 fraction along it. The curve settings (angle, pivotAngle and
 * sides) are pushed into the shared MeshBuilder, which builds the geometry in updateSize. Each
 * change to them sets the size-changed flag, and getCursorPosition reports a miss while that flag
 * is set. Textures are either borrowed through setSharedTexture or created and owned through
 * setImageBitmap, and only the owned ones are deleted here.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.GeometryHelpers;
import com.bravebex.basevr.framework.engine.DoubleTextureShader;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class CurvedDoubleImageControl extends MeshControl {
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);
    /**
     * Total arc swept by the strip, in radians. Together with pivotAngle it fixes where strip
     * fractions x=0 and x=1 land in getCoord and getAngle.
     */
    private double angle = Math.PI;
    /**
     * Strip fraction that getCoord places on the +z axis; at 0.5 the middle of the strip faces
     * straight ahead.
     */
    private double pivotAngle = 0.5f;
    /**
     * Number of vertex columns, so the strip has sides-1 segments, and getCursorPosition walks
     * them one by one.
     */
    private int sides = 20;
    private float progress = 0.0f;
    /**
     * Scratch homogeneous points with w=1, reused on every hit test instead of allocating new
     * arrays.
     */
    private float[] vertex1 = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private float[] vertex2 = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private float[] vertex3 = new float[] {0.0f, 0.0f, 0.0f, 1.0f};
    private SharedTexture firstTexture = null;
    private SharedTexture secondTexture = null;

    @Override
    public void init() {
        super.init();

        meshBuilder.set(true, false)
                .setPivotAngle(pivotAngle)
                .setPivotZ(0.5f)
                .setSides(sides)
                .setAngle(angle)
        ;

        mesh.setShader(DoubleTextureShader.class);

        // Gives the mesh the current progress value as soon as the shader is set.
        applyProgress(progress);

        setMesh(mesh);
    }

    @Override
    public void dismiss() {
        // Only textures created by setImageBitmap are deleted. Ones passed to setSharedTexture
        // belong to the caller and are just unbound below.
        if (firstTexture != null) {
            firstTexture.deleteTexture();
            firstTexture = null;
        }
        if (secondTexture != null) {
            secondTexture.deleteTexture();
            secondTexture = null;
        }
        mesh.setSharedTexture(0, null);
        mesh.setSharedTexture(1, null);
        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        meshBuilder.setSize(getWidth(), getHeight(), getDepth()).buildRectangle();
    }

    public void setAngle(double value) {
        if (angle != value) {
            angle = value;
            meshBuilder.setAngle(angle);

            // Marks the geometry as stale, so cursor testing returns a miss instead of using the
            // old vertices until the flag is cleared.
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
        // A z of -1 is the miss marker. It is returned unchanged when there are no vertices, when
        // the size is stale, or when no segment is hit.
        cursor.set(0,0,-1);

        float[] vertices = mesh.getVertices();
        if (vertices != null && !isSizeChanged()) {
            Matrix.multiplyMM(modelView, 0, view, 0, getMatrix(), 0);

            // Each column i holds 6 floats, which are two xyz points. Segment i is spanned by the
            // first point of columns i and i+1 and the second point of column i, all moved into
            // view space before the square intersection.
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
                    // Rescales the hit's x within segment i to a fraction of the whole strip. With
                    // sides=20, a hit halfway across segment 4 gives 4/19 + 0.5/19 ≈ 0.237.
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

            setSizeChanged(true);
        }
    }

    /**
     * Binds both slots without taking ownership. Textures made earlier by setImageBitmap stay in
     * the fields until the next setImageBitmap or dismiss.
     */
    public void setSharedTexture(SharedTexture first, SharedTexture second) {
        mesh.setSharedTexture(0, first);
        mesh.setSharedTexture(1, second);
    }

    /**
     * Deletes any previously owned textures first, then wraps each bitmap in a new SharedTexture
     * for slots 0 and 1, passing the recycle flags through to setBitmap.
     */
    public void setImageBitmap(Bitmap first, boolean firstNeedRecycle, Bitmap second, boolean secondNeedRecycle) {
        if (firstTexture != null) {
            firstTexture.deleteTexture();
            firstTexture = null;
        }
        if (secondTexture != null) {
            secondTexture.deleteTexture();
            secondTexture = null;
        }
        firstTexture = new SharedTexture();
        firstTexture.setBitmap(first, firstNeedRecycle);
        mesh.setSharedTexture(0, firstTexture);

        secondTexture = new SharedTexture();
        secondTexture.setBitmap(second, secondNeedRecycle);
        mesh.setSharedTexture(1, secondTexture);
    }

    public void setImageBitmap(Bitmap first, Bitmap second) {
        setImageBitmap(first, true, second, true);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        // Equal values are skipped, so the shader parameter is set only on a real change.
        if (progress != value) {
            progress = value;
            applyProgress(value);
        }
    }

    private void applyProgress(float value) {
        mesh.setParam("u_Progress", 0, Float.valueOf(value));
    }

    /**
     * Point on a circle of the given radius in the xz plane for strip fraction x. With angle=π and
     * pivotAngle=0.5, x=0.5 gives a=π/2 and so (0,0,radius), x=0 gives a=π and so (−radius,0,0),
     * and x=1 gives a=0 and so (radius,0,0).
     */
    public Vector3d getCoord(double x, double radius) {
        final double a = Math.PI / 2.0f + angle * pivotAngle - angle * x;
        return new Vector3d(radius * Math.cos(a), 0, radius * Math.sin(a));
    }

    /**
     * Angle of fraction x measured from the pivot, without the π/2 offset used by getCoord. With
     * the defaults, x=0.5 gives 0 and x=1 gives −π/2.
     */
    public double getAngle(double x) {
        return angle * pivotAngle - angle * x;
    }
}
