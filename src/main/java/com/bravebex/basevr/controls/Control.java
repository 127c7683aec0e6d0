/*
 * Extends Entity with parent-aware drawing, gaze hit-testing and input handling for one element in
 * a ControlsGroup. When a ParentProvider is set, getAlpha multiplies in the parent's alpha and
 * getMatrix multiplies in the parent's matrix. setTargetAlpha and setTargetScale animate through
 * the parent's animator, or jump straight to the value when no parent or animation is available.
 * calcModelViewProjection fills the matrices and a per-eye frustum test against the bounding box.
 * getCursorPosition intersects a ray with the control's rectangle in camera space. Both write the
 * shared modelView field, and getCursorPosition returns the same cursor instance each time,
 * overwriting it on every call.
 */
package com.bravebex.basevr.controls;

import android.opengl.Matrix;
import android.opengl.Visibility;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.BaseInterpolator;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.framework.BoundingBox;
import com.bravebex.basevr.framework.GeometryHelpers;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.animation.Animator;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FdLog;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

// Base class for interactive elements placed in 3D space.
public abstract class Control extends Entity {
    public static final byte VISIBILITY_INVISIBLE = 0;// Object isn`t visible.
    public static final byte VISIBILITY_PARTIAL = 1;
    public static final byte VISIBILITY_VISIBLE = 2;  // Object is visible
    public static final byte FOCUS_EVENTS_MODE_SINGLE = 0;
    public static final byte FOCUS_EVENTS_MODE_ALL = 1;
	/**
	 * Also used for scale animations. Duration is this value times the distance to travel, so an
	 * alpha change from 1 to 0.25 lasts 400 * 0.75 = 300, and a full 0-to-1 change lasts 400.
	 */
	protected static final float ALPHA_ANIMATION_TIME = 400;

    // Corner points of the control transformed into camera space (homogeneous coordinates)
    protected final float[] objS1Vec = new float[4];
    protected final float[] objS2Vec = new float[4];
    protected final float[] objS3Vec = new float[4];
    // The same corner points as 3D vectors
	protected final Vector3d S1 = new Vector3d();
	protected final Vector3d S2 = new Vector3d();
	protected final Vector3d S3 = new Vector3d();
	/**
	 * Reset to z = -1 on every getCursorPosition call, so the result fails the z >= 0 check in
	 * isLookingAtObject unless intersectRayWithSquare overwrites it.
	 */
	protected final Vector3d cursor = new Vector3d(0, 0, -1);

	protected long uid = -1; 

    protected float[] modelViewProjection = new float[16]; // modelViewProjection matrix
    protected float[] modelView = new float[16]; // modelView matrix

    /**
     * Reused output buffer: getMatrix returns this same array whenever a parent is set, so the
     * next call overwrites what a caller holds.
     */
    private float[] combinedMatrix = new float[16];
    /**
     * Sized in updateSize from width, height and depth. Its vertices and indices feed the frustum
     * test in testVisibility.
     */
    private BoundingBox boundingBox = new BoundingBox();

    protected int focusEventsMode = FOCUS_EVENTS_MODE_SINGLE;

    /**
     * Last requested targets. setTargetAlpha and setTargetScale compare against them so that a
     * repeated request for the same target does not restart a running animation.
     */
    protected float target_scale = 1;
    protected float target_alpha = 1;

    /**
     * Holds {parentAlpha, selfAlpha, product} from the last getAlpha call, so the product is
     * reused while neither input changes.
     */
    private float[] alphaCache = {0, 0, 0};

    protected boolean clickable = false;

    protected boolean focused = false;

    /**
     * When true, isVisible reports false once the control's own alpha, not the combined alpha,
     * reaches 0.
     */
    protected boolean disableWhenTransparent = true;

    /**
     * Tri-state: -1 unset, 0 off, 1 on. isAutoClickAvailable treats unset the same as on.
     */
    private int autoClickEnabled = -1;

    /**
     * Tri-state: -1 means focusability follows clickable, while 0 and 1 set it directly.
     * setFocusable and setOnFocusListener replace -1, and nothing shown sets it back.
     */
    private int focusableState = -1;

    protected boolean isVisible = true;

	private boolean comparable = true;

	/**
	 * In compare, a higher sortIndex ranks this control first, returning -1, before Z is
	 * considered.
	 */
	protected int sortIndex;

    private boolean forcedFocus = false;

    /**
     * One result per eye index 0 to 2. All start at VISIBILITY_INVISIBLE, so isInViewBounds is
     * false until calcModelViewProjection has run.
     */
    private byte[] visibilityTestResults = new byte[] {0, 0, 0 };

