/*
 * An Entity that works in one of two modes, picked by whether a proxy is set. With a proxy it
 * mirrors that entity: transform, size, alpha, value, change-flag and matrix reads come from the
 * proxy, while the overridden setters store nothing, except setSizeChanged, which writes through.
 * Without a proxy it keeps its own transform and chains to an optional parent provider. Its alpha
 * is then multiplied by the parent's, its matrix is premultiplied by the parent's, and visibility,
 * Euler angles, the context, adding and removing controls and animations are all answered by the
 * parent. A provider with no parent is a root, where these chained calls return defaults or do
 * nothing unless a subclass overrides them.
 */
package com.bravebex.basevr.framework;

import android.opengl.Matrix;
import android.view.animation.Interpolator;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.animation.Animator;

public class ParentProvider extends Entity {
	
    /**
     * Reused output buffer for the combined parent and own matrix; getMatrix hands out this same
     * array, so a caller that keeps it sees it overwritten by the next call.
     */
    protected float[] matrix = new float[16];
    /**
     * Last inputs and result of getAlpha: parent alpha, own alpha, product. The zero start values
     * are consistent, since 0 * 0 is 0.
     */
    private float[] alphaCache = new float[]{0f, 0f, 0f};
    /**
     * Null marks a root. Chained calls must not form a cycle, since getAlpha, getMatrix and the
     * other chained methods recurse up this link.
     */
    private ParentProvider parentProvider = null;
    
    /**
     * When non-null, reads come from this entity and local writes are dropped, so this provider's
     * own stored transform is neither used nor changed.
     */
    private Entity proxy = null;

    public ParentProvider() {
    	
    }

    /**
     * Creates a provider that mirrors the given entity from the start; setProxy can change or
     * clear it later.
     */
    public ParentProvider(final Entity proxy) {
        this.proxy = proxy;
    }

    /**
     * Every overridden read below follows this pattern: the proxy's value when one is set,
     * otherwise the entity's own.
     */
    @Override
    public float getX() {
        return proxy != null ? proxy.getX() : super.getX();
    }

    /**
     * Every overridden setter below, except setSizeChanged, follows this pattern: the value is
     * stored only when no proxy is set, and the proxied entity is never changed through it.
     */
    @Override
    public void setX(float x) {
        if (proxy == null) {
            super.setX(x);
        }
    }

    @Override
    public float getY() {
        return proxy != null ? proxy.getY() : super.getY();
    }

    @Override
    public void setY(float y) {
        if (proxy == null) {
            super.setY(y);
        }
    }

    @Override
    public float getZ() {
        return proxy != null ? proxy.getZ() : super.getZ();
    }

    @Override
    public void setZ(float z) {
        if (proxy == null) {
            super.setZ(z);
        }
    }

    @Override
    public void setPosition(float x, float y, float z) {
        if (proxy == null) {
            super.setPosition(x, y, z);
        }
    }

    @Override
    public float getPivotX() {
        return proxy != null ? proxy.getPivotX() : super.getPivotX();
    }

    @Override
    public void setPivotX(float pivotx) {
        if (proxy == null) {
            super.setPivotX(pivotx);
        }
    }

    @Override
    public float getPivotY() {
        return proxy != null ? proxy.getPivotY() : super.getPivotY();
    }

    @Override
    public void setPivotY(float pivoty) {
        if (proxy == null) {
            super.setPivotY(pivoty);
        }
    }

    @Override
    public void setPivot(float pivotx, float pivoty) {
        if (proxy == null) {
            super.setPivot(pivotx, pivoty);
        }
    }

    @Override
    public float getTop() {
        return proxy != null ? proxy.getTop() : super.getTop();
    }

    @Override
    public float getBottom() {
        return proxy != null ? proxy.getBottom() : super.getBottom();
    }

    @Override
    public float getLeft() {
        return proxy != null ? proxy.getLeft() : super.getLeft();
    }

    @Override
    public float getRight() {
        return proxy != null ? proxy.getRight() : super.getRight();
    }

    @Override
    public void setAlpha(float alpha) {
        if (proxy == null) {
            super.setAlpha(alpha);
        }
    }

    /**
     * Returns false while proxying so that the caller can tell the value was not stored; the typed
     * value setters behave the same way.
     */
    @Override
    public boolean setIntValue(final String name, final int value) {
        if (proxy == null) {
            return super.setIntValue(name, value);
        } else {
        	return false;
        }
    }

    @Override
    public boolean setFloatValue(String name, float value) {
        if (proxy == null) {
            return super.setFloatValue(name, value);
        } else {
        	return false;
        }
    }

    @Override
    public boolean setDoubleValue(String name, double value) {
        if (proxy == null) {
            return super.setDoubleValue(name, value);
        } else {
        	return false;
        }
    }

    @Override
    public int getIntValue(String name) {
        // Named value reads go to the proxy, so a value set on the proxied entity is visible here
        // even though writes here are refused.
        return proxy != null ? proxy.getIntValue(name) : super.getIntValue(name);
    }

