/*
 * Shows the player's frames in the VR scene. init creates an external texture on the GL thread,
 * wraps it in a SurfaceTexture the player renders into, and shares it between two meshes, one per
 * eye. The frame listener only sets a flag; onDraw latches the newest frame and then draws the
 * right eye's mesh for the right eye. Changes to type, mode or size rebuild both meshes.
 */
package com.bravebex.viewer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.controls.MeshControl;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;
import com.google.vr.sdk.base.Eye;

/**
 * The screen the video plays on: a SurfaceTexture (the player's output) drawn on a flat
 * rectangle (video types 0 and 1) or the inside of a sphere section (2: 360, 3: 180, 4: 270
 * degrees). The stereo mode picks each eye's half of the frame: 1 top-bottom, 2 left-right, 0 the
 * whole frame. Create it on the GL thread.
 */
public class PlayerDisplayControl extends MeshControl {
    private final Mesh leftMesh = new Mesh();
    private final Mesh rightMesh = new Mesh();
    private final MeshBuilder leftBuilder = new MeshBuilder(leftMesh);
    private final MeshBuilder rightBuilder = new MeshBuilder(rightMesh);
    private final SharedTexture videoTexture = new SharedTexture();

    private SurfaceTexture surfaceTexture = null;
    /**
     * Set by the frame listener, which may run on another thread, and cleared in onDraw on the GL
     * thread; volatile makes each write visible.
     */
    private volatile boolean frameAvailable = false;
    private int videoType = 0;
    private int mode = 0;

    @Override
    public void init() {
        super.init();
        // SurfaceTexture needs a GL_TEXTURE_EXTERNAL_OES texture, and external textures allow only
        // clamp-to-edge wrapping.
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        videoTexture.setTextureId(textures[0]);
        for (Mesh mesh : new Mesh[]{leftMesh, rightMesh}) {
            mesh.setSharedTexture(videoTexture);
            mesh.setTextureType(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mesh.setName(PlayerDisplayControl.class.getSimpleName());
        }
        leftBuilder.setUv(true);
        rightBuilder.setUv(true);
        surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(texture -> frameAvailable = true);
        setMesh(leftMesh);
    }

    @Override
    public void dismiss() {
        if (surfaceTexture != null) {
            // The listener is detached before release so a late frame callback can't set the flag
            // for a released texture.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        videoTexture.deleteTexture();
        rightMesh.destroy();
        super.dismiss();
    }

    @Override
    public void updateSize() {
        super.updateSize();
        rebuild();
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] cameraMatrix, @NonNull float[] controlMatrix,
                       @NonNull float[] projectionMatrix, int eye) {
        // updateTexImage must run on the GL context's thread, so it is done here and not in the
        // listener; frames arriving between draws are latched once, as the newest.
        if (frameAvailable && surfaceTexture != null) {
            frameAvailable = false;
            surfaceTexture.updateTexImage();
        }
        // The right eye (Eye.Type.RIGHT) sees the other half of a stereo frame.
        setMesh(eye == Eye.Type.RIGHT ? rightMesh : leftMesh);
        super.onDraw(engine, cameraMatrix, controlMatrix, projectionMatrix, eye);
    }

    /**
     * Null until init.
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setVideoType(int videoType) {
        // An unchanged value skips the rebuild, so callers may set it freely.
        if (this.videoType != videoType) {
            this.videoType = videoType;
            rebuild();
        }
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            rebuild();
        }
    }

    private void rebuild() {
        // Texture coordinates of a video frame grow downward, so v runs from 1 at the bottom.
        switch (mode) {
            // Top-bottom: the left eye samples v from 0 to 0.5, the top half, and the right eye
            // samples v from 0.5 to 1, the bottom half.
            case 1:
                leftBuilder.setTexture(0f, 0.5f, 1f, 0f);
                rightBuilder.setTexture(0f, 1f, 1f, 0.5f);
                break;
            case 2:
                // Left-right: u splits at 0.5, with the left eye taking the left half and the
                // right eye the right half, both over the full height.
                leftBuilder.setTexture(0f, 1f, 0.5f, 0f);
                rightBuilder.setTexture(0.5f, 1f, 1f, 0f);
                break;
            default:
                leftBuilder.setTexture(0f, 1f, 1f, 0f);
                rightBuilder.setTexture(0f, 1f, 1f, 0f);
                break;
        }
        for (MeshBuilder builder : new MeshBuilder[]{leftBuilder, rightBuilder}) {
            // Types 0 and 1 are flat rectangles of the control's size; the separate meshes still
            // let mode 1 or 2 split a flat stereo frame.
            if (videoType == 0 || videoType == 1) {
                builder.setSize(getWidth(), getHeight()).buildRectangle();
            } else {
                // Sweep of the sphere section: type 3 gives π, type 4 gives 1.5π, and type 2 or
                // any other value gives 2π; 48 slices by 24 stacks set the tessellation.
                final double angle = videoType == 3 ? Math.PI : videoType == 4 ? Math.PI * 1.5 : Math.PI * 2;
                builder.setSlices(48).setStacks(24).setAngle(angle)
                        .setSize(getWidth(), getHeight(), getDepth()).buildSphere();
            }
        }
    }
}
