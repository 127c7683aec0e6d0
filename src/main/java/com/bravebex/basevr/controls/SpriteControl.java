/*
 * Shows a sprite on a mesh. setSprite stores a new Sprite built from the argument, applies the
 * control's fitXY and clipping to it, and invalidates size so updateSize rebuilds the mesh from
 * the sprite. Later fitXY or clipping changes go to the stored sprite and mark the size as
 * changed.
 */
package com.bravebex.basevr.controls;

import android.graphics.RectF;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

/**
 * Class to draw 2D image in 3D space
 */
public class SpriteControl extends MeshControl {
    /**
     * Kept even with no sprite, so the next setSprite applies it.
     */
    protected RectF clipping = new RectF(0f, 0f, 0f, 0f);
    protected boolean fitXY = true;
    private Sprite sprite = null;
    private Mesh mesh = new Mesh();

    public void init() {
        super.init();
        setMesh(mesh);
    }

    public void dismiss() {
        mesh.setSharedTexture(null);
        sprite = null;
        super.dismiss();
    }

    public void updateSize() {
        super.updateSize();

        if (sprite != null) {
            MeshBuilder.updateSpriteMesh(mesh, getWidth(), getHeight(), sprite);
        }
    }

    public void setSprite(Sprite sprite) {
        if (sprite != null) {
            // fitXY and clipping are applied to the stored sprite, not to the argument.
            this.sprite = new Sprite(sprite);
            this.sprite.setFitXY(fitXY);
            this.sprite.setClipping(clipping.left, clipping.top, clipping.right, clipping.bottom);

            mesh.setSharedTexture(sprite.getSharedTexture());

            invalidateSize();
        } else {
            // A null argument only clears the field; the mesh keeps its texture and last geometry.
            this.sprite = null;
        }

    }

    public String getSpriteKey() {
        return sprite == null ? null : sprite.getKey();
    }

    public Sprite getSprite() {
        return sprite;
    }

    public void setFitXY(boolean fitXY) {
        if (this.fitXY != fitXY) {
            // fitXY is applied to the current sprite and to sprites passed to setSprite
            // afterwards.
            this.fitXY = fitXY;
            if (sprite != null) {
                sprite.setFitXY(fitXY);
            }
            setSizeChanged(true);
        }
    }

    public void setClipping(float left, float top, float right, float bottom) {
        // Stored even with no sprite. The size is marked changed only when a sprite is present.
        this.clipping.set(left, top, right, bottom);
        if (sprite != null) {
            sprite.setClipping(left, top, right, bottom);
            setSizeChanged(true);
        }
    }

    public RectF getPaddings() {
        // With no sprite, a new empty RectF is returned.
        return sprite == null ? new RectF() : sprite.getPaddings();
    }
}
