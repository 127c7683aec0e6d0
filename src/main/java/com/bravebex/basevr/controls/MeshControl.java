/*
 * Draws a single Mesh as a control and destroys it when the control is dismissed. onDraw returns
 * early when there is no mesh, the control is hidden or the mesh is waiting for a texture.
 * Otherwise it updates the mesh, builds the model-view-projection for the eye, skips drawing if
 * the visibility test rules the control out, and then draws the mesh with the control's alpha.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;

public class MeshControl extends Control {
    private Mesh mesh = null;

    @Override
    public void dismiss() {
        if (mesh != null) {
            mesh.destroy();
        }
        super.dismiss();
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] view, @NonNull float[] headView,
                       @NonNull float[] perspective, int eye) {
        super.onDraw(engine, view, headView, perspective, eye);

        if (mesh == null || !isVisible() || mesh.isTextureWaiting()) {
            return;
        }

        // The update runs only after the early checks, so a hidden control or one waiting on its
        // texture does not update its mesh.
        mesh.update();

        // This fills the modelViewProjection field that drawMesh receives below.
        calcModelViewProjection(view, perspective, eye);

        // skip drawing when the visibility test reports the control as not visible
        if (getVisibilityTestResult(eye) == VISIBILITY_INVISIBLE) {
            return;
        }
        mesh.setAlpha(getAlpha());
        engine.drawMesh(modelViewProjection, mesh);
    }


    public Mesh getMesh() {
        return mesh;
    }

    public void setMesh(@Nullable Mesh mesh) {
        setMesh(mesh, false);
    }

    /**
     * Passing the same mesh again does nothing; with rebuild false the old mesh is left alive for
     * its owner to destroy.
     */
    public void setMesh(@Nullable Mesh mesh, boolean rebuild) {
        if (this.mesh != mesh) {
            if (rebuild) {
                destroyMesh();
            }
            this.mesh = mesh;
        }
    }

    private void destroyMesh() {
        if (mesh != null) {
            mesh.destroy();
        }
    }
}
