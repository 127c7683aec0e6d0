/*
 * Fills a Mesh with vertex positions, texture coordinates, RGBA colors and indices for flat quads,
 * curved vertical strips, discs, spheres and rings. Instance setters store sizes, offsets, pivots,
 * sweep angles and tessellation counts and return the builder so calls can be chained. A build
 * method then reads that state and writes into the mesh given to the constructor or setMesh, which
 * must be non-null before building. The static createCircle and updateSpriteMesh overloads ignore
 * builder state and each funnel into one worker that takes the mesh as an argument.
 */
package com.bravebex.basevr.framework.engine;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.framework.Utilities;

import java.util.Arrays;

public class MeshBuilder {
    /**
     * Target of every instance build method; it starts null and is dereferenced without a check,
     * so it must be set first.
     */
    private Mesh mesh = null;

    private float x = 0.0f;
    private float y = 0.0f;
    private float z = 0.0f;
    private float shiftX = 0.0f;
    private float shiftY = 0.0f;
    private float shiftZ = 0.0f;
    /**
     * Pivots scale the size before the shift is added in buildRectangle, e.g. width 2 and pivotX
     * -0.5 give xMin -1 and xMax 1, centring the quad on shiftX; buildArc and buildSphere do not
     * read them.
     */
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    private float pivotZ = 0.0f;
    private float width = 0.0f;
    private float height = 0.0f;
    private float depth = 0.0f;
    private boolean uvEnabled = false;
    private boolean indicesEnabled = false;
    /**
     * RGBA values that must hold at least four entries; null turns per-vertex colors off, and
     * setColor(float[]) keeps the caller's array rather than a copy.
     */
    private float[] color = null;
    /**
     * Fraction of the arc sweep added to PI/2 to get buildArc's starting angle; the default 0.5
     * centres the arc on PI/2.
     */
    private double pivotAngle = 0.5d;
    /**
     * Sweep in radians: buildArc treats values <= 0 as PI, and buildSphere treats values near 0 or
     * >= 2*PI as a full turn.
     */
    private double angle = 0d;
    /**
     * Number of vertex columns in buildArc; buildRectangle only switches to the arc when this is
     * above 2.
     */
    private int sides = 2;
    private int slices = 2;
    private int stacks = 2;
    private int segments = 3;

    /**
     * Texture rectangle that quad, arc and sphere UVs are spread across; the circle and sprite
     * paths do not use it.
     */
    private float uMin = 0;
    private float uMax = 1;
    private float vMin = 0;
    private float vMax = 1;

    public MeshBuilder() {

    }

    public MeshBuilder(Mesh mesh) {
        this.mesh = mesh;
    }

    public MeshBuilder setMesh(Mesh mesh) {
        this.mesh = mesh;
        return this;
    }

    public MeshBuilder setX(float x) {
        this.x = x;
        return this;
    }

    public MeshBuilder setY(float y) {
        this.y = y;
        return this;
    }

    public MeshBuilder setZ(float z) {
        this.z = z;
        return this;
    }

    public MeshBuilder setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public MeshBuilder setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public MeshBuilder setShiftX(float shiftX) {
        this.shiftX = shiftX;
        return this;
    }

    public MeshBuilder setShiftY(float shiftY) {
        this.shiftY = shiftY;
        return this;
    }

    public MeshBuilder setShiftZ(float shiftZ) {
        this.shiftZ = shiftZ;
        return this;
    }

    public MeshBuilder setShift(float shiftX, float shiftY) {
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        return this;
    }

    public MeshBuilder setShift(float shiftX, float shiftY, float shiftZ) {
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        this.shiftZ = shiftZ;
        return this;
    }

    public MeshBuilder setPivotX(float pivotX) {
        this.pivotX = pivotX;
        return this;
    }

    public MeshBuilder setPivotY(float pivotY) {
        this.pivotY = pivotY;
        return this;
    }

    public MeshBuilder setPivotZ(float pivotZ) {
        this.pivotZ = pivotZ;
        return this;
    }

