/*
 * Keeps the placement of a scene object (position, pivot, scale, size, and two sets of rotations),
 * plus alpha and string tags, and turns that placement into a 4x4 model matrix through
 * android.opengl.Matrix. A setter that feeds the matrix raises the changed flag only when the
 * stored value really differs. getMatrix rebuilds the cached array only while that flag is up,
 * then lowers it. Size setters also raise sizeChanged, which this class never lowers. The
 * string-keyed get and set methods map property names onto the same typed accessors, so any field
 * can be driven by name.
 */
package com.bravebex.basevr.controls;

import android.opengl.Matrix;
import android.support.annotation.NonNull;

import java.util.HashSet;

public class Entity {
    /**
     * Starts true so the first getMatrix call builds the matrix even if no setter ever ran.
     */
    private boolean changed = true;
    /**
     * Width, height and depth changes raise this flag, and this class never lowers it;
     * setSizeChanged is the only way to clear it.
     */
    protected boolean sizeChanged = true;
    /**
     * Column-major 16-float array. getMatrix returns this same array, so anyone holding it sees
     * each later rebuild in place.
     */
    private float[] matrix = new float[16];

    private float x = 0;
    private float y = 0;
    private float z = 0;

    private float alpha = 1;

    /**
     * Pivots are fractions of the scaled size: 0 puts the position at the left or top edge, 0.5
     * centres the entity on it, and 1 puts it at the right or bottom edge.
     */
    private float pivotX = 0;
    private float pivotY = 0;
    private float pivotZ = 0;

    private float scale = 1;
    private float width = 0;
    private float height = 0;
    private float depth = 0;
    /**
     * Angles are held in degrees. Post-rotations turn the entity about its pivot after scaling.
     * Pre-rotations are applied outside the translation, so they swing the whole placed entity
     * around the origin of the parent space.
     */
    private float postRotateX = 0;
    private float postRotateY = 0;
    private float postRotateZ = 0;
    private float preRotateX = 0;
    private float preRotateY = 0;
    private float preRotateZ = 0;

    /**
     * The set is created on the first addTag, so untagged entities carry no set.
     */
    private HashSet<String> tags = null;


    public Entity() {
        Matrix.setIdentityM(matrix, 0);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        // An equal value leaves changed untouched, so repeating a set costs no matrix rebuild.
        if(this.x != x) {
            this.x = x;
            changed = true;
        }
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        if(this.y != y) {
            this.y = y;
            changed = true;
        }
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        if(this.z != z) {
            this.z = z;
            changed = true;
        }
    }

