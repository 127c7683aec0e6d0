/*
 * Blends a mesh's two textures by a float uniform that is registered as a param. The mesh's Float
 * under u_Progress reaches the shader through BaseShader.applyParams on each draw.
 */
package com.bravebex.basevr.framework.engine;

/**
 * Blends the mesh's two textures (slots 0 and 1, same UVs) by "u_Progress": 0 shows the first,
 * 1 the second.
 */
public class DoubleTextureShader extends BaseShader {
    public static final String PARAM_PROGRESS = "u_Progress";

    public DoubleTextureShader() {
        // Registered here so that create looks up its location. GlEngine builds shader classes
        // with newInstance, which needs this public no-argument constructor.
        registerParam(PARAM_PROGRESS, 0);
    }

    @Override
    protected String getVertexShader() {
        return "uniform mat4 u_MVP;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_UV;\n" +
                "varying vec2 v_UV;\n" +
                "void main() {\n" +
                "    v_UV = a_UV;\n" +
                "    gl_Position = u_MVP * a_Position;\n" +
                "}";
    }

    @Override
    protected String getFragmentShader() {
        // Clamping holds the end textures for progress outside 0..1; 0.25 gives 75% of the first
        // texture plus 25% of the second.
        return "precision mediump float;\n" +
                "uniform float u_Alpha;\n" +
                "uniform float u_Progress;\n" +
                "uniform sampler2D u_Texture;\n" +
                "uniform sampler2D u_Texture2;\n" +
                "varying vec2 v_UV;\n" +
                "void main() {\n" +
                "    vec4 color = mix(texture2D(u_Texture, v_UV), texture2D(u_Texture2, v_UV), clamp(u_Progress, 0.0, 1.0));\n" +
                "    gl_FragColor = vec4(color.rgb, color.a * u_Alpha);\n" +
                "}";
    }
}