    public MeshBuilder setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        return this;
    }

    public MeshBuilder setPivot(float pivotX, float pivotY, float pivotZ) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        return this;
    }

    public MeshBuilder setWidth(float width) {
        this.width = width;
        return this;
    }

    public MeshBuilder setHeight(float height) {
        this.height = height;
        return this;
    }

    public MeshBuilder setDepth(float depth) {
        this.depth = depth;
        return this;
    }

    public MeshBuilder setSize(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public MeshBuilder setSize(float width, float height, float depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        return this;
    }

    public MeshBuilder setUv(boolean uvEnabled) {
        this.uvEnabled = uvEnabled;
        return this;
    }

    public MeshBuilder setIndices(boolean indicesEnabled) {
        this.indicesEnabled = indicesEnabled;
        return this;
    }

    /**
     * Arguments come in min/min/max/max order, unlike the field declaration order.
     */
    public MeshBuilder setTexture(float uMin, float vMin, float uMax, float vMax) {
        this.uMin = uMin;
        this.uMax = uMax;
        this.vMin = vMin;
        this.vMax = vMax;
        return this;
    }

    public MeshBuilder setColor(float r, float g, float b) {
        color = new float[] {r, g, b, 1};
        return this;
    }

    public MeshBuilder setColor(float r, float g, float b, float a) {
        color = new float[] {r, g, b, a};
        return this;
    }

    public MeshBuilder setColor(final float[] color) {
        this.color = color;
        return this;
    }

    /**
     * Unpacks a packed int, taking component 2 as red, 1 as green, 0 as blue and 3 as alpha.
     */
    public MeshBuilder setColor(int color) {
        return setColor(
                Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3));
    }

    public MeshBuilder setPivotAngle(double pivotAngle) {
        this.pivotAngle = pivotAngle;
        return this;
    }

    public MeshBuilder setAngle(double angle) {
        this.angle = angle;
        return this;
    }

    /**
     * Clamped to at least 2 because buildArc divides its sweep by sides - 1.
     */
    public MeshBuilder setSides(int sides) {
        this.sides = Math.max(2, sides);
        return this;
    }

    public MeshBuilder setSlices(int slices) {
        this.slices = Math.max(2, slices);
        return this;
    }

    public MeshBuilder setStacks(int stacks) {
        this.stacks = Math.max(2, stacks);
        return this;
    }

    /**
     * Clamped to at least 3 so circles and rings get at least a triangle's worth of rim points.
     */
    public MeshBuilder setSegments(int segments) {
        this.segments = Math.max(3, segments);
        return this;
    }

    public MeshBuilder set(boolean uvEnabled, boolean indicesEnabled) {
        this.uvEnabled = uvEnabled;
        this.indicesEnabled = indicesEnabled;
        return this;
    }

    /**
     * Pivots come before sizes in this argument list; depth, pivotZ and the shifts are left
     * unchanged.
     */
    public MeshBuilder set(float x, float y, float z, float pivotX, float pivotY, float width, float height) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        return this;
    }


    public MeshBuilder set(float x, float y, float z, float pivotX, float pivotY, float pivotZ, float width, float height, float depth) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        return this;
    }

    /**
     * Writes the quad's corners as bottom-left, top-left, bottom-right, top-right, so the indices
     * 0,1,2,3 walk them in the zigzag order of a triangle strip.
     */
    public void buildRectangle() {
        // A nonzero depth with more than two sides turns the quad into a curved strip instead;
        // otherwise the flat path below runs.
        if (sides > 2 && depth > 0) {
            buildArc();
            return;
        }
        float xMin = width * pivotX + shiftX;
        float xMax = xMin + width;
        float yMin = height * pivotY + shiftY;
        float yMax = yMin + height;
        // All four corners share this z, so the quad is flat; with depth 0 it lies at shiftZ.
        float z1 = depth * pivotZ + shiftZ;

        float[] vertices = {
                xMin, yMin, z1,
                xMin, yMax, z1,
                xMax, yMin, z1,
                xMax, yMax, z1

        };
        mesh.setVertices(vertices);

        if (uvEnabled) {
            // u runs from uMin on the left edge to uMax on the right, and v from vMin at the
            // bottom to vMax at the top.
            float[] uv = {
                    uMin, vMin,
                    uMin, vMax,
                    uMax, vMin,
                    uMax, vMax
            };
            mesh.setUV(uv);
        }

        if (indicesEnabled) {
            short[] indices = {
                    0, 1, 2, 3
            };
            mesh.setIndices(indices);
        }

        // The same four color values are repeated once per corner.
        if (color != null) {
            float[] colors = {
                    color[0], color[1], color[2], color[3],
                    color[0], color[1], color[2], color[3],
                    color[0], color[1], color[2], color[3],
                    color[0], color[1], color[2], color[3]
            };
            mesh.setColors(colors);
        }

    }

    /**
     * Builds a vertical strip bent along an ellipse with half-axes width/2 and depth/2 centred at
     * (shiftX + width/2, shiftZ + depth/2), spanning shiftY to shiftY + height. Each column
     * contributes a bottom and a top vertex sharing one x and z.
     */
    private void buildArc() {
        final double arcAngle = angle > 0d ? angle : Math.PI;
        float [] vertices = new float[sides * 6];
        float [] uv = uvEnabled ? new float[sides * 4] : null;
        boolean colorEnabled = color != null;
        float [] colors = colorEnabled ? new float[sides * 8] : null;
        short [] indices = indicesEnabled ? new short[sides * 2] : null;
        // Starts at PI/2 + pivotAngle * arcAngle and steps down to PI/2 - (1 - pivotAngle) *
        // arcAngle. With the defaults (arc PI, pivot 0.5) and sides 3, the angles are PI, PI/2 and
        // 0, giving x = shiftX, shiftX + width/2 and shiftX + width, and z = centre, shiftZ +
        // depth and centre.
        double angle = Math.PI / 2 + pivotAngle * arcAngle;
        // Dividing by sides - 1 puts the first and last columns exactly on the two ends of the
        // arc.
        double step = arcAngle / (sides - 1);
        float halfWidth = width / 2;
        float halfDepth = depth / 2;
        float minY = shiftY;
        float maxY = shiftY + height;

        for (int i = 0; i < sides; i++) {
            int index1 = i * 6;
            // Six floats per column: the bottom vertex at offsets 0-2 and the top vertex at 3-5,
            // alternating like the flat quad.
            vertices[index1] = vertices[index1 + 3] = shiftX + halfWidth + (float) (halfWidth * Math.cos(angle));
            float vertexZ = shiftZ + halfDepth + (float) (halfDepth * Math.sin(angle));
            vertices[index1 + 2] = vertices[index1 + 5] = vertexZ;
            vertices[index1 + 1] = minY;
            vertices[index1 + 4] = maxY;
            angle = angle  - step;
            if (uvEnabled) {
                int index2 = i * 4;
                // Column 0 maps to uMin and the last column to uMax; both vertices of a column
                // share u.
                uv[index2] = uv[index2 + 2] = Utilities.interpolate(i, 0, sides - 1, uMin, uMax);
                uv[index2 + 1] = vMin;
                uv[index2 + 3] = vMax;
            }
            if (colorEnabled) {
                int index3 = i * 8;
                System.arraycopy(color, 0, colors, index3, 4);
                System.arraycopy(color, 0, colors, index3 + 4, 4);
            }
            if (indicesEnabled) {
                int index4 = i * 2;
                // Indices are just 0 .. 2*sides-1 in storage order.
                indices[index4] = (short) (index4);
                indices[index4 + 1] = (short) (index4 + 1);
            }
        }
        mesh.setVertices(vertices);
        if (uvEnabled) {
            mesh.setUV(uv);
        }
        if (indicesEnabled) {
            mesh.setIndices(indices);
        }
        if (colorEnabled) {
            mesh.setColors(colors);
        }
    }

    /**
     * Opaque white, with no UVs and no indices.
     */
    public static void createCircle(@NonNull final Mesh mesh, final float width, final float height, final int segments) {
        createCircle(mesh, width, height, segments, false, false, true, 1, 1, 1, 1);
    }

    public static void createCircle(@NonNull final Mesh mesh, final float width, final float height, final int segments, final int color) {
        createCircle(mesh, width, height, segments, false, false, true,
            Utilities.getColorComponent(color, 2),
            Utilities.getColorComponent(color, 1),
            Utilities.getColorComponent(color, 0),
            Utilities.getColorComponent(color, 3));
    }

    /**
     * No color array is produced.
     */
    public static void createCircle(@NonNull final Mesh mesh, final float width, final float height, final int segments, final boolean uvEnabled, final boolean indicesEnabled) {
        createCircle(mesh, width, height, segments, uvEnabled, indicesEnabled, false, 0, 0, 0, 0);
    }

    public static void createCircle(@NonNull final Mesh mesh, final float width, final float height, final int segments, final boolean uvEnabled, final boolean indicesEnabled, final int color) {
        createCircle(mesh, width, height, segments, uvEnabled, indicesEnabled, true,
                Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3));
    }

    public static void createCircle(@NonNull final Mesh mesh, final float width, final float height, final int segments, final boolean uvEnabled, final boolean indicesEnabled, final float r, final float g, final float b, final float a) {
        createCircle(mesh, width, height, segments, uvEnabled, indicesEnabled, true, r, g, b, a);
    }

    /**
     * Makes a flat disc at z = 0 inside the box [0,width] x [0,height]: a centre vertex followed
     * by rim vertices. Without indices, the rim gets segments + 1 points, the last at 2*PI
     * repeating the first to close the fan. With indices, it gets segments points and the final
     * index 1 closes the loop instead. For segments 4 with indices: 5 vertices and indices
     * 0,1,2,3,4,1.
     */
    public static void createCircle(@NonNull final Mesh mesh, final float width, final float height, final int segments, final boolean uvEnabled, final boolean indicesEnabled, final boolean colorEnabled, final float r, final float g, final float b, final float a) {
        int counter;
        int vertexCount = segments + (indicesEnabled ? 1 : 2);
        float[] vertices = new float[vertexCount * 3];
        float[] colors = colorEnabled ? new float[vertexCount * 4] : null;
        float[] uv = uvEnabled ? new float[vertexCount * 2] : null;
        short[] indices = indicesEnabled ? new short[vertexCount + 1] : null;

        float halfWidth = width / 2;
        float halfHeight = height / 2;

        counter = 0;
        // The centre vertex comes first with UV (0.5, 0.5), which is why the index list opens with
        // 0.
        vertices[counter++] = halfWidth;
        vertices[counter++] = halfHeight;
        vertices[counter++] = 0;

        double cosAngle;
        double sinAngle;
        int colorIndex = 0;
        int uvIndex = 0;
        int indicesIndex = 0;
        if (colorEnabled) {
            colors[colorIndex++] = r;
            colors[colorIndex++] = g;
            colors[colorIndex++] = b;
            colors[colorIndex++] = a;
        }

        if (uvEnabled) {
            uv[uvIndex++] = 0.5f;
            uv[uvIndex++] = 0.5f;
        }
        if (indicesEnabled) {
            indices[indicesIndex++] = 0;
        }

        for (int i = 0; i < vertexCount - 1; ++i) {
            // Rim points start at angle 0 (x = width, y = height/2) and advance counterclockwise
            // with y increasing.
            double angle = ((double)i / (double)segments) * 2.0 * Math.PI;
            cosAngle = Math.cos(angle);
            sinAngle = Math.sin(angle);
            vertices[counter++] = (float) (halfWidth * cosAngle) + halfWidth;
            vertices[counter++] = (float) (halfHeight * sinAngle) + halfHeight;
            vertices[counter++] = 0;

            if (uvEnabled) {
                // Maps the unit circle onto the full 0..1 texture square, whatever the
                // width-to-height ratio.
                uv[uvIndex++] = (float) cosAngle * 0.5f + 0.5f;
                uv[uvIndex++] = (float) sinAngle * 0.5f + 0.5f;
            }
            if (colorEnabled) {
                colors[colorIndex++] = r;
                colors[colorIndex++] = g;
                colors[colorIndex++] = b;
                colors[colorIndex++] = a;
            }

            if (indicesEnabled) {
                // Each rim vertex's index equals its position, since the centre takes index 0.
                indices[indicesIndex] = (short) indicesIndex;
                indicesIndex++;
            }
        }

        mesh.setVertices(vertices);
        if (colorEnabled) {
            mesh.setColors(colors);
        }

        if (uvEnabled) {
            mesh.setUV(uv);
        }

        if (indicesEnabled) {
            // Repeats the first rim vertex to close the fan, using the slot left over by the
            // vertexCount + 1 allocation.
            indices[indicesIndex] = 1;
            mesh.setIndices(indices);
        }
    }

    /**
     * No indices; opaque white colors are written.
     */
    public static boolean updateSpriteMesh(@NonNull final Mesh mesh, final float width, final float height, @NonNull final Sprite sprite) {
        return fillSpriteMesh(mesh, width, height, sprite, false, false, 1, 1, 1, 1);
    }

    /**
     * Indices are not set; the packed color is unpacked the same way as in setColor(int).
     */
    public static boolean updateSpriteMesh(@NonNull final Mesh mesh, final float width, final float height, @NonNull final Sprite sprite, final int color) {
        return fillSpriteMesh(mesh, width, height, sprite, false, true,
                Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3));
    }

    /**
     * No color array is written.
     */
    public static boolean updateSpriteMesh(@NonNull final Mesh mesh, final float width, final float height, @NonNull final Sprite sprite, boolean indicesEnabled) {
        return fillSpriteMesh(mesh, width, height, sprite, indicesEnabled, false, 0, 0, 0, 0);
    }

    public static boolean updateSpriteMesh(@NonNull final Mesh mesh, final float width, final float height, @NonNull final Sprite sprite, boolean indicesEnabled, final int color) {
        return fillSpriteMesh(mesh, width, height, sprite, indicesEnabled, true,
                Utilities.getColorComponent(color, 2),
                Utilities.getColorComponent(color, 1),
                Utilities.getColorComponent(color, 0),
                Utilities.getColorComponent(color, 3));
    }

    public static boolean updateSpriteMesh(@NonNull final Mesh mesh, final float width, final float height, @NonNull final Sprite sprite, boolean indicesEnabled, final float r, final float g, final float b, final float a) {
        return fillSpriteMesh(mesh, width, height, sprite, indicesEnabled, true, r, g, b, a);
    }

    /**
     * Resizes the sprite before reading its vertices, then hands the sprite's vertex, UV and
     * optional index arrays to the mesh as returned. The result is true only when the sprite
     * yields vertices.
     */
    private static boolean fillSpriteMesh(@NonNull final Mesh mesh, final float width, final float height, @NonNull final Sprite sprite, boolean indicesEnabled, boolean colorEnabled, final float r, final float g, final float b, final float a) {
        boolean result = false;
        sprite.setSize(width, height);
        float[] vertices = sprite.getVertices();
        if (vertices != null) {
            mesh.setVertices(vertices);
            mesh.setUV(sprite.getUV());
            if (indicesEnabled) {
                mesh.setIndices(sprite.getIndices());
            }
            if (colorEnabled) {
                // One RGBA entry per 3-float vertex, e.g. 12 vertex floats give 4 vertices and 16
                // color floats.
                float [] colors = new float[vertices.length / 3 * 4];
                for (int i = 0; i < colors.length; i += 4) {
                    colors[i] =  r;
                    colors[i + 1] =  g;
                    colors[i + 2] =  b;
                    colors[i + 3] =  a;
                }
                mesh.setColors(colors);
            }
            result = true;
        } else {
            // With no sprite vertices, the mesh's arrays are cleared; indices and colors are
            // cleared only when their flags are on, leaving earlier data otherwise.
            mesh.setVertices(null);
            mesh.setUV(null);
            if (indicesEnabled) {
                mesh.setIndices(null);
            }
            if (colorEnabled) {
                mesh.setColors(null);
            }
        }
        return result;
    }

    /**
     * Builds a latitude-longitude ellipsoid filling [0,width] x [0,height] x [0,depth], with
     * (stacks+1) x (slices+1) vertices. Shifts and pivots are ignored. The indices are always
     * produced, as one strip that stitches successive stacks together with repeated indices.
     */
    public void buildSphere() {
        boolean colorEnabled = color != null;
        int vertexCount = (slices + 1) * (stacks + 1);
        // An upper bound: the loop below writes 2*(slices+1)*stacks + 2*(stacks-1) indices. For
        // slices 2 and stacks 2 that is 14 of the 17 allocated, and the extra is trimmed before
        // the mesh gets it.
        int indexCount = (slices + 2) * (stacks) * 2 + (stacks - 1);
        float [] vertices = new float[vertexCount * 3];
        float [] uv = uvEnabled ? new float[vertexCount * 2] : null;
        float [] colors = colorEnabled ? new float[vertexCount * 4] : null;
        short [] indices = new short[indexCount];


        float w = width / 2;
        float h = height / 2;
        float d = depth / 2;
        float minAngle;
        float maxAngle;

        // A zero or full-turn sweep means longitudes from 1.5*PI down through 2*PI. Otherwise the
        // start is PI/2 + angle/2, so angle PI runs from PI down to 0.
        if (angle <= 0.0001f || angle >= (float) (Math.PI * 2)) {
            minAngle = (float) (Math.PI * 1.5);
            maxAngle = (float) (Math.PI * 2);
        } else {
            maxAngle = (float) angle;
            minAngle = (float) Math.PI * (0.5f + maxAngle / (float) (Math.PI * 2));
        }

        int indicesCounter = 0;
        int uvCounter = 0;
        int vertexCounter = 0;
        int colorCounter = 0;

        for (int s = 0; s <= stacks; ++s) {
            // Latitude goes from -PI/2 at s = 0 (y = 0) to PI/2 at s = stacks (y = height).
            float x0 = (float) ((s * (1.0 / stacks) - 0.5) * Math.PI);
            float y0 = (float) Math.sin(x0);
            float xz0 = (float) Math.cos(x0);

            for (int l = 0; l <= slices; ++l) {
                // Longitude falls from minAngle by maxAngle/slices per column. On a full turn the
                // last column lands on the first one's position, giving it a second copy with u =
                // uMax.
                float angle = -maxAngle * l * (1.0f / slices) + minAngle;
                float z0 = (float) Math.cos(angle);
                float x = (float) Math.sin(angle);
                // Ring radius cos(latitude) scales x by cos(longitude) and z by sin(longitude).
                vertices[vertexCounter++] = w * xz0 * z0 + w;
                vertices[vertexCounter++] = h * y0 + h;
                vertices[vertexCounter++] = d * xz0 * x + d;
                if (uvEnabled) {
                    uv[uvCounter++] = Utilities.interpolate(l, 0, slices, uMin, uMax);
                    uv[uvCounter++] = Utilities.interpolate(s, 0, stacks, vMin, vMax);
                }
                if (colorEnabled) {
                    System.arraycopy(color, 0, colors, colorCounter, 4);
                    colorCounter += 4;
                }
            }
        }

        // lastIndex is the first vertex of the current row and latitudeSize the first of the next;
        // each pass alternates current-row and next-row vertices. For slices 2 and stacks 2 the
        // list is 0,3,1,4,2,5,5,3,3,6,4,7,5,8.
        int latitudeSize = slices + 1;
        int lastIndex = 0;

        for (int s = 0, l; s < stacks; ++s) {
            int nextIndex = latitudeSize + slices + 1;
            if (s > 0) {
                // Repeats the row's first vertex; together with the repeated last index at the end
                // of the previous row, this forms zero-area triangles that join the rows into one
                // strip.
                indices[indicesCounter++] = (short) lastIndex;
            }
            l = latitudeSize;
            for (int i = 0; i <= slices; ++i) {
                indices[indicesCounter++] = (short) lastIndex++;
                indices[indicesCounter++] = (short) l++;
                if (i == slices && s < stacks - 1) {
                    indices[indicesCounter++] = (short) (l - 1);
                }
            }
            lastIndex = latitudeSize;
            latitudeSize = nextIndex;
        }

        mesh.setVertices(vertices);
        // Passes only the filled part of the oversized index array.
        mesh.setIndices(Arrays.copyOfRange(indices, 0, indicesCounter));
        if (colorEnabled) {
            mesh.setColors(colors);
        }
        if (uvEnabled) {
            mesh.setUV(uv);
        }
    }

    /**
     * Builds a flat ring of outer/inner vertex pairs. ringWidth is the band thickness: it is
     * subtracted from each half-size and floored at 0. For example, width 2 and ringWidth 0.25
     * give radii 1 and 0.75, and ringWidth >= width/2 collapses the inner edge to the center.
     */
    public void buildRing(final float ringWidth) {
        if (segments < 2) {
            return;
        }
        int vertexIndex = 0;
        // One pair more than segments, so the last pair at 2*PI past the start repeats the first
        // and closes the band; e.g. segments 4 gives 5 pairs, or 10 vertices.
        int vertexCount = Math.max(segments + 1, 3);
        float [] vertices = new float[vertexCount * 6];
        boolean colorEnabled = color != null;
        float [] colors = colorEnabled ? new float[vertexCount * 8] : null;
        // Two indices per pair, numbered in storage order below, as in buildArc.
        short [] indices = indicesEnabled ? new short[vertexCount * 2] : null;
        float w = width / 2;
        float h = height / 2;
        float ww = Math.max(0, w - ringWidth);
        float hh = Math.max(0, h - ringWidth);
        // The band starts at the bottom centre (x = width/2, y = 0) and runs counterclockwise.
        double minAngle = -Math.PI / 2;
        for (int i = 0; i < vertexCount; ++i) {
            double angle = (double) i / (vertexCount - 1) * 2.0 * Math.PI + minAngle;

            double y = Math.sin(angle);
            double x = Math.cos(angle);

            // outer vertex, then inner vertex
            vertices[vertexIndex++] = (float) (w * x) + w;
            vertices[vertexIndex++] = (float) (h * y) + h;
            vertices[vertexIndex++] = 0;

            // The inner ring uses the reduced radii but is offset by the outer half-sizes, so both
            // rings share the centre (w, h).
            vertices[vertexIndex++] = (float) (x * ww) + w;
            vertices[vertexIndex++] = (float) (hh * y) + h;
            vertices[vertexIndex++] = 0;

            if (colorEnabled) {
                int vertexIndex2 = i * 8;
                System.arraycopy(color, 0, colors, vertexIndex2, 4);
                System.arraycopy(color, 0, colors, vertexIndex2 + 4, 4);
            }
            if (indicesEnabled) {
                int vertexIndex2 = i * 2;
                indices[vertexIndex2] = (short) (vertexIndex2);
                indices[vertexIndex2 + 1] = (short) (vertexIndex2 + 1);
            }
        }
        mesh.setVertices(vertices);
        if (indicesEnabled) {
            mesh.setIndices(indices);
        }
        if (colorEnabled) {
            mesh.setColors(colors);
        }
    }
}