    public void setPosition(float x, float y, float z) {
        setX(x);
        setY(y);
        setZ(z);
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        if(this.pivotX != pivotX) {
            this.pivotX = pivotX;
            changed = true;
        }
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        if(this.pivotY != pivotY) {
            this.pivotY = pivotY;
            changed = true;
        }
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public void setPivotZ(float pivotZ) {
        if(this.pivotZ != pivotZ) {
            this.pivotZ = pivotZ;
            changed = true;
        }
    }

    public void setPivot(float pivotX, float pivotY) {
        setPivotX(pivotX);
        setPivotY(pivotY);
    }

    public void setPivot(float pivotX, float pivotY, float pivotZ) {
        setPivotX(pivotX);
        setPivotY(pivotY);
        setPivotZ(pivotZ);
    }


    public float getTop() {
        // Example: y 10, height 4, scale 2 and pivotY 0.5 give 10 - 8 * 0.5 = 6, the smaller y
        // edge.
        return y - (height * scale) * pivotY;

    }

    public float getBottom() {
        float currentHeight = height * scale;
        // Same example: 6 + 8 = 14, so bottom minus top always equals the scaled height.
        return y - currentHeight * pivotY + currentHeight;
    }

    public float getLeft() {
        // Example: x 3, width 10, scale 1 and pivotX 0 give left 3 and right 13.
        return x - (width * scale) * pivotX;
    }

    public float getRight() {
        float currentWidth = width * scale;
        return x - currentWidth * pivotX + currentWidth;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void setAlpha(float alpha) {
        // Alpha is not part of the matrix, so it does not raise changed.
        this.alpha = alpha;
    }


    public void addTag(String tag) {
        if(tags == null) {
            tags = new HashSet<>();
        }
        tags.add(tag);
    }

    public void removeTag(String tag) {
        if(tags != null) {
            // Removing a tag from an entity that never had one does nothing.
            tags.remove(tag);
        }
    }

    public boolean containsTag(String tag) {
        // Returns false without allocating while no tag has been added.
        return tags != null && tags.contains(tag);
    }

    public boolean setIntValue(String property, int value) {
        // The int widens to float, so values above 2^24 in magnitude may lose their lowest digits.
        return setFloatValue(property, value);
    }

    /**
     * Names are matched exactly and case-sensitively. An unknown name changes nothing and returns
     * false, and a null name throws NullPointerException from the string switch. Width, height and
     * depth go through their setters, so they also raise sizeChanged.
     */
    public boolean setFloatValue(String property, float value) {
        boolean result = true;
        switch(property) {
            case "x":
                setX(value);
                break;
            case "y":
                setY(value);
                break;
            case "z":
                setZ(value);
                break;
            case "pivotX":
                setPivotX(value);
                break;
            case "pivotY":
                setPivotY(value);
                break;
            case "pivotZ":
                setPivotZ(value);
                break;
            case "scale":
                setScale(value);
                break;
            case "alpha":
                setAlpha(value);
                break;
            case "width":
                setWidth(value);
                break;
            case "height":
                setHeight(value);
                break;
            case "depth":
                setDepth(value);
                break;
            case "postRotateX":
                setPostRotateX(value);
                break;
            case "postRotateY":
                setPostRotateY(value);
                break;
            case "postRotateZ":
                setPostRotateZ(value);
                break;
            case "preRotateX":
                setPreRotateX(value);
                break;
            case "preRotateY":
                setPreRotateY(value);
                break;
            case "preRotateZ":
                setPreRotateZ(value);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public boolean setDoubleValue(String property, double value) {
        // Narrows to float. Rotation values given here are taken as degrees, not radians, because
        // the float setter is the one called.
        return setFloatValue(property, (float) value);
    }

    public boolean setStringValue(String property, @NonNull String value) {
        boolean result;
        try {
            // Example: "1.5" parses to 1.5f and is applied. "abc" throws NumberFormatException,
            // which is caught, so the method returns false.
            result = setFloatValue(property, Float.valueOf(value));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public String getStringValue(String property) {
        // An unknown name gives "0.0", since getFloatValue falls back to zero.
        return String.valueOf(getFloatValue(property));
    }

    public int getIntValue(String property) {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) getFloatValue(property);
    }

    /**
     * An unknown name returns 0.0f, which cannot be told apart from a property that really is
     * zero. A null name throws NullPointerException.
     */
    public float getFloatValue(String property) {
        float value;
        switch(property) {
            case "x":
                value = getX();
                break;
            case "y":
                value = getY();
                break;
            case "z":
                value = getZ();
                break;
            case "pivotX":
                value = getPivotX();
                break;
            case "pivotY":
                value = getPivotY();
                break;
            case "pivotZ":
                value = getPivotZ();
                break;
            case "scale":
                value = getScale();
                break;
            case "alpha":
                value = getAlpha();
                break;
            case "width":
                value = getWidth();
                break;
            case "height":
                value = getHeight();
                break;
            case "depth":
                value = getDepth();
                break;
            case "postRotateX":
                value = getPostRotateX();
                break;
            case "postRotateY":
                value = getPostRotateY();
                break;
            case "postRotateZ":
                value = getPostRotateZ();
                break;
            case "preRotateX":
                value = getPreRotateX();
                break;
            case "preRotateY":
                value = getPreRotateY();
                break;
            case "preRotateZ":
                value = getPreRotateZ();
                break;
            default:
                value = 0.0f;
                break;
        }
        return value;
    }

    public double getDoubleValue(String property) {
        return getFloatValue(property);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        if(this.scale != scale) {
            this.scale = scale;
            changed = true;
        }
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        if(this.width != width) {
            this.width = width;
            // The pivot offset in getMatrix is built from width, height and depth, so a size
            // change must also mark the matrix stale.
            sizeChanged = true;
            changed = true;
        }
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        if(this.height != height) {
            this.height = height;
            sizeChanged = true;
            changed = true;
        }
    }

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        if(this.depth != depth) {
            this.depth = depth;
            sizeChanged = true;
            changed = true;
        }
    }

    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    public void setSize(float width, float height, float depth) {
        setWidth(width);
        setHeight(height);
        setDepth(depth);
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public void setSizeChanged(boolean sizeChanged) {
        this.sizeChanged = sizeChanged;
    }

    public float getPostRotateX() {
        return postRotateX;
    }

    public void setPostRotateX(float postRotateX) {
        if(this.postRotateX != postRotateX) {
            this.postRotateX = postRotateX;
            changed = true;
        }
    }

    public void setPostRotateX(double radians) {
        // The overload is chosen by argument type: a float argument means degrees and a double
        // means radians. A literal like 1.57, which is a double, therefore means about 90 degrees,
        // and Math.toDegrees(Math.PI / 2) stores 90.
        setPostRotateX((float) Math.toDegrees(radians));
    }

    public float getPostRotateY() {
        return postRotateY;
    }

    public void setPostRotateY(float postRotateY) {
        if(this.postRotateY != postRotateY) {
            this.postRotateY = postRotateY;
            changed = true;
        }
    }

    public void setPostRotateY(double radians) {
        setPostRotateY((float) Math.toDegrees(radians));
    }

    public float getPostRotateZ() {
        return postRotateZ;
    }

    public void setPostRotateZ(float postRotateZ) {
        if(this.postRotateZ != postRotateZ) {
            this.postRotateZ = postRotateZ;
            changed = true;
        }
    }

    public void setPostRotateZ(double radians) {
        setPostRotateZ((float) Math.toDegrees(radians));
    }

    public float getPreRotateX() {
        return preRotateX;
    }

    public void setPreRotateX(float preRotateX) {
        if(this.preRotateX != preRotateX) {
            this.preRotateX = preRotateX;
            changed = true;
        }
    }

    public void setPreRotateX(double radians) {
        setPreRotateX((float) Math.toDegrees(radians));
    }

    public float getPreRotateY() {
        return preRotateY;
    }

    public void setPreRotateY(float preRotateY) {
        if(this.preRotateY != preRotateY) {
            this.preRotateY = preRotateY;
            changed = true;
        }
    }

    public void setPreRotateY(double radians) {
        setPreRotateY((float) Math.toDegrees(radians));
    }

    public float getPreRotateZ() {
        return preRotateZ;
    }

    public void setPreRotateZ(float preRotateZ) {
        if(this.preRotateZ != preRotateZ) {
            this.preRotateZ = preRotateZ;
            changed = true;
        }
    }

    public void setPreRotateZ(double radians) {
        setPreRotateZ((float) Math.toDegrees(radians));
    }

    /**
     * This double pair is taken as radians and the float pair below as degrees, following the
     * single-axis overloads they call.
     */
    public void setPostRotation(double x, double y) {
        setPostRotateX(x);
        setPostRotateY(y);
    }

    public void setPostRotation(float x, float y) {
        setPostRotateX(x);
        setPostRotateY(y);
    }

    public void setPreRotation(double x, double y) {
        setPreRotateX(x);
        setPreRotateY(y);
    }

    public void setPreRotation(float x, float y) {
        setPreRotateX(x);
        setPreRotateY(y);
    }

    public void setPostRotation(double x, double y, double z) {
        setPostRotateX(x);
        setPostRotateY(y);
        setPostRotateZ(z);
    }

    public void setPostRotation(float x, float y, float z) {
        setPostRotateX(x);
        setPostRotateY(y);
        setPostRotateZ(z);
    }

    public void setPreRotation(double x, double y, double z) {
        setPreRotateX(x);
        setPreRotateY(y);
        setPreRotateZ(z);
    }

    public void setPreRotation(float x, float y, float z) {
        setPreRotateX(x);
        setPreRotateY(y);
        setPreRotateZ(z);
    }

    public float[] getMatrix() {
        if(isChanged()) {
            setChanged(false);

            // Starts from identity, and every rotateM, translateM and scaleM call multiplies on
            // the right. A vertex therefore meets the steps in reverse: pivot offset, scale,
            // post-rotations, translation, then pre-rotations.
            Matrix.setIdentityM(matrix, 0);

            float prerotate;

            // Rotations are applied in Y, X, Z order. Rotations do not commute, so reordering
            // these blocks changes the result. Zero angles are skipped because they change
            // nothing.
            prerotate = getPreRotateY();
            if (prerotate != 0) {
                Matrix.rotateM(matrix, 0, prerotate, 0.0f, 1.0f, 0.0f);
            }

            prerotate = getPreRotateX();
            if (prerotate != 0) {
                Matrix.rotateM(matrix, 0, prerotate, 1.0f, 0.0f, 0.0f);
            }

            prerotate = getPreRotateZ();
            if (prerotate != 0) {
                Matrix.rotateM(matrix, 0, prerotate, 0.0f, 0.0f, 1.0f);
            }

            // Moves the pivot point to (x, y, z) in the parent space.
            Matrix.translateM(matrix, 0, getX(), getY(), getZ());

            float postrotate;

            postrotate = getPostRotateY();
            if (postrotate != 0) {
                Matrix.rotateM(matrix, 0, postrotate, 0.0f, 1.0f, 0.0f);
            }

            postrotate = getPostRotateX();
            if (postrotate != 0) {
                Matrix.rotateM(matrix, 0, postrotate, 1, 0, 0);
            }

            postrotate = getPostRotateZ();
            if (postrotate != 0) {
                Matrix.rotateM(matrix, 0, postrotate, 0.0f, 0.0f, 1.0f);
            }

            float scale = getScale();
            // A scale of 1 changes nothing, so it is skipped like the zero rotations above.
            if (scale != 1) {
                Matrix.scaleM(matrix, 0, scale, scale, scale);
            }


            // Shifts the mesh so its pivot point sits at the origin before scale and
            // post-rotations act. Example: width 4 and pivotX 0.5 shift by -2, so a mesh spanning
            // 0 to 4 is centred on x and scales and turns around its middle.
            Matrix.translateM(matrix, 0, -getWidth() * getPivotX(), -getHeight() * getPivotY(), -getDepth() * getPivotZ());


        }
        return matrix;
    }

    public void setChanged(boolean changed) {
        // Passing true forces the next getMatrix to rebuild. Passing false keeps the cached matrix
        // even if its inputs changed.
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

}
