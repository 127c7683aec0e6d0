/*
 * Lays a sprite across the control's width for each true entry of an intervals array, all in one
 * mesh. updateSize builds every quad into arrays joined by degenerate triangles, using the active
 * sprite for the entry at activeIndex. The setters store state and invalidate size to trigger a
 * rebuild.
 */
package com.bravebex.basevr.controls;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.engine.Mesh;

import java.util.Arrays;

public class RepeatedSpriteControl extends MeshControl {
    private Mesh mesh = new Mesh();
    private Sprite normalSprite = null;
    private Sprite activeSprite = null;
    private float spriteSize = 0.7f;
    /**
     * -1 means no entry uses the active sprite.
     */
    private int activeIndex = -1;
    private boolean intervals[] = null;

    public void init() {
        super.init();

        setMesh(mesh);
    }

    @Override
    public void updateSize() {
        super.updateSize();

        float w = getWidth();
        float h = getHeight();
        Sprite sprite = normalSprite;
        // The active sprite is used only if it shares the normal sprite's texture, because the
        // mesh has one shared texture; otherwise the normal sprite stands in.
        Sprite activeSprite = this.activeSprite != null && normalSprite != null && this.activeSprite.equalsTexture(normalSprite)
            ? this.activeSprite
            : normalSprite;

        if (sprite == null || w <= 0 || h <= 0 || intervals == null) {
            mesh.setUV(null);
            mesh.setIndices(null);
            mesh.setVertices(null);
            return;
        }

        int cnt = intervals.length;
        mesh.setSharedTexture(sprite.getSharedTexture());

        float vertices[] = new float[3 * 4 * cnt];
        float texCoords[] = new float[2 * 4 * cnt];
        // Room for 4 indices per quad plus 2 joining indices between quads; for 3 entries, 12 + 4
        // = 16. The arrays are sized for every entry and trimmed afterwards, because false entries
        // are skipped.
        short indices[] = new short[4 * cnt + 2 * Math.max(0, cnt - 1)];

        // The step divides the width by all entries, so false entries still leave a gap. Entry i
        // sits at i * step + spriteSize / 2.
        float step = w / intervals.length;
        int verticesOffset = 0;
        int texCoordsOffset = 0;
        int indicesOffset = 0;

        short index = 0;
        for (int i = 0; i < intervals.length; i++) {
            if (!intervals[i]) {
                continue;
            }

            if (i == activeIndex) {
                activeSprite.getVertices(vertices, verticesOffset, i * step + spriteSize / 2, h);
                activeSprite.getUV(texCoords, texCoordsOffset, 2);
            } else {
                sprite.getVertices(vertices, verticesOffset, i * step + spriteSize / 2, h);
                sprite.getUV(texCoords, texCoordsOffset, 2);
            }

            // Degenerate triangles join this quad's strip to the previous one
            if (indicesOffset > 0) {
                // Repeats the previous quad's last index and this quad's first index. For two
                // quads this gives 0,1,2,3,3,4,4,5,6,7.
                indices[indicesOffset++] = (short) (index - 1);
                indices[indicesOffset++] = index;
            }

            for (int j = 0; j < 4; ++j, ++index, ++indicesOffset) {
                indices[indicesOffset] = index;
            }

            verticesOffset += 12;
            texCoordsOffset += 8;
        }

        mesh.setVertices(Arrays.copyOf(vertices, verticesOffset));
        mesh.setUV(Arrays.copyOf(texCoords, texCoordsOffset));
        mesh.setUvSize(2);
        mesh.setIndices(Arrays.copyOf(indices, indicesOffset));
    }

    public void setActiveSprite(Sprite sprite) {
        this.activeSprite = sprite;
    }

    public void setNormalSprite(Sprite sprite) {
        this.normalSprite = sprite;
    }

    public void setSpriteSize(float size) {
        // Compared with the requested value before clamping to a minimum of 0.1.
        if (spriteSize == size) {
            return;
        }

        spriteSize = Math.max(0.1f, size);
        if (activeSprite != null) {
            activeSprite.setSize(spriteSize, spriteSize);
        }

        if (normalSprite != null) {
            normalSprite.setSize(spriteSize, spriteSize);
        }

        invalidateSize();
    }

    public void updateIntervals(boolean intervals[]) {
        // The array is kept by reference, and each updateSize reads its current contents.
        this.intervals = intervals;
        invalidateSize();
    }

    public void setActiveIndex(int activeIndex) {
        if (this.activeIndex == activeIndex) {
            return;
        }
        this.activeIndex = activeIndex;
        invalidateSize();
    }

    public int getActiveIndex() {
        return activeIndex;
    }
}
