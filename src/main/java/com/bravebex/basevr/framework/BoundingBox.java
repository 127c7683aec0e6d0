/*
 * Tracks an axis-aligned box whose extents are either set from dimensions at the origin or grown
 * from xyz triples. Mutators set a dirty flag, and getVertices or getIndices rebuild the geometry
 * lazily from the current extents. The extents start at 0, so the box built by update always
 * includes the origin.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.NonNull;

/**
 * BoundingBox.
 */
public class BoundingBox {

    private float minX = 0;
    private float maxX = 0;
    private float minY = 0;
    private float maxY = 0;
    private float minZ = 0;
    private float maxZ = 0;
    /**
     * True while the extents have changed since the geometry was last built.
     */
    private boolean dirty = false;
    private float[] vertices = null;
    private char[] indices = null;

    public void setDimensions(float width, float height, float depth) {
        // The box runs from the origin to the given sizes on each axis.
        minX = 0;
        minY = 0;
        minZ = 0;
        maxX = width;
        maxY = height;
        maxZ = depth;

        dirty = true;
    }

    public void reset() {
        minX = 0;
        maxX = 0;
        minY = 0;
        maxY = 0;
        minZ = 0;
        maxZ = 0;

        // After a reset, both geometry getters return null until the next mutation marks the box
        // dirty.
        dirty = false;
        vertices = null;
        indices = null;
    }

    /**
     * The array is read as consecutive x, y, z triples, so its length must be a multiple of 3. The
     * extents only widen. For example, {-1, 2, 3} after a reset gives X from -1 to 0, Y from 0 to
     * 2 and Z from 0 to 3.
     */
    public void update(@NonNull final float[] set) {
        final int maxIndex = set.length;
        int index = 0;

        while (index < maxIndex) {
            minX = Math.min(minX, set[index]);
            maxX = Math.max(maxX, set[index]);
            minY = Math.min(minY, set[index + 1]);
            maxY = Math.max(maxY, set[index + 1]);
            minZ = Math.min(minZ, set[index + 2]);
            maxZ = Math.max(maxZ, set[index + 2]);

            index += 3;
        }
        dirty = true;
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMaxZ() {
        return maxZ;
    }

    public float[] getVertices() {
        if(dirty) {
            computeGeometry();
        }

        return vertices;
    }

    public final char[] getIndices() {
        if(dirty) {
            computeGeometry();
        }

        return indices;
    }

    private void computeGeometry() {
        // number of axes with a non-zero extent
        final int count = (minX < maxX ? 1 : 0) +
                          (minY < maxY ? 1 : 0) +
                          (minZ < maxZ ? 1 : 0);

        // With at most one axis having extent, no geometry is produced and both getters return
        // null.
        if(count <= 1) {
            vertices = null;
            indices = null;
        } else if(count == 2) {
            indices = new char[]{};
            if(minZ >= maxZ) {
                // Z is flat, so the rectangle lies in the XY plane at minZ.
                vertices = new float[]{minX, minY, minZ, maxX, minY, minZ,
                                       minX, maxY, minZ, maxX, maxY, minZ
                };
            } else if(minY >= maxY) {
                // Y is flat, so the rectangle lies in the XZ plane at minY.
                vertices = new float[]{minX, minY, minZ, maxX, minY, minZ,
                                       minX, minY, maxZ, maxX, minY, maxZ
                };
            } else {
                // X is flat, so the rectangle lies in the YZ plane at minX.
                vertices = new float[]{minX, minY, minZ, minX, maxY, minZ,
                                       minX, minY, maxZ, minX, maxY, maxZ
                };
            }
        } else {
            // Holds 24 points, read as consecutive pairs. The two points of each pair differ along
            // exactly one axis.
            vertices = new float[]{minX, minY, maxZ, maxX, minY, maxZ,
                                   minX, maxY, maxZ, maxX, maxY, maxZ,
                                   maxX, minY, maxZ, maxX, minY, minZ,
                                   maxX, maxY, maxZ, maxX, maxY, minZ,
                                   maxX, minY, minZ, minX, minY, minZ,
                                   maxX, maxY, minZ, minX, maxY, minZ,
                                   minX, minY, minZ, minX, minY, maxZ,
                                   minX, maxY, minZ, minX, maxY, maxZ,
                                   minX, minY, maxZ, maxX, minY, maxZ,
                                   minX, minY, minZ, maxX, minY, minZ,
                                   minX, maxY, maxZ, maxX, maxY, maxZ,
                                   minX, maxY, minZ, maxX, maxY, minZ
            };
            indices = new char[] {};
        }
        dirty = false;
    }
}
