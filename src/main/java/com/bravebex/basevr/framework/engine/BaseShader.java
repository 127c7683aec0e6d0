/*
 * Compiles and links a subclass's vertex and fragment sources into one program and looks up the
 * standard attribute and uniform locations once. On each draw it then feeds a Mesh's buffer
 * offsets, textures, matrix, alpha and named params into whichever of them the program declares. A
 * location of -1 marks a name the program lacks, and its step is skipped. The nested shaders are
 * the defaults GlEngine picks by what a mesh carries, and isExternal chooses between the two
 * TextureShader variants.
 */
package com.bravebex.basevr.framework.engine;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bravebex.basevr.utils.FdLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A GL program that draws meshes. Subclasses give the sources and register the extra uniforms
 * their meshes set with Mesh.setParam. Standard names: attributes a_Position, a_UV .. a_UV4
 * (one per UV set), a_Color; uniforms u_MVP, u_Alpha, u_Texture .. u_Texture4 (one per texture
 * slot). Must be used on the GL thread.
 */
public abstract class BaseShader {
    private static final String TAG = "BaseShader";
    private static final String[] UV_ATTRIBUTES = {"a_UV", "a_UV2", "a_UV3", "a_UV4"};
    private static final String[] TEXTURE_UNIFORMS = {"u_Texture", "u_Texture2", "u_Texture3", "u_Texture4"};

    /**
     * Params must be registered before create, as in a subclass constructor, so that create looks
     * up each location; applyParams walks them in this order.
     */
    private final ArrayList<ShaderParam> params = new ArrayList<>();
    /**
     * 0 is never a GL program name, so it marks a program that is not created yet or was
     * destroyed.
     */
    private int program = 0;
    /**
     * -1 is what GL returns for a name the program does not declare or does not use; draw skips
     * such handles.
     */
    private int positionHandle = -1;
    private int colorHandle = -1;
    /**
     * Index i pairs with UV_ATTRIBUTES[i] and TEXTURE_UNIFORMS[i], that is, UV set i and texture
     * unit i.
     */
    private final int[] uvHandles = {-1, -1, -1, -1};
    private final int[] textureHandles = {-1, -1, -1, -1};
    private int mvpHandle = -1;
    private int alphaHandle = -1;

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    /**
     * A uniform the meshes set by name; type is kept for the subclass.
     */
    protected void registerParam(String name, int type) {
        params.add(new ShaderParam(name, type));
    }

    public boolean isCreated() {
        return program != 0;
    }

