package com.bravebex.basevr.framework.engine;

import android.opengl.GLES20;

import com.bravebex.basevr.utils.FdLog;

import java.util.HashMap;

/**
 * Draws meshes with GLES 2: keeps one program per shader class (a mesh's own, or the default for
 * what the mesh carries: texture, vertex colors or neither) and the frame's blending state. Use
 * it on the GL thread, between create and destroy.
 */
public class GlEngine {
    private static final String TAG = "GlEngine";

    private final HashMap<Class<? extends BaseShader>, BaseShader> shaders = new HashMap<>();
    private BaseShader textureShader;
    private BaseShader externalTextureShader;
    private BaseShader colorShader;
    private BaseShader plainShader;
    private boolean created;

    public void create() {
        shaders.clear();
        textureShader = new BaseShader.TextureShader(false);
        externalTextureShader = new BaseShader.TextureShader(true);
        colorShader = new BaseShader.ColorShader();
        plainShader = new BaseShader.PlainShader();
        created = true;
    }

    public void destroy() {
        for (BaseShader shader : shaders.values()) {
            shader.destroy();
        }
        shaders.clear();
        for (BaseShader shader : new BaseShader[]{textureShader, externalTextureShader, colorShader, plainShader}) {
            if (shader != null) {
                shader.destroy();
            }
        }
        textureShader = null;
        externalTextureShader = null;
        colorShader = null;
        plainShader = null;
        created = false;
    }

    public void onNewFrame() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    public void onFinishFrame() {
        GLES20.glUseProgram(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Brings the mesh's buffers up to date and draws it; a mesh without content or whose textures
     * are still loading is skipped.
     */
    public void drawMesh(float[] modelViewProjection, Mesh mesh) {
        if (!created || mesh == null) {
            return;
        }
        mesh.update();
        if (!mesh.isReady() || mesh.isTextureWaiting()) {
            return;
        }
        final BaseShader shader = shaderFor(mesh);
        if (shader == null) {
            return;
        }
        if (!shader.isCreated() && !shader.create()) {
            return;
        }
        shader.draw(modelViewProjection, mesh, mesh.getAlpha());
    }

    private BaseShader shaderFor(Mesh mesh) {
        final Class<? extends BaseShader> shaderClass = mesh.getShaderClass();
        if (shaderClass != null) {
            BaseShader shader = shaders.get(shaderClass);
            if (shader == null) {
                try {
                    shader = shaderClass.newInstance();
                } catch (Exception e) {
                    FdLog.e(TAG, e);
                    return null;
                }
                shaders.put(shaderClass, shader);
            }
            return shader;
        }
        if (mesh.hasTexture()) {
            return BaseShader.isExternal(mesh) ? externalTextureShader : textureShader;
        }
        return (mesh.getFlags() & 2) != 0 ? colorShader : plainShader;
    }
}
