/*
 * Holds a mesh's geometry (positions, up to four texture-coordinate sets, per-vertex colors and
 * 16-bit indices) and uploads it into two GL buffer objects. Setters only store arrays and raise
 * dirty flags. update() then packs positions, UVs and colors into one interleaved vertex buffer
 * and uploads the indices to a separate buffer. It also recomputes the byte offsets, stride, bit
 * flags and ready state that draw code reads back through the getters. Texture slots, a shader
 * class and named shader parameters are kept alongside, and destroy() deletes the GL buffers and
 * clears the geometry.
 */
package com.bravebex.basevr.framework.engine;

import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.SharedTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

public class Mesh
{
    /**
     * Indexes into buffers: slot 0 holds the vertex buffer name, slot 1 the index buffer name.
     */
    public static final int BUFFER_TYPE_VERTICES = 0;
    public static final int BUFFER_TYPE_INDICES = 1;
    public static final int FLOATS_PER_VERTEX = 3;
    public static final int FLOATS_PER_COLOR = 4;
    public static final int FLOATS_PER_UV = 2;
    public static final int BYTES_PER_FLOAT = 4;
    public static final int BYTES_PER_SHORT = 2;
    /**
     * Used only as a multiplier in setIndicesOffset, turning an index offset into a byte offset
     * for 16-bit indices.
     */
    public static final int SHORTS_PER_INDEX = 2;

    private String name = null;
    private float[] vertices = null;
    private short[] indices = null;
    private float[] colors = null;
    /**
     * Up to four texture-coordinate arrays, created lazily by setUV; null entries are skipped when
     * the vertex buffer is packed.
     */
    private float[][] uvs = null;
    private int uvCount = 0;
    /**
     * Floats per texture coordinate, either 2 or 3; each UV array must hold uvSize values per
     * vertex.
     */
    private int uvSize = 2;

    /**
     * Usage hint passed to glBufferData for the vertex buffer only; the index buffer is always
     * uploaded with GL_STATIC_DRAW.
     */
    private int drawType = GLES20.GL_STATIC_DRAW;
    private int drawMode = GLES20.GL_TRIANGLE_STRIP;
    private float alpha = 1f;

    /**
     * GL buffer names; a value of 0 or less means no buffer has been generated for that slot.
     */
    private int[] buffers = new int[2];
    private int verticesCount = 0;
    private int indicesOffset = 0;
    private int indicesCount = 0;
    private SharedTexture[] sharedTextures = null;
    /**
     * Texture target per slot, where 0 means unused; slot 0 starts as GL_TEXTURE_2D, which matches
     * texturesCount starting at 1.
     */
    private int[] textureTypes = { GLES20.GL_TEXTURE_2D, 0, 0, 0};
    private int texturesCount = 1;
    private int flags = 0;

    /**
     * Set by the setters and cleared by update(), so uploads happen only after data has changed.
     */
    private boolean verticesDirty = false;
    private boolean colorsDirty = false;
    private boolean uvDirty = false;
    private boolean indicesDirty = false;
    private boolean ready = false;

    /**
     * Byte offset of each UV set inside one interleaved vertex, -1 for a set never packed;
     * allocated on the first upload that has UVs.
     */
    private int uvPointers[] = null;
    private int colorsPointer = -1;
    /**
     * Size in bytes of one interleaved vertex, used as the stride for every attribute in the
     * shared buffer.
     */
    private int bufferStride = 0;

    private Class<? extends BaseShader> shaderClass = null;
    private HashMap<String, ShaderParamItem> shaderParams = null;