    /**
     * Compiles and links the program; false (with the log) when that fails.
     */
    public boolean create() {
        final int vertexShader = compile(GLES20.GL_VERTEX_SHADER, getVertexShader());
        final int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        // compile returns 0 on failure and GL ignores a delete of 0, so both shaders are released
        // whichever one failed.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return false;
        }
        final int newProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(newProgram, vertexShader);
        GLES20.glAttachShader(newProgram, fragmentShader);
        GLES20.glLinkProgram(newProgram);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(newProgram, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting attached shaders only flags them, and GL frees them with the program, so this
        // runs whether or not linking worked.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] == 0) {
            FdLog.e(TAG, getClass().getSimpleName() + " link: " + GLES20.glGetProgramInfoLog(newProgram));
            GLES20.glDeleteProgram(newProgram);
            return false;
        }
        // program is set only after a successful link, so on failure isCreated stays false and
        // GlEngine.drawMesh tries create again on the next draw.
        program = newProgram;
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        colorHandle = GLES20.glGetAttribLocation(program, "a_Color");
        for (int i = 0; i < UV_ATTRIBUTES.length; i++) {
            uvHandles[i] = GLES20.glGetAttribLocation(program, UV_ATTRIBUTES[i]);
            textureHandles[i] = GLES20.glGetUniformLocation(program, TEXTURE_UNIFORMS[i]);
        }
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVP");
        alphaHandle = GLES20.glGetUniformLocation(program, "u_Alpha");
        // Each registered param gets its location once, here; a param the program lacks gets -1
        // and applyParams skips it.
        for (ShaderParam param : params) {
            param.setLocation(GLES20.glGetUniformLocation(program, param.getName()));
        }
        return true;
    }

    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Draws mesh (whose buffers are up to date) with the model-view-projection matrix and the
     * alpha it is given.
     */
    public void draw(float[] mvp, Mesh mesh, float alpha) {
        // The program must be in use before any glUniform call below, because uniforms are set on
        // the current program.
        GLES20.glUseProgram(program);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getBuffer(Mesh.BUFFER_TYPE_VERTICES));
        final int stride = mesh.getBufferStride();
        // A capacity of 6 covers position, color and the four UV sets.
        final ArrayList<Integer> enabled = new ArrayList<>(6);
        if (positionHandle >= 0) {
            // With a buffer bound, the last argument is a byte offset into that buffer; all
            // attributes share the mesh's one stride.
            GLES20.glVertexAttribPointer(positionHandle, Mesh.FLOATS_PER_VERTEX, GLES20.GL_FLOAT, false, stride, mesh.getVerticesPointer());
            GLES20.glEnableVertexAttribArray(positionHandle);
            enabled.add(positionHandle);
        }
        // UV sets are fed only to textured meshes, and a set is skipped unless the program
        // declares it and the mesh has it (a negative pointer).
        if (mesh.hasTexture()) {
            for (int i = 0; i < uvHandles.length; i++) {
                final int pointer = mesh.getUvPointer(i);
                if (uvHandles[i] >= 0 && pointer >= 0) {
                    GLES20.glVertexAttribPointer(uvHandles[i], mesh.getUvSize(), GLES20.GL_FLOAT, false, stride, pointer);
                    GLES20.glEnableVertexAttribArray(uvHandles[i]);
                    enabled.add(uvHandles[i]);
                }
            }
        }
        if (colorHandle >= 0 && mesh.getColorsPointer() >= 0) {
            GLES20.glVertexAttribPointer(colorHandle, Mesh.FLOATS_PER_COLOR, GLES20.GL_FLOAT, false, stride, mesh.getColorsPointer());
            GLES20.glEnableVertexAttribArray(colorHandle);
            enabled.add(colorHandle);
        }
        for (int i = 0; i < textureHandles.length; i++) {
            final int type = mesh.getTextureType(i);
            // Slot i goes to texture unit i, and its sampler uniform gets i. The bind target is
            // the slot's own type, so 2D and external textures both work; a type of 0 or less
            // leaves the slot unused.
            if (textureHandles[i] >= 0 && type > 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(type, mesh.getTextureId(i));
                GLES20.glUniform1i(textureHandles[i], i);
            }
        }
        if (mvpHandle >= 0) {
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
        }
        if (alphaHandle >= 0) {
            GLES20.glUniform1f(alphaHandle, alpha);
        }
        // Runs after the standard uniforms, while the program is still in use.
        applyParams(mesh.getShaderParams());

        final int indexBuffer = mesh.getBuffer(Mesh.BUFFER_TYPE_INDICES);
        // An index buffer id above 0 draws 16-bit indices starting at getIndicesOffset; otherwise
        // the vertices are drawn in order.
        if (indexBuffer > 0) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
            GLES20.glDrawElements(mesh.getDrawMode(), mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, mesh.getIndicesOffset());
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        } else {
            GLES20.glDrawArrays(mesh.getDrawMode(), 0, mesh.getVerticesCount());
        }
        // Only the arrays this call enabled are disabled, so the next draw, which may use another
        // program, does not keep reading arrays this mesh set up.
        for (Integer handle : enabled) {
            GLES20.glDisableVertexAttribArray(handle);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Only registered names are sent. Values the mesh holds under other names are ignored, and so
     * are value types other than Float, Integer and float[].
     */
    private void applyParams(HashMap<String, ShaderParamItem> values) {
        if (values == null) {
            return;
        }
        for (ShaderParam param : params) {
            final ShaderParamItem item = values.get(param.getName());
            if (item == null || param.getLocation() < 0) {
                continue;
            }
            final int location = param.getLocation();
            if (item.value instanceof Float) {
                GLES20.glUniform1f(location, (Float) item.value);
            } else if (item.value instanceof Integer) {
                GLES20.glUniform1i(location, (Integer) item.value);
            } else if (item.value instanceof float[]) {
                final float[] array = (float[]) item.value;
                // count is at least 1, and the components per element come from item.type or,
                // failing that, from the array length per element. Example: 8 floats, count 2 and
                // type 0 give 4, so glUniform4fv is used.
                final int count = Math.max(1, item.count);
                switch (componentsOf(item.type, array.length / count)) {
                    case 1:
                        GLES20.glUniform1fv(location, count, array, item.bufferOffset);
                        break;
                    case 2:
                        GLES20.glUniform2fv(location, count, array, item.bufferOffset);
                        break;
                    case 3:
                        GLES20.glUniform3fv(location, count, array, item.bufferOffset);
                        break;
                    default:
                        GLES20.glUniform4fv(location, count, array, item.bufferOffset);
                        break;
                }
            }
        }
    }

    /**
     * Types 7, 12 and 16 fix 2, 3 and 4 components; any other type uses length clamped to 1..4, so
     * 6 floats in one element are sent as 4.
     */
    private static int componentsOf(int type, int length) {
        switch (type) {
            case 7:
                return 2;
            case 12:
                return 3;
            case 16:
                return 4;
            default:
                return Math.max(1, Math.min(4, length));
        }
    }

    /**
     * Returns the shader name; when compiling fails it logs the info log, deletes the shader and
     * returns 0.
     */
    private static int compile(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            FdLog.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Textured meshes (texture slot 0, 2D or the external type of a video surface).
     */
    static class TextureShader extends BaseShader {
        private final boolean external;

        TextureShader(boolean external) {
            this.external = external;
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
            // The extension directive must come before the other statements, so it is put first;
            // the external variant samples through samplerExternalOES. In both variants the mesh
            // alpha scales the texture's own alpha, which suits the SRC_ALPHA blending GlEngine
            // sets each frame.
            return (external ? "#extension GL_OES_EGL_image_external : require\n" : "") +
                    "precision mediump float;\n" +
                    "uniform float u_Alpha;\n" +
                    (external ? "uniform samplerExternalOES u_Texture;\n" : "uniform sampler2D u_Texture;\n") +
                    "varying vec2 v_UV;\n" +
                    "void main() {\n" +
                    "    vec4 color = texture2D(u_Texture, v_UV);\n" +
                    "    gl_FragColor = vec4(color.rgb, color.a * u_Alpha);\n" +
                    "}";
        }
    }

    /**
     * Meshes with vertex colors and no texture.
     */
    static class ColorShader extends BaseShader {
        @Override
        protected String getVertexShader() {
            return "uniform mat4 u_MVP;\n" +
                    "attribute vec4 a_Position;\n" +
                    "attribute vec4 a_Color;\n" +
                    "varying vec4 v_Color;\n" +
                    "void main() {\n" +
                    "    v_Color = a_Color;\n" +
                    "    gl_Position = u_MVP * a_Position;\n" +
                    "}";
        }

        @Override
        protected String getFragmentShader() {
            // The vertex color's alpha is scaled by the mesh alpha, and its rgb passes through
            // unchanged.
            return "precision mediump float;\n" +
                    "uniform float u_Alpha;\n" +
                    "varying vec4 v_Color;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = vec4(v_Color.rgb, v_Color.a * u_Alpha);\n" +
                    "}";
        }
    }

    /**
     * Meshes with neither: drawn white.
     */
    static class PlainShader extends BaseShader {
        @Override
        protected String getVertexShader() {
            return "uniform mat4 u_MVP;\n" +
                    "attribute vec4 a_Position;\n" +
                    "void main() {\n" +
                    "    gl_Position = u_MVP * a_Position;\n" +
                    "}";
        }

        @Override
        protected String getFragmentShader() {
            // u_Alpha is the only input; the fragment's color is fixed at white.
            return "precision mediump float;\n" +
                    "uniform float u_Alpha;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = vec4(1.0, 1.0, 1.0, u_Alpha);\n" +
                    "}";
        }
    }

    /**
     * GlEngine uses this to choose the external TextureShader for a textured mesh without its own
     * shader class.
     */
    static boolean isExternal(Mesh mesh) {
        return mesh.getTextureType(0) == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
