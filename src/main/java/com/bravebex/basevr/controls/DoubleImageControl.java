/*
 * Draws a flat rectangle textured with two images that DoubleTextureShader mixes according to a
 * progress value, passed to the mesh as the u_Progress parameter. Geometry is rebuilt from width
 * and height only in updateSize. Textures are either borrowed through setSharedTexture or created
 * and owned by setImageBitmap, and dismiss deletes only the owned ones before unbinding both
 * slots.
 */
package com.bravebex.basevr.controls;

import android.graphics.Bitmap;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.DoubleTextureShader;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class DoubleImageControl extends MeshControl {
    private float progress = 0.0f;
    private SharedTexture firstTexture = null;
    private SharedTexture secondTexture = null;
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);

    @Override
    public void init() {
        super.init();
        meshBuilder.set(true, false);

        mesh.setShader(DoubleTextureShader.class);

        // Gives the mesh the current progress value as soon as the shader is set.
        applyProgress(progress);
        setMesh(mesh);
    }

    @Override
    public void dismiss() {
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
        // Unlike the curved variants, only width and height go to the builder, not depth.
        meshBuilder.setSize(getWidth(), getHeight()).buildRectangle();
    }

    /**
     * The caller keeps ownership. Textures made earlier by setImageBitmap stay in the fields until
     * replaced or dismissed.
     */
    public void setSharedTexture(SharedTexture first, SharedTexture second) {
        mesh.setSharedTexture(0, first);
        mesh.setSharedTexture(1, second);
    }

    /**
     * Old owned textures are deleted before new ones are bound to slots 0 and 1, with the recycle
     * flags passed to setBitmap. The two-argument overload passes true for both flags.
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
        // Unchanged values skip the shader parameter update.
        if (progress != value) {
            progress = value;
            applyProgress(value);
        }
    }

    private void applyProgress(float value) {
        mesh.setParam("u_Progress", 0, Float.valueOf(value));
    }
}