    /**
     * Uploads whatever changed since the last call and recomputes flags and ready; it makes GL
     * calls, so it needs a current GL context, and a call with nothing dirty does nothing.
     */
    public void update() {
        boolean buffersChanged = false;
        // flag bits: 1 - uv, 2 - colors, 4 - shader, 8 - indices
        int newFlags = (shaderClass == null ? 0 : 4) | (flags & 3);

        if(indicesDirty) {
            indicesDirty = false;
            ready = false;
            buffersChanged = true;
            // Clearing indices deletes the existing index buffer, so the ready check below can
            // match its absence.
            if(indices == null) {
                if(buffers[BUFFER_TYPE_INDICES] > 0) {
                    GLES20.glDeleteBuffers(1, buffers, BUFFER_TYPE_INDICES);
                    buffers[BUFFER_TYPE_INDICES] = 0;
                }
            } else {
                if(buffers[BUFFER_TYPE_INDICES] <= 0) {
                    GLES20.glGenBuffers(1, buffers, BUFFER_TYPE_INDICES);
                }

                // A direct buffer in native byte order so GL reads the values as platform shorts;
                // its capacity counts shorts, hence the BYTES_PER_SHORT factor in glBufferData.
                ShortBuffer buffer = ByteBuffer.allocateDirect(indices.length * BYTES_PER_SHORT)
                        .order(ByteOrder.nativeOrder())
                        .asShortBuffer();

                // Rewinding to 0 makes glBufferData read from the first index.
                buffer.put(indices).position(0);

                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[BUFFER_TYPE_INDICES]);
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, BYTES_PER_SHORT * buffer.capacity(), buffer, GLES20.GL_STATIC_DRAW);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                newFlags |= 8;
            }
        }

        // Positions, UVs and colors share one interleaved buffer, so a change to any of them
        // rebuilds the whole buffer.
        if (verticesDirty || uvDirty || colorsDirty) {
            ready = false;
            verticesDirty = false;
            uvDirty = false;
            colorsDirty = false;
            buffersChanged = true;
            // UV and color bits are dropped here and set again only for arrays present now.
            newFlags &= ~3;

            boolean hasUVs = uvs != null;
            boolean hasColors = colors != null;

            if(hasUVs) {
                newFlags |= 1;
            }

            if(hasColors) {
                newFlags |= 2;
            }

            boolean noContent = true;

            if(vertices != null) {
                noContent = false;
                // Floats beyond the last full multiple of three are ignored.
                verticesCount = vertices.length / FLOATS_PER_VERTEX;

                if(buffers[BUFFER_TYPE_VERTICES] <= 0) {
                    GLES20.glGenBuffers(1, buffers, BUFFER_TYPE_VERTICES);
                }

                // Total floats: all positions and colors plus the length of every non-null UV
                // array, which the loop below adds.
                int count = vertices.length + (hasColors ? colors.length : 0);
                int uvOffset = 0;

                if (hasUVs) {
                    if (uvPointers == null) {
                        uvPointers = new int[]{-1, -1, -1, -1};
                    }

                    int index = 0;

                    // Each non-null set takes the next uvSize floats after the position; pointers
                    // are stored by slot in uvs, so a null slot keeps its previous pointer value.
                    for (float[] uv : uvs) {
                        if (uv != null) {
                            count += uv.length;
                            uvPointers[index] = (FLOATS_PER_VERTEX + uvOffset) * BYTES_PER_FLOAT;
                            uvOffset += uvSize;
                        }

                        index++;
                    }
                }

                FloatBuffer buffer = ByteBuffer.allocateDirect(count * BYTES_PER_FLOAT)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();

                // Example: one UV set of size 2 plus colors gives uvPointers[0] = 3*4 = 12,
                // colorsPointer = (3+2)*4 = 20 and bufferStride = (2+3+4)*4 = 36 bytes per vertex.
                colorsPointer = hasColors ? (FLOATS_PER_VERTEX + uvOffset) * BYTES_PER_FLOAT : -1;
                bufferStride = (uvOffset + FLOATS_PER_VERTEX + (hasColors ? FLOATS_PER_COLOR : 0)) * BYTES_PER_FLOAT;

                int idx = 0;
                int colorIdx = 0;
                int uvIdx = 0;

                // Writes each vertex as x, y, z, then uvSize floats from each non-null UV set in
                // slot order, then four color floats; an array shorter than verticesCount entries
                // of its width throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < verticesCount; i++) {
                    buffer.put(vertices[idx++]);
                    buffer.put(vertices[idx++]);
                    buffer.put(vertices[idx++]);

                    if (hasUVs) {
                        for (float[] uv : uvs) {
                            if (uv != null) {
                                buffer.put(uv[uvIdx]);
                                buffer.put(uv[uvIdx + 1]);
                                if (uvSize == 3) {
                                    buffer.put(uv[uvIdx + 2]);
                                }
                            }
                        }
                        // All UV sets share one read position, so every set is read at the same
                        // per-vertex offset.
                        uvIdx += uvSize;
                    }

                    if (hasColors) {
                        buffer.put(colors[colorIdx++]);
                        buffer.put(colors[colorIdx++]);
                        buffer.put(colors[colorIdx++]);
                        buffer.put(colors[colorIdx++]);
                    }
                }

                buffer.position(0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_TYPE_VERTICES]);
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, BYTES_PER_FLOAT * buffer.capacity(), buffer, drawType);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            }

            // Null vertices delete the vertex buffer, which keeps the mesh not ready.
            if (noContent && buffers[BUFFER_TYPE_VERTICES] > 0) {
                GLES20.glDeleteBuffers(1, buffers, BUFFER_TYPE_VERTICES);
                buffers[BUFFER_TYPE_VERTICES] = 0;
            }
        }

        if(buffersChanged) {
            // Ready when an index buffer exists exactly when indices are set and a vertex buffer
            // exists; the new flags are stored only when something was uploaded.
            ready = indices != null == (buffers[BUFFER_TYPE_INDICES] > 0) && buffers[BUFFER_TYPE_VERTICES] > 0;
            flags = newFlags;
        }
    }

    /**
     * Positions always sit at the start of each interleaved vertex.
     */
    public int getVerticesPointer() {
        return 0;
    }

    public int getFlags() {
        return flags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isReady() {
        return ready;
    }

    public int getVerticesCount() {
        return verticesCount;
    }

    public void setDrawMode(int mode) {
        drawMode = mode;
    }

    public int getDrawMode() {
        return drawMode;
    }

    public float[] getVertices() {
        return vertices;
    }

    public void setVertices(float[] vertices) {
        this.vertices = vertices;
        verticesDirty = true;
    }

    public short[] getIndices() {
        return indices;
    }

    public void setIndices(short[] indices) {
        this.indices = indices;
        indicesDirty = true;
    }

    public float[] getColors() {
        return colors;
    }

    public void setColors(float[] colors) {
        this.colors = colors;
        colorsDirty = true;
    }

    /**
     * Throws NullPointerException if no UV has ever been set, since uvs is created lazily.
     */
    public float[] getUV() {
        return uvs[0];
    }

    public float[] getUV(int index) {
        return uvs[index];
    }

    public int getUvSize() {
        return uvSize;
    }

    public void setUvSize(int size) {
        // Any size other than 3 falls back to 2.
        uvSize = size == 3 ? 3 : 2;
    }

    public void setUV(float[] uv) {
        if(uvs == null) {
            uvs = new float[4][];
        }

        uvs[0] = uv;

        if(uvCount == 0) {
            uvCount = 1;
        }

        uvDirty = true;
    }

    public void setUV(int index, float[] uv) {
        if(uvs == null) {
            uvs = new float[4][];
        }

        uvs[index] = uv;

        // uvCount is one past the highest slot ever set and never shrinks, even when a slot is set
        // to null.
        if(index >= uvCount) {
            uvCount = index + 1;
        }

        uvDirty = true;
    }

    public int getUvCount() {
        return uvCount;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    /**
     * Deletes GL buffers, so it also needs a current GL context; texture slots, shader class,
     * parameters, UV count and index offset are left as they are.
     */
    public void destroy() {
        for(int i = 0; i < buffers.length; i++) {
            if(buffers[i] > 0) {
                GLES20.glDeleteBuffers(1, buffers, i);
                buffers[i] = 0;
            }
        }

        name = null;
        vertices = null;
        indices = null;
        colors = null;
        uvs = null;

        drawType = GLES20.GL_STATIC_DRAW;
        drawMode = GLES20.GL_TRIANGLE_STRIP;
        alpha = 1f;

        verticesCount = 0;
        indicesCount = 0;
        flags = 0;
        ready = false;
    }

    public int getBuffer(int type) {
        return buffers[type];
    }

    public float getAlpha() {
        return alpha;
    }

    int getIndexCount() {
        // A count given through setIndicesCount wins; otherwise the full index array length is
        // used, or 0 when there are no indices.
        return indicesCount > 0 ? indicesCount : (indices == null ? 0 : indices.length);
    }

    int getIndicesOffset() {
        return indicesOffset > 0 ? indicesOffset : 0;
    }

    public void setIndicesOffset(int offset) {
        // The offset is given in indices and stored multiplied by SHORTS_PER_INDEX, so offset 6 is
        // stored as 12.
        indicesOffset = offset * SHORTS_PER_INDEX;
    }

    public void setIndicesCount(int count) {
        indicesCount = count;
    }

    public int getUvPointer() {
        return uvPointers == null ? 0 : uvPointers[0];
    }

    public int getUvPointer(int index) {
        return uvPointers == null ? 0 : uvPointers[index];
    }

    public int getColorsPointer() {
        return colorsPointer;
    }

    public int getBufferStride() {
        return bufferStride;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getTextureId() {
        return getTextureId(0);
    }

    public int getTextureId(int index) {
        SharedTexture sharedTexture = getSharedTexture(index);
        return sharedTexture != null ? sharedTexture.getTextureId() : -1;
    }

    /**
     * Reads bit 1 of flags, the UV bit, so it reflects the state at the last update() that
     * uploaded data.
     */
    public boolean hasTexture() {
        return (flags & 1) != 0;
    }

    public boolean isTextureWaiting() {
        return hasTexture() && !isTexturesReady();
    }

    /**
     * A slot counts as ready when its type is 0 or less or its shared texture reports an id of 0
     * or more; a slot with a type but no texture yields -1 and is not ready.
     */
    public boolean isTexturesReady() {
        return (textureTypes[0] <= 0 || getTextureId(0) >= 0) &&
                (textureTypes[1] <= 0 || getTextureId(1) >= 0) &&
                (textureTypes[2] <= 0 || getTextureId(2) >= 0) &&
                (textureTypes[3] <= 0 || getTextureId(3) >= 0);
    }

    public SharedTexture getSharedTexture() {
        return getSharedTexture(0);
    }

    public SharedTexture getSharedTexture(int index) {
        // Out-of-range indices return null here, while setSharedTexture has no such range check.
        return sharedTextures == null || index < 0 || index > 3 ? null: sharedTextures[index];
    }

    public void setSharedTexture(@Nullable SharedTexture texture) {
        setSharedTexture(0, texture);
    }

    public void setSharedTexture(int index, @Nullable SharedTexture texture) {
        if(sharedTextures == null) {
            sharedTextures = new SharedTexture[4];
        }

        sharedTextures[index] = texture;
        // Assigning a texture to an unused slot gives it GL_TEXTURE_2D, so it counts toward
        // texturesCount and isTexturesReady.
        if(textureTypes[index] <= 0) {
            setTextureType(index, GLES20.GL_TEXTURE_2D);
        }
    }

    public void setTextureType(int textureType) {
        // Writes slot 0 without touching texturesCount, which already covers slot 0.
        textureTypes[0] = textureType;
    }

    public void setTextureType(int slot, int textureType) {
        textureTypes[slot] = textureType;
        // texturesCount only grows; setting a slot's type back to 0 later does not lower it.
        if(slot >= texturesCount && textureType > 0) {
            texturesCount = slot + 1;
        }
    }

    public int getTexturesCount() {
        return texturesCount;
    }

    public int getTextureType() {
        return textureTypes[0];
    }

    public int getTextureType(int slot) {
        return textureTypes[slot];
    }

    public int[] getTextureTypes() {
        return textureTypes;
    }

    public void setShader(@Nullable Class<? extends BaseShader> shaderClass) {
        this.shaderClass = shaderClass;
    }

    public Class<? extends BaseShader> getShaderClass() {
        return shaderClass;
    }

    /**
     * An existing entry for the name is updated in place, so any holder of that item sees the new
     * values; the map is created on first use.
     */
    public void setParam(@NonNull String name, int type, int count, boolean sign, @NonNull Object value, int bufferOffset) {
        if(shaderParams == null) {
            shaderParams = new HashMap<>();
        } else {
            ShaderParamItem item = shaderParams.get(name);
            if(item != null) {
                item.set(type, count, sign, value, bufferOffset);
                return;
            }
        }
        shaderParams.put(name, new ShaderParamItem(type, count, sign, value, bufferOffset));
    }

    public void setParam(@NonNull String name, int type, @NonNull Object value) {
        // Defaults are count 1, sign true, and buffer offset 0.
        setParam(name, type, 1, true, value, 0);
    }

    public void setParam(@NonNull String name, int type, int count, @NonNull Object value, int bufferOffset) {
        setParam(name, type, count, true, value, bufferOffset);
    }

    /**
     * Returns the live map, or null if no parameter has been set yet.
     */
    HashMap<String, ShaderParamItem> getShaderParams() {
        return shaderParams;
    }
}
