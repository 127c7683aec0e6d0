/*
 * Builds a curved progress bar from three children: a two-texture curved strip that shows the
 * progress, a transparent curved rectangle over the same arc that receives gaze focus, and an
 * image selector that follows the gaze point. Settings made before init are kept in fields and
 * applied when init creates the children. After init, the angle, sides, pivot and texture setters
 * also forward to whichever children exist. Focus events from the rectangle return to
 * onControlFocused, which reads the hit fraction and places and rotates the selector using the
 * strip's getCoord and getAngle.
 */
package com.bravebex.basevr.controls;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.google.vr.sdk.base.sensors.internal.Vector3d;

public class CurvedProgressControl extends FrameLayout implements OnControlFocus {
    private SharedTexture firstTexture = null;
    private SharedTexture secondTexture = null;
    private SharedTexture selectorTexture = null;

    private CurvedRectangleControl rectangleControl;
    private CurvedDoubleImageControl doubleImageControl;
    private ImageControl selectorControl;

    private double angle = Math.PI;
    private double pivotAngle = 0.5f;
    private int sides = 20;
    private int progress = 0;
    private int maxProgress = 1;

    private float selectorSize = 0;
    private float progressHeight = 0;

    public CurvedProgressControl(@NonNull final BravebexContext context) {
        super(context);

        setForcedFocus(true);
        setFocusEventsMode(FOCUS_EVENTS_MODE_ALL);
    }

    public void setProgress(final int progress, final int maxProgress) {
        // Negative progress or a maximum below 1 is ignored, leaving the previous values in place.
        if (progress < 0 || maxProgress < 1) {
            return;
        }
        this.progress = progress;
        this.maxProgress = maxProgress;
        if (doubleImageControl != null) {
            // Progress is sent as a fraction clamped to [0,1], so 5 of 20 gives 0.25 and 30 of 20
            // is clamped to 1. Before init only the fields change, and init applies them.
            final double value = Math.max(0, Math.min(1, this.maxProgress == 0 ? 0 : this.progress / (double) this.maxProgress));
            doubleImageControl.setProgress((float) value);
        }
    }

    @Override
    public void init() {
        super.init();

        getResourcesManager().getResources();

        final float width = getWidth();
        final float height = getHeight();
        final float depth = getDepth();

        final float centerX = width / 2f;
        final float centerY = height / 2f;

        // A non-positive progressHeight falls back to half the control height, and selectorSize
        // below falls back to the full height. Both fields are read only in init, so
        // setProgressHeight and setSelectorSize take effect only if called before it.
        final float progressHeight = this.progressHeight > 0 ? this.progressHeight : centerY;

        doubleImageControl = new CurvedDoubleImageControl();
        ControlsBuilder.setBaseProperties(doubleImageControl,
                0,
                centerY,
                0,
                0,
                0.5f,
                0,
                width,
                progressHeight,
                depth);
        // The strip and the rectangle get the same angle, pivot and sides, so the hit fraction
        // read from the rectangle is valid for the strip's getCoord and getAngle.
        doubleImageControl.setAngle(angle);
        doubleImageControl.setPivotAngle(pivotAngle);
        doubleImageControl.setSides(sides);
        doubleImageControl.setFocusable(false);
        doubleImageControl.setSortIndex(1);
        doubleImageControl.setClickable(false);
        doubleImageControl.setVisibilityChecking(false);
        // Binds the textures stored by an earlier setSharedTexture, or null if none were given.
        doubleImageControl.setSharedTexture(firstTexture, secondTexture);

        final double value = Math.max(0, Math.min(1, maxProgress == 0 ? 0 : progress / (double) maxProgress));
        doubleImageControl.setProgress((float) value);
        addControl(doubleImageControl);

        // Full-height rectangle with alpha 0 and setDisableWhenTransparent(false). It has forced
        // focus and this control as its focus listener, and its cursor is what drives the
        // selector.
        rectangleControl = new CurvedRectangleControl();
        ControlsBuilder.setBaseProperties(rectangleControl,
                0,
                0,
                0.2f,
                0,
                0,
                0,
                width,
                height,
                depth);
        rectangleControl.setAngle(angle);
        rectangleControl.setPivotAngle(pivotAngle);
        rectangleControl.setSides(sides);

        rectangleControl.setSortIndex(0);
        rectangleControl.setDisableWhenTransparent(false);
        rectangleControl.setClickable(false);
        rectangleControl.setForcedFocus(true);
        rectangleControl.setFocusEventsMode(FOCUS_EVENTS_MODE_ALL);
        rectangleControl.setAlpha(0);

        rectangleControl.setOnFocusListener(this);
        addControl(rectangleControl);

        // The selector starts at the centre with alpha 0 and gets a visible target alpha only in
        // onControlFocused.
        final float selectorSize = this.selectorSize > 0 ? this.selectorSize : height;
        selectorControl = new ImageControl();
        ControlsBuilder.setBaseProperties(selectorControl,
                centerX,
                centerY,
                getDepth() - 0.2f,
                0.5f,
                0.5f,
                selectorSize,
                selectorSize);
        selectorControl.setSharedTexture(selectorTexture);

        selectorControl.setSortIndex(10);
        selectorControl.setFocusable(false);
        selectorControl.setClickable(false);
        selectorControl.setAlpha(0);

        addControl(selectorControl);
    }