    @Override
    public float getFloatValue(String name) {
        return proxy != null ? proxy.getFloatValue(name) : super.getFloatValue(name);
    }

    @Override
    public double getDoubleValue(String name) {
        return proxy != null ? proxy.getDoubleValue(name) : super.getDoubleValue(name);
    }


    @Override
    public float getScale() {
        return proxy != null ? proxy.getScale() : super.getScale();
    }

    @Override
    public void setScale(float scale) {
        if (proxy == null) {
            super.setScale(scale);
        }
    }

    @Override
    public float getWidth() {
        return proxy != null ? proxy.getWidth() : super.getWidth();
    }

    @Override
    public void setWidth(float width) {
        if (proxy == null) {
            super.setWidth(width);
        }
    }

    @Override
    public float getHeight() {
        return proxy != null ? proxy.getHeight() : super.getHeight();
    }

    @Override
    public void setHeight(float height) {
        if (proxy == null) {
            super.setHeight(height);
        }
    }

    @Override
    public void setSize(float width, float height) {
        if (proxy == null) {
            super.setSize(width, height);
        }
    }

    @Override
    public boolean isSizeChanged() {
        return proxy != null ? proxy.isSizeChanged() : super.isSizeChanged();
    }

    @Override
    public void setSizeChanged(boolean sizeChanged) {
        // The only setter here that writes through to the proxy, so setting or clearing the
        // size-changed flag via this provider affects the mirrored entity.
        if (proxy != null) {
            proxy.setSizeChanged(sizeChanged);
        } else {
            super.setSizeChanged(sizeChanged);
        }
    }

    @Override
    public float getPostRotateX() {
        return proxy != null ? proxy.getPostRotateX() : super.getPostRotateX();
    }

    @Override
    public void setPostRotateX(float degreesX) {
        if (proxy == null) {
            super.setPostRotateX(degreesX);
        }
    }

    @Override
    public void setPostRotateX(double radiansX) {
        if (proxy == null) {
            super.setPostRotateX(radiansX);
        }
    }

    @Override
    public float getPostRotateY() {
        return proxy != null ? proxy.getPostRotateY() : super.getPostRotateY();
    }

    @Override
    public void setPostRotateY(float degreesY) {
        if (proxy == null) {
            super.setPostRotateY(degreesY);
        }
    }

    @Override
    public void setPostRotateY(double radiansY) {
        if (proxy == null) {
            super.setPostRotateY(radiansY);
        }
    }

    @Override
    public float getPostRotateZ() {
        return proxy != null ? proxy.getPostRotateZ() : super.getPostRotateZ();
    }

    @Override
    public void setPostRotateZ(float degreesZ) {
        if (proxy == null) {
            super.setPostRotateZ(degreesZ);
        }
    }

    @Override
    public void setPostRotateZ(double radiansZ) {
        if (proxy == null) {
            super.setPostRotateZ(radiansZ);
        }
    }

    @Override
    public float getPreRotateX() {
        return proxy != null ? proxy.getPreRotateX() : super.getPreRotateX();
    }

    @Override
    public void setPreRotateX(float degreesX) {
        if (proxy == null) {
            super.setPreRotateX(degreesX);
        }
    }

    @Override
    public void setPreRotateX(double radiansX) {
        if (proxy == null) {
            super.setPreRotateX(radiansX);
        }
    }

    @Override
    public float getPreRotateY() {
        return proxy != null ? proxy.getPreRotateY() : super.getPreRotateY();
    }

    @Override
    public void setPreRotateY(float degreesY) {
        if (proxy == null) {
            super.setPreRotateY(degreesY);
        }
    }

    @Override
    public void setPreRotateY(double radiansY) {
        if (proxy == null) {
            super.setPreRotateY(radiansY);
        }
    }

    @Override
    public float getPreRotateZ() {
        return proxy != null ? proxy.getPreRotateZ() : super.getPreRotateZ();
    }

    @Override
    public void setPreRotateZ(float degreesZ) {
        if (proxy == null) {
            super.setPreRotateZ(degreesZ);
        }
    }

    @Override
    public void setPreRotateZ(double radiansZ) {
        if (proxy == null) {
            super.setPreRotateZ(radiansZ);
        }
    }

    @Override
    public void setPostRotation(double radiansX, double radiansY) {
        if (proxy == null) {
            super.setPostRotation(radiansX, radiansY);
        }
    }

    @Override
    public void setPostRotation(float degreesX, float degreesY) {
        if (proxy == null) {
            super.setPostRotation(degreesX, degreesY);
        }
    }

    @Override
    public void setPreRotation(double radiansX, double radiansY) {
        if (proxy == null) {
            super.setPreRotation(radiansX, radiansY);
        }
    }

    @Override
    public void setPreRotation(float degreesX, float degreesY) {
        if (proxy == null) {
            super.setPreRotation(degreesX, degreesY);
        }
    }

