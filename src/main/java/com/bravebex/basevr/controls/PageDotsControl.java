/*
 * Lays out a centred row of page dots as one mesh, drawing the dot at index with the active sprite
 * and the rest with the normal sprite. updateSize works out how many dots fit in the width and
 * slides a window starting at firstVisibleIndex so that the current index stays inside it. It then
 * writes four vertices, four UVs and a joined index run for each dot. The setters for index,
 * count, size and space request a new layout only when the value changes.
 */
package com.bravebex.basevr.controls;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.engine.Mesh;

public class PageDotsControl extends MeshControl {
    /**
     * This field hides MeshControl's private mesh and is handed to it through setMesh in init.
     */
    private Mesh mesh = new Mesh();
    private Sprite normalSprite = null;
    private Sprite activeSprite = null;
    private int index = 0;
    private int count = 0;
    private int firstVisibleIndex = 0;
    private float spriteSize = 0.7f;
    private float space = 0.8f;

    @Override
    public void init() {
        super.init();

        setMesh(mesh);
    }

    @Override
    public void updateSize() {
        super.updateSize();

        final float width = getWidth();
        final float height = getHeight();
        // With no sprite, no dots or no area the mesh is emptied, so nothing is drawn.
        if (normalSprite == null || count <= 0 || width <= 0 || height <= 0) {
            mesh.setUV(null);
            mesh.setIndices(null);
            mesh.setVertices(null);
            return;
        }

        Sprite normalSprite = this.normalSprite;
        // the mesh uses one texture, so the active sprite is only used when it shares the normal sprite's texture
        Sprite activeSprite = ((this.activeSprite == null) || !this.activeSprite.equalsTexture(this.normalSprite))
                ? this.normalSprite : this.activeSprite;
        mesh.setSharedTexture(normalSprite.getSharedTexture());

        normalSprite.setSize(spriteSize, spriteSize);
        activeSprite.setSize(spriteSize, spriteSize);

        // n dots need n * size + (n - 1) * space, so at most (width + space) / (size + space) fit:
        // width 5 with the defaults gives 5.8 / 1.5, which is 3.
        final int spriteCount = Math.min(count, (int) ((space + width) / (spriteSize + space)));
        // Centres the row: three dots take 3 * 0.7 + 2 * 0.8 = 3.7, so x starts at (5 - 3.7) / 2 =
        // 0.65.
        float x = (width - (spriteSize * spriteCount + space * Math.max(0, spriteCount - 1))) / 2;
        float y = (height - spriteSize) / 2;

        // Keeps the active dot in view: with 3 slots, firstVisibleIndex 0 and index 5, the window
        // moves to 3, which shows dots 3 to 5.
        if (index < firstVisibleIndex) {
            firstVisibleIndex = Math.max(0, index);
        } else if (index >= (firstVisibleIndex + spriteCount - 1)) {
            firstVisibleIndex = index - spriteCount + 1;
        }

        // Each dot has 4 vertices of 3 floats and 4 UVs of 2 floats, and each join between dots
        // adds 2 indices.
        float[] vertices = new float[spriteCount * 12];
        float[] uvCoordinates = new float[spriteCount * 8];
        short[] indices = new short[spriteCount * 4 + Math.max(0, spriteCount - 1) * 2];

        int vi = 0;
        // The local index counts vertices and hides the field; the field is read as this.index.
        short index = 0;
        for (int i = 0; i < spriteCount; i++) {
            int verticesPosition = i * 12;
            int uvPosition = i * 8;
            if (firstVisibleIndex + i == this.index) {
                activeSprite.getVertices(vertices, verticesPosition, x, y);
                activeSprite.getUV(uvCoordinates, uvPosition, 2);
            } else {
                normalSprite.getVertices(vertices, verticesPosition, x, y);
                normalSprite.getUV(uvCoordinates, uvPosition, 2);
            }
            // Repeats the previous dot's last vertex and this dot's first one, so two dots give
            // 0,1,2,3,3,4,4,5,6,7.
            if (i > 0) {
                indices[vi++] = (short) (index - 1);
                indices[vi++] = index;
            }

            for (int ii = 0; ii < 4; ++ii, ++vi, ++index) {
                indices[vi] = index;
            }

            x += spriteSize + space;
        }

        mesh.setVertices(vertices);
        mesh.setUV(uvCoordinates);
        mesh.setUvSize(2);
        mesh.setIndices(indices);
    }

    public float getSpace() {
        return space;
    }

    public void setActiveSprite(Sprite activeSprite) {
        this.activeSprite = activeSprite;
    }

    public void setNormalSprite(Sprite normalSprite) {
        this.normalSprite = normalSprite;
    }

    public void setIndex(int index) {
        if (this.index != index) {
            this.index = index;
            invalidateSize();
        }
    }

    public int getIndex() {
        return index;
    }

    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            invalidateSize();
        }
    }

    public int getCount() {
        return count;
    }


    public void setSpriteSize(float spriteSize) {
        if (this.spriteSize != spriteSize) {
            // The check uses the raw argument, but the stored value is clamped to at least 0.1.
            this.spriteSize = Math.max(0.1f, spriteSize);
            invalidateSize();
        }
    }

    public void setSpace(float space) {
        if (this.space != space) {
            this.space = Math.max(0f, space);
            invalidateSize();
        }
    }
}