    public double getPosition() {
        // Reads the rectangle's last cursor. A z of -1 means the gaze missed and is reported as
        // -1; otherwise x is the fraction along the strip.
        final Vector3d coords = rectangleControl.getCursor();
        if (coords.z != -1) {
            return coords.x;
        }
        return -1;
    }

    @Override
    public Control getFocus() {
        // Reports this control itself, not one of its children, as the focus.
        return this;
    }

    @Override
    public void onControlFocused(Control control) {
        if (rectangleControl == control) {
            final float currentPosition = (float) getPosition();

            if (currentPosition != -1) {
                // Half the depth is used as the layer radius. The selector sits 0.1 inside it
                // along the arc and is shifted by width/2 because getCoord is centred on x=0. With
                // the default angle and pivot, position 0.5 puts it at x=width/2 and
                // z=layerZ+(layerZ−0.1).
                final float layerZ = getDepth() / 2f;

                Vector3d coord = doubleImageControl.getCoord(currentPosition, layerZ - 0.1f);
                selectorControl.setX(getWidth() / 2f + (float) coord.x);
                selectorControl.setZ(layerZ + (float) coord.z);

                // The negated strip angle turns the selector to follow the curve at that point;
                // with the defaults, position 0.5 gives 0.
                double postAngle = -doubleImageControl.getAngle(currentPosition);
                selectorControl.setPostRotation(0, postAngle);

                selectorControl.setTargetAlpha(1);
            }
        }

    }

    @Override
    public void onControlUnfocused(Control control) {
        if (rectangleControl == control) {
            // Leaving the rectangle only sets the selector's target alpha back to 0; the strip is
            // untouched.
            selectorControl.setTargetAlpha(0);
        }
    }

    public double getAngle() {
        return angle;
    }

    /**
     * Before init only the field is stored. The selector is not moved here and is repositioned on
     * the next focus event.
     */
    public void setAngle(double angle) {
        this.angle = angle;

        if (doubleImageControl != null) {
            doubleImageControl.setAngle(angle);
        }
        if (rectangleControl != null) {
            rectangleControl.setAngle(angle);
        }
    }

    public void setSides(int value) {
        this.sides = value;

        if (doubleImageControl != null) {
            doubleImageControl.setSides(value);
        }
        if (rectangleControl != null) {
            rectangleControl.setSides(value);
        }
    }

    /**
     * Takes a float but stores it into the double field that init passes to both curved children.
     */
    public void setPivotAngle(float pivotAngle) {
        this.pivotAngle = pivotAngle;

        if (doubleImageControl != null) {
            doubleImageControl.setPivotAngle(pivotAngle);
        }
        if (rectangleControl != null) {
            rectangleControl.setPivotAngle(pivotAngle);
        }
    }

    /**
     * Textures are borrowed: they are stored for init and forwarded to the existing children, and
     * never deleted here.
     */
    public void setSharedTexture(SharedTexture first, SharedTexture second, SharedTexture selector) {
        firstTexture = first;
        secondTexture = second;
        selectorTexture = selector;

        if (doubleImageControl != null) {
            doubleImageControl.setSharedTexture(firstTexture, secondTexture);
        }

        if (selectorControl != null) {
            selectorControl.setSharedTexture(selector);
        }
    }

    public void setSelectorSize(float value) {
        selectorSize = value;
    }

    public void setProgressHeight(float value) {
        progressHeight = value;
    }
}