    @Override
    public void setPostRotation(double radiansX, double radiansY, double radiansZ) {
        if (proxy == null) {
            super.setPostRotation(radiansX, radiansY, radiansZ);
        }
    }

    @Override
    public void setPostRotation(float degreesX, float degreesY, float degreesZ) {
        if (proxy == null) {
            super.setPostRotation(degreesX, degreesY, degreesZ);
        }
    }

    @Override
    public void setPreRotation(double radiansX, double radiansY, double radiansZ) {
        if (proxy == null) {
            super.setPreRotation(radiansX, radiansY, radiansZ);
        }
    }

    @Override
    public void setPreRotation(float degreesX, float degreesY, float degreesZ) {
        if (proxy == null) {
            super.setPreRotation(degreesX, degreesY, degreesZ);
        }
    }

    @Override
    public void setChanged(boolean changed) {
        // Unlike setSizeChanged, the general change flag is not forwarded while proxying.
        if (proxy == null) {
            super.setChanged(changed);
        }
    }

    @Override
    public boolean isChanged() {
        return proxy != null ? proxy.isChanged() : super.isChanged();
    }

    @Override
    public float getAlpha() {
        // A proxy's alpha is returned as is, without the parent multiplication.
        if (proxy != null) {
            return proxy.getAlpha();
        } else if(parentProvider == null) {
            return super.getAlpha();
        } else {
            // Recurses up the chain, so the result is the product of every alpha from the root
            // down. Example: parent 0.5 and own 0.8 give 0.4, which is cached; a later call with
            // the same two inputs returns the cached 0.4 without multiplying.
            final float alpha = parentProvider.getAlpha();
            final float selfAlpha = super.getAlpha();
            if(alpha == alphaCache[0] && selfAlpha == alphaCache[1]) {
                return alphaCache[2];
            }
            final float result = alpha * selfAlpha;
            alphaCache[0] = alpha;
            alphaCache[1] = selfAlpha;
            alphaCache[2] = result;
            return result;
        }
    }

    public boolean isVisible() {
        // Only the parent chain decides the result, and a root reports visible.
        return parentProvider == null ||
        		parentProvider.isVisible();
    }

    public float getEulerX() {
        // Each level returns its parent's angle, so the value comes from the root: 0, unless some
        // provider in the chain overrides these methods.
        return parentProvider != null ? parentProvider.getEulerX() : 0;
    }

    public float getEulerY() {
        return parentProvider != null ? parentProvider.getEulerY() : 0;
    }

    public float getEulerZ() {
        return parentProvider != null ? parentProvider.getEulerZ() : 0;
    }

    public void addControl(final Control control) {
    	// At a root the control is silently not added anywhere; removeControl behaves the same
    	// way.
    	if (parentProvider != null) {
    		parentProvider.addControl(control);
    	}
    }

    public void removeControl(final Control control) {
    	if (parentProvider != null) {
    		parentProvider.removeControl(control);
    	}
    }

    public BravebexContext getBravebexContext() {
        return parentProvider != null ?
        		parentProvider.getBravebexContext() :
        		null;
    }

    public Animation startAnimation(
    		final Animation animation,
    		final Entity entity,
    		final String animationGroup,
    		final Interpolator interpolator) {
        // Returns null at a root, which callers such as MessageScene take as having no animator
        // and apply the end state directly.
        return parentProvider != null ?
        			parentProvider.startAnimation(animation,
        				entity, animationGroup, interpolator) :
        			null;
    }

    public void stopAnimation(final String animationGroup) {
    	if (parentProvider != null) {
    		parentProvider.stopAnimation(animationGroup);
    	}
    }

    public Animator.AnimationItem
    getAnimation(final String animationGroup) {
        // Null at a root or when the chain has no animation for the group.
        return parentProvider != null ?
        		parentProvider.getAnimation(animationGroup) :
        		null;
    }

    public void setParentProvider(final ParentProvider parentProvider) {
        // The link is stored as given: no cycle check and no notification of the old or new
        // parent.
        this.parentProvider = parentProvider;
    }

    public ParentProvider getParentProvider() {
        return parentProvider;
    }

    public Entity getProxy() {
        return proxy;
    }

    public void setProxy(final Entity proxy) {
        this.proxy = proxy;
    }

    @Override
    public float[] getMatrix() {
        // A proxy's matrix is returned without the parent chain applied, matching the other
        // proxied reads.
        if (proxy != null) {
            return proxy.getMatrix();
        }

        if (parentProvider != null) {
            // The result is parent times own: with column vectors, a point is first moved by this
            // entity's transform and then by every ancestor's, up to the root.
            Matrix.multiplyMM(matrix, 0, parentProvider.getMatrix(), 0, super.getMatrix(), 0);
            return matrix;
        } else {
            // A root returns its own matrix array directly rather than a copy in the buffer.
            return super.getMatrix();
        }
    }
}
