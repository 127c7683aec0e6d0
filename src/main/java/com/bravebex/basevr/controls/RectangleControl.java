/*
 * Draws a solid rectangle sized to the control. A colour change is passed to the mesh builder and
 * invalidates size, so the next updateSize rebuilds the rectangle in the new colour.
 */
package com.bravebex.basevr.controls;

import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.engine.Mesh;
import com.bravebex.basevr.framework.engine.MeshBuilder;

public class RectangleControl extends MeshControl {
    /**
     * RGBA components from 0 to 1, edited in place by setColor.
     */
    private float[] color = new float[] {0.000f, 0.3398f, 0.9023f, 1.000f};
    private Mesh mesh = new Mesh();
    private MeshBuilder meshBuilder = new MeshBuilder(mesh);

    public void init() {
        super.init();

        // The colour must be on the builder before the first updateSize builds the rectangle.
        meshBuilder.set(false, false).setColor(color);
        setMesh(mesh);
    }

    public void updateSize() {
        super.updateSize();

        meshBuilder.setSize(getWidth(), getHeight()).buildRectangle();
    }

    public void setColor(float r, float g, float b) {
        setColor(r, g, b, 1f);
    }

    public void setColor(float r, float g, float b, float a) {
        // The mesh is rebuilt only if at least one component really changed.
        boolean dirty = false;
        if (color[0] != r) {
            color[0] = r;
            dirty = true;
        }

        if (color[1] != g) {
            color[1] = g;
            dirty = true;
        }

        if (color[2] != b) {
            color[2] = b;
            dirty = true;
        }

        if (color[3] != a) {
            color[3] = a;
            dirty = true;
        }

        if (dirty) {
            meshBuilder.setColor(color);
            invalidateSize();
        }
    }

    public void setColor(int color) {
        // Component 2 is passed as red, 1 as green, 0 as blue and 3 as alpha.
        setColor(
            Utilities.getColorComponent(color, 2),
            Utilities.getColorComponent(color, 1),
            Utilities.getColorComponent(color, 0),
            Utilities.getColorComponent(color, 3)
            );
    }
}
