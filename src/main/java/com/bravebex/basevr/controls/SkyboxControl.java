/*
 * Builds a six-face box sized to the control, textured from a 3x2 atlas, and chooses the left or
 * right texture for each eye. init records the control alpha as a pending target, which onDraw
 * applies only once the mesh has a texture id, so the fade waits for the image. In stereo mode
 * nothing is drawn until both textures have ids, and the right eye waits until another eye has
 * drawn.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.google.vr.sdk.base.Eye;

/**
 * An open box of six faces textured from a 3x2 atlas. In stereo mode, the eye other than the left
 * one can use a separate right texture.
 */
public class SkyboxControl extends MeshControl {
    private SharedTexture leftTexture = null;
    private SharedTexture rightTexture = null;
    /**
     * -1 means nothing is pending; a value of 0 or more waits for a texture id.
     */
    private float pendingAlpha = -1.0f;
    private boolean stereo = false;

    /**
     * Set after any draw that is not for the right eye, and cleared by init and setStereo.
     */
    private boolean stereoFrameDrawn = false;

    private Mesh mesh = new Mesh();

    public void init() {
        super.init();

        pendingAlpha = getControlAlpha();

        setMesh(mesh);
        stereoFrameDrawn = false;
    }

    public void dismiss() {
        // After this, the left texture has to be supplied again through setSharedTexture before
        // this control draws it.
        leftTexture = null;
        mesh.setSharedTexture(null);
    }

    @Override
    public void updateSize() {
        super.updateSize();

        float w = getWidth();
        float h = getHeight();
        float z = getDepth();

        // Four vertices per face: the z face, the x=w face, the z=0 face, the x=0 face, the y=0
        // face and the y=h face.
        float vertices[] = {
                0f, 0f, z,
                0f, h, z,
                w, 0f, z,
                w, h, z,

                w, 0f, z,
                w, h, z,
                w, 0f, 0f,
                w, h, 0f,

                w, 0f, 0f,
                w, h, 0f,
                0f, 0f, 0f,
                0f, h, 0f,

                0f, 0f, 0f,
                0f, h, 0f,
                0f, 0f, z,
                0f, h, z,

                w, 0f, z,
                w, 0f, 0f,
                0f, 0f, z,
                0f, 0f, 0f,

                0f, h, z,
                0f, h, 0f,
                w, h, z,
                w, h, 0f
        };
        mesh.setVertices(vertices);

        // Small inset keeps samples inside each face of the 3x2 texture atlas
        float eps = 0.0005f;

        // The first three faces use the top half of the atlas (v from 0 to 0.5) and the last three
        // the bottom half. Each face is one third wide. The y=0 face runs u backwards, from 2/3 to
        // 1/3.
        float texCoords[] = {
                uFraction(0 + 0, 3) + eps, 0f + eps,
                uFraction(0 + 0, 3) + eps, 0.5f - eps,
                uFraction(0 + 1, 3) - eps, 0f + eps,
                uFraction(0 + 1, 3) - eps, 0.5f - eps,

                uFraction(0 + 1, 3) + eps, 0f + eps,
                uFraction(0 + 1, 3) + eps, 0.5f - eps,
                uFraction(0 + 2, 3) - eps, 0f + eps,
                uFraction(0 + 2, 3) - eps, 0.5f - eps,

                uFraction(0 + 2, 3) + eps, 0f + eps,
                uFraction(0 + 2, 3) + eps, 0.5f - eps,
                uFraction(0 + 3, 3) - eps, 0f + eps,
                uFraction(0 + 3, 3) - eps, 0.5f - eps,

                uFraction(0 + 0, 3) + eps, 0.5f + eps,
                uFraction(0 + 0, 3) + eps, 1.f - eps,
                uFraction(0 + 1, 3) - eps, 0.5f + eps,
                uFraction(0 + 1, 3) - eps, 1.f - eps,

                uFraction(0 + 2, 3) - eps, 1.f - eps,
                uFraction(0 + 2, 3) - eps, 0.5f + eps,
                uFraction(0 + 1, 3) + eps, 1.f - eps,
                uFraction(0 + 1, 3) + eps, 0.5f + eps,

                uFraction(0 + 2, 3) + eps, 0.5f + eps,
                uFraction(0 + 2, 3) + eps, 1.f - eps,
                uFraction(0 + 3, 3) - eps, 0.5f + eps,
                uFraction(0 + 3, 3) - eps, 1.f - eps,
        };
        mesh.setUV(texCoords);

        // The four side faces share edge vertices, so they form one continuous run. Repeating 15
        // and 16, and 19 and 20, adds degenerate triangles that jump to the y=0 and y=h faces.
        short indices[] = {
                0, 1, 2, 3,
                4, 5, 6, 7,
                8, 9, 10, 11,
                12, 13, 14, 15,
                15, 16, 16, 17,
                18, 19, 19, 20,
                20, 21, 22, 23
        };
        mesh.setIndices(indices);
    }

    public void setStereo(boolean stereo) {
        this.stereo = stereo;
        stereoFrameDrawn = false;
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        if (stereo) {
            // A missing texture counts as id 0, which blocks the stereo draw.
            int leftTexId = leftTexture != null ? leftTexture.getTextureId() : 0;
            int rightTexId = rightTexture != null ? rightTexture.getTextureId() : 0;
            if (leftTexId <= 0 || rightTexId <= 0) {
                return;
            }

            // The right eye is skipped until a draw for another eye has run since init or
            // setStereo.
            if (eye == Eye.Type.RIGHT && !stereoFrameDrawn) {
                return;
            }
        }

        // The right texture is used only when stereo is on, the eye is not the left one, and the
        // texture has a valid id. Otherwise the left texture is used.
        mesh.setSharedTexture(stereo && eye != Eye.Type.LEFT && rightTexture != null && rightTexture.getTextureId() >= 1
                ? rightTexture
                : leftTexture);
        super.onDraw(engine, view, headView, perspective, eye);

        // Applied once through super, because this class's own setTargetAlpha only records the
        // value.
        if (pendingAlpha >= 0 && mesh.getTextureId() > 0) {
            super.setTargetAlpha(pendingAlpha);
            pendingAlpha = -1.0f;
        }

        if (eye != Eye.Type.RIGHT) {
            stereoFrameDrawn = true;
        }
    }

    public void setSharedTexture(SharedTexture leftTexture, SharedTexture rightTexture) {
        this.leftTexture = leftTexture;
        this.rightTexture = rightTexture;
    }

    public void setTargetAlpha(float targetAlpha) {
        // Deferred until onDraw sees a texture id above 0.
        pendingAlpha = targetAlpha;
    }

    private float uFraction(int current, int count) {
        // Example: uFraction(1, 3) is about 0.333, the left edge of the second atlas column.
        return (float) current / count;
    }
}