    private boolean visibilityChecking = true;

    protected OnControlTouch touchListener = null;
    protected OnControlClick clickListener = null;
    protected OnControlFocus focusListener = null;
    protected ParentProvider parent = null;

    /**
     * Local corners in homogeneous form with w = 1. getCursorPosition writes the width into
     * localPoint2's x and the height into localPoint3's y, giving corners (0,0), (w,0) and (0,h).
     */
    private float[] localPoint1 = {0, 0, 0, 1};
    private float[] localPoint2 = {0, 0, 0, 1};
    private float[] localPoint3 = {0, 0, 0, 1};

    /**
     * Keys under which this control's animations are stored in the parent's animator. Including
     * hashCode keeps each control's alpha and scale animations apart from those of siblings.
     */
    private String scaleAnimationName = "scale" + hashCode();
    private String alphaAnimationName = "alpha" + hashCode();

    //-----------------------------------------------------------------------------------------------
    public void init() {}


    //-----------------------------------------------------------------------------------------------
    public void dismiss() {}

    //-----------------------------------------------------------------------------------------------
    public void setParent(ParentProvider parent) {
        this.parent = parent;
    }

    //-----------------------------------------------------------------------------------------------
    public ParentProvider getParent() {
        return parent;
    }

    public float getTargetAlpha() {
        return target_alpha;
    }

    //-----------------------------------------------------------------------------------------------
    public void setTargetAlpha(final float targetAlpha) {
        // This is only this control's own alpha, not combined with the parent's alpha.
        float alpha = getControlAlpha();
        // With no parent there is no animator, so the alpha is applied at once. setAlpha also
        // stores the target again.
        if (parent == null) {
            if (target_alpha != targetAlpha) {
                target_alpha = targetAlpha;
                FdLog.e("control", "can't start animation without parent: alpha = " + alpha + "  target: " + targetAlpha);
                setAlpha(targetAlpha);
            }
        } else {
            Animator.AnimationItem animation = parent.getAnimation(alphaAnimationName);

            // Nothing starts when alpha already equals the target, or when the same target is
            // already running. For example, alpha 0.5 with target 1 requested twice while the
            // first animation runs does nothing the second time. A stopped or missing animation
            // with the same target is restarted.
            if (targetAlpha != alpha && (target_alpha != targetAlpha || animation == null || animation.isStopped())) {
                FdLog.d("control", "setTargetAlpha: " + targetAlpha + " this.targetAlpha: " + target_alpha);
                target_alpha = targetAlpha;
                ResourcesManager res = parent.getBravebexContext().getResourcesManager();
                // Fading out uses the decelerate interpolator, and fading in uses the accelerate
                // interpolator.
                BaseInterpolator interpolator = alpha > targetAlpha ? res.getDecelerateInterpolator() : res.getAccelerateInterpolator();
                Animation startedAnimation = parent.startAnimation(new Animation() {
                    float startValue = 0;
                    private long duration;

                    @Override
                    public long getStartDelay() {
                        return 0;
                    }

                    @Override
                    public long getDuration() {
                        return duration;
                    }

                    @Override
                    public void onStart(Entity entity) {
                        // The start value and duration are read when the animator starts the
                        // animation, not when it is requested, so they reflect the alpha at that
                        // moment.
                        startValue = getControlAlpha();
                        duration = (long)(ALPHA_ANIMATION_TIME * Math.abs(startValue - targetAlpha));
                    }

                    @Override
                    public void onAnimate(Entity entity, float completeness) {
                        // Writes through the "alphaOnly" key, which calls Entity's setAlpha.
                        // Control's own setAlpha would overwrite target_alpha on every frame.
                        entity.setFloatValue("alphaOnly", Utilities.interpolate(completeness, 0, 1, startValue, targetAlpha));
                    }

                    @Override
                    public void onStop(Entity entity) {

                    }

                    @Override
                    public void onCancelled(Entity entity) {

                    }

                    @Override
                    public int getLoops() {
                        return 1;
                    }
                }, this, alphaAnimationName, interpolator);

                // If the animator refuses the animation, the target is applied directly so the
                // control does not stay at the old alpha.
                if (startedAnimation == null) {
                    FdLog.e("control", "can't start animation");
                    setAlpha(targetAlpha);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------
    public void setTargetScale(final float targetScale) {
        float scale = getScale();
        if (parent == null) {
            // No animator without a parent, so the scale jumps straight to the requested value.
            if (target_scale != targetScale) {
                FdLog.e("control", "can't start animation without parent: scale = " + scale + "  target: " + targetScale);
                setScale(targetScale);
            }
        } else {
            Animator.AnimationItem animation = parent.getAnimation(scaleAnimationName);
            // Same guard as in setTargetAlpha: no restart while an animation toward the same
            // target is still running.
            if (targetScale != scale && (target_scale != targetScale || animation == null || animation.isStopped())) {
                target_scale = targetScale;
                ResourcesManager res = parent.getBravebexContext().getResourcesManager();
                BaseInterpolator interpolator = scale > targetScale ? res.getDecelerateInterpolator() : res.getAccelerateInterpolator();
                Animation startedAnimation = parent.startAnimation(new Animation() {
                    float startValue = 0;
                    private long duration;

                    @Override
                    public long getStartDelay() {
                        return 0;
                    }

                    @Override
                    public long getDuration() {
                        return duration;
                    }

                    @Override
                    public void onStart(Entity entity) {
                        // The start is read through the entity's "scale" float value when the
                        // animation begins. The duration uses the alpha time constant, so scaling
                        // from 1 to 1.5 lasts 200.
                        startValue = entity.getFloatValue("scale");
                        duration = (long)(ALPHA_ANIMATION_TIME * Math.abs(startValue - targetScale));
                    }

                    @Override
                    public void onAnimate(Entity entity, float completeness) {
                        // Goes through setFloatValue's "scaleOnly" case, which calls Entity's
                        // setScale.
                        entity.setFloatValue("scaleOnly", Utilities.interpolate(completeness, 0, 1, startValue, targetScale));
                    }

                    @Override
                    public void onStop(Entity entity) {

                    }

                    @Override
                    public void onCancelled(Entity entity) {

                    }

                    @Override
                    public int getLoops() {
                        return 1;
                    }
                }, this, scaleAnimationName, interpolator);

                if (startedAnimation == null) {
                    FdLog.e("control", "can't start animation");
                    setScale(targetScale);
                }
            }
        }
    }

    public void onDraw(@NonNull GlEngine gl, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        // The bounding box is rebuilt lazily on the next draw after invalidateSize, and only once
        // per change.
        if (isSizeChanged()) {
            setSizeChanged(false);
            updateSize();
        }
    }

    //-----------------------------------------------------------------------------------------------
    public void invalidateSize() {
        setSizeChanged(true);
    }

    //-----------------------------------------------------------------------------------------------
    public void updateSize() {
        boundingBox.setDimensions(getWidth(), getHeight(), getDepth());
    }

    //-----------------------------------------------------------------------------------------------
    public void onUpdate(long dt) {}

    //-----------------------------------------------------------------------------------------------
    public boolean isFocusable() {
        // Example: with focusableState -1, a clickable control is focusable and a non-clickable
        // one is not. With 0 or 1 the clickable flag is ignored.
        return focusableState == 1 || (clickable && focusableState == -1);
    }

    //-----------------------------------------------------------------------------------------------
    public void setFocusable(boolean value) {
        focusableState = (byte)(value ? 1 : 0);
    }

    //-----------------------------------------------------------------------------------------------
    public boolean isVisible() {
        // Uses Entity's alpha, so a control whose own alpha is above 0 counts as visible even when
        // its parent's alpha is 0.
        return isVisible && (!disableWhenTransparent || super.getAlpha() > 0);
    }

    //-----------------------------------------------------------------------------------------------
    private byte testVisibility() {
        // When checking is off, the control reports partial visibility, which isInViewBounds
        // treats as in view.
        if (visibilityChecking) {
            float[] vertices = boundingBox.getVertices();
            char[] relations = boundingBox.getIndices();
            // A bounding box without vertices or indices counts as invisible. Otherwise the
            // frustum test runs on the modelViewProjection last computed in
            // calcModelViewProjection.
            return (byte)(vertices == null || relations == null ?
                    VISIBILITY_INVISIBLE :
                    Visibility.visibilityTest (modelViewProjection, 0, vertices,  0, relations, 0, relations.length));
        }

        return  VISIBILITY_PARTIAL;
    }

    //-----------------------------------------------------------------------------------------------
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    //-----------------------------------------------------------------------------------------------
    public void setDisableWhenTransparent(boolean value) {
        disableWhenTransparent = value;
    }

    //-----------------------------------------------------------------------------------------------
    @Override
    public float getAlpha() {
        if (parent == null) {
            return super.getAlpha();
        } else {
            // Alpha is multiplied down the hierarchy. For example, parent 0.5 times self 0.8 gives
            // 0.4.
            float parentAlpha = parent.getAlpha();
            float selfAlpha = super.getAlpha();
            if (parentAlpha == alphaCache[0] && selfAlpha == alphaCache[1]) {
                return alphaCache[2];
            }
            float alpha = parentAlpha * selfAlpha;
            alphaCache[0] = parentAlpha;
            alphaCache[1] = selfAlpha;
            alphaCache[2] = alpha;
            return alpha;
        }
    }

    //-----------------------------------------------------------------------------------------------
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Keeps target_alpha in step with an immediate set, so a later setTargetAlpha compares
        // against this value.
        target_alpha = alpha;
    }

    //-----------------------------------------------------------------------------------------------
    public float getControlAlpha() {
        return super.getAlpha();
    }


    //-----------------------------------------------------------------------------------------------
    public boolean isLookingAtObject(float[] camera, Ray ray) {
        // focusable, visible and the ray's hit point on the control's plane has z >= 0
        return isFocusable() && isVisible() && camera != null
        		&& getCursorPosition(camera, ray).z >= 0;
    }

    //-----------------------------------------------------------------------------------------------
    @Override
    public float[] getMatrix() {
        if (parent != null) {
            // Parent matrix times own matrix, so this control's transform is applied inside the
            // parent's space.
            Matrix.multiplyMM(combinedMatrix, 0, parent.getMatrix(), 0, super.getMatrix(), 0);
            return combinedMatrix;
        } else {
            return super.getMatrix();
        }

    }

    //-----------------------------------------------------------------------------------------------
    public float[] getControlMatrix() {
        return super.getMatrix();
    }

    //-----------------------------------------------------------------------------------------------
    protected void calcModelViewProjection(float[] camera, float[] perspective, int eye) {
        // modelView = camera * model, then MVP = perspective * modelView. The MVP must be ready
        // before testVisibility reads it.
        Matrix.multiplyMM(modelView, 0, camera, 0, getMatrix(), 0);
        Matrix.multiplyMM(modelViewProjection, 0, perspective, 0, modelView, 0);

        // Eye indices outside 0 to 2 still update the matrices but store no visibility result.
        if (eye >= 0 && eye < visibilityTestResults.length) {
            visibilityTestResults[eye] = testVisibility();
        }
    }

    //-----------------------------------------------------------------------------------------------
    public byte getVisibilityTestResult(int eye) {
        return visibilityTestResults[eye];
    }

    //-----------------------------------------------------------------------------------------------
    public boolean isInViewBounds() {
        // True if the test for any eye slot found the control at least partly visible.
        return (visibilityTestResults[1] != VISIBILITY_INVISIBLE) ||
                (visibilityTestResults[2] != VISIBILITY_INVISIBLE) ||
                (visibilityTestResults[0] != VISIBILITY_INVISIBLE);
    }

    //-----------------------------------------------------------------------------------------------
    public Vector3d getCursorPosition(float[] camera, Ray ray) {
        cursor.set(0, 0, -1);

        // Recomputes modelView from the given camera, overwriting the value stored by
        // calcModelViewProjection.
        Matrix.multiplyMM(modelView, 0, camera, 0, getMatrix(), 0);

        localPoint2[0] = getWidth();
        localPoint3[1] = getHeight();

        Matrix.multiplyMV(objS1Vec, 0, modelView, 0, localPoint1, 0);
        Matrix.multiplyMV(objS2Vec, 0, modelView, 0, localPoint2, 0);
        Matrix.multiplyMV(objS3Vec, 0, modelView, 0, localPoint3, 0);

        S1.set(objS1Vec[0], objS1Vec[1], objS1Vec[2]);
        S2.set(objS2Vec[0], objS2Vec[1], objS2Vec[2]);
        S3.set(objS3Vec[0], objS3Vec[1], objS3Vec[2]);

        // The hit point, in camera space, is written into cursor, and the caller receives that
        // shared instance.
        GeometryHelpers.intersectRayWithSquare(cursor, ray, S1, S2, S3);

        return cursor;
    }

    //-----------------------------------------------------------------------------------------------
    public Vector3d getCursor() {
        return cursor;
    }

    //-----------------------------------------------------------------------------------------------
    public Control getFocus() {
        return this;
    }


    //-----------------------------------------------------------------------------------------------
    public void focus() {
        // The flag is set before the listener runs, so the listener sees isFocused() as true, and
        // as false in unfocus.
        focused = true;
        if (focusListener != null) {
            focusListener.onControlFocused(this);
        }
    }

    //-----------------------------------------------------------------------------------------------
    public void unfocus() {
        focused = false;
        if (focusListener != null) {
            focusListener.onControlUnfocused(this);
        }
    }

    //-----------------------------------------------------------------------------------------------
    public boolean isFocused() {
        return focused;
    }

    //-----------------------------------------------------------------------------------------------
    public void setOnClickListener(OnControlClick listener) {
        // Clearing the listener also makes the control non-clickable, and therefore non-focusable
        // while focusableState is still -1.
        clickable = (listener != null);
        this.clickListener = listener;
    }

    //-----------------------------------------------------------------------------------------------
    public OnControlTouch getOnTouchListener() {
        return touchListener;
    }

    //-----------------------------------------------------------------------------------------------
    public void setOnTouchListener(OnControlTouch touchListener) {
        this.touchListener = touchListener;
    }

    //-----------------------------------------------------------------------------------------------
    public void setOnFocusListener(OnControlFocus listener) {
        // Makes the control focusable even when the listener is null.
        focusableState = 1;
        this.focusListener = listener;
    }

    //-----------------------------------------------------------------------------------------------
    public void click() {
        if (clickListener != null) {
            clickListener.click(this);
        }
    }

    //-----------------------------------------------------------------------------------------------
    public boolean onTouchEvent(@NonNull TouchInfo touchInfo, @Nullable Control control) {
        // Returns false when no touch listener is set.
        return touchListener != null && touchListener.onTouchEvent(touchInfo, control);

    }

    //-----------------------------------------------------------------------------------------------
    public int compare(Control target) {
        // Ordering used by ControlsGroup: a comparable control returns 1 against a non-comparable
        // one, and two non-comparable controls are equal.
        if (!this.isComparable() && !target.isComparable()) {
            return 0;
        } else if (this.isComparable() && !target.isComparable()) {
            return 1;
        } else if (!this.isComparable()) {
            return -1;
        }

        if (sortIndex != target.sortIndex) {
            // Example: sortIndex 5 against 2 returns -1. With equal indices the result follows Z
            // ascending, so z -3 against z -1 returns -1.
            return sortIndex > target.sortIndex ? -1 : 1;
        }

        return Float.compare(this.getZ(), target.getZ());
    }

	//-----------------------------------------------------------------------------------------------
    public boolean isComparable() {
        return comparable;
    }

    //-----------------------------------------------------------------------------------------------
    public void setComparable(boolean value) {
        comparable = value;
    }

	//-----------------------------------------------------------------------------------------------
    public boolean isClickable() {
        return clickable;
    }

    //-----------------------------------------------------------------------------------------------
    public void setClickable(boolean value) {
        clickable = value;
    }


    //-----------------------------------------------------------------------------------------------
    public boolean isAutoClickAvailable() {
        // Unset (-1) or enabled (1) both allow auto-click, but only while the control is
        // clickable.
        return autoClickEnabled != 0 && isClickable();
    }

    //-----------------------------------------------------------------------------------------------
    public void setAutoClick(boolean value) {
        autoClickEnabled = (byte)(value ? 1 : 0);
    }

	//-----------------------------------------------------------------------------------------------
    public long getUid() {
        return uid;
    }

    //-----------------------------------------------------------------------------------------------
    public void setUid(long uid) {
        this.uid = uid;
    }

    //-----------------------------------------------------------------------------------------------
    public void setSortIndex(int index) {
        this.sortIndex = index;
    }

    @Override
    public boolean setFloatValue(String name, float value) {
        switch (name) {
            // The "scaleOnly" and "alphaOnly" keys call Entity's setters directly, which skips
            // Control's setAlpha and leaves target_alpha unchanged during animations. Any value
            // above 0 on "visible" means shown.
            case "scaleOnly":
                super.setScale(value);
                return true;
            case "visible":
                setVisible(value > 0);
                return true;
            case "alphaOnly":
                super.setAlpha(value);
                return true;
            default:
                return super.setFloatValue(name, value);
        }
    }

    @Override
    public float getFloatValue(String name) {
        switch (name) {
            case "visible":
                // Reports the full isVisible() result, including the transparency rule, not just
                // the stored flag.
                return isVisible() ? 1 : 0;
            default:
                return super.getFloatValue(name);
        }
    }

    public boolean isForcedFocus() {
        return forcedFocus;
    }

    public void setForcedFocus(boolean forcedFocus) {
        this.forcedFocus = forcedFocus;
    }

    public int getFocusEventsMode() {
        return focusEventsMode;
    }

    public void setFocusEventsMode(int focusEventsMode) {
        this.focusEventsMode = focusEventsMode;
    }

    public void setVisibilityChecking(boolean value) {
        visibilityChecking = value;
    }
}
