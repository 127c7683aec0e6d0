/*
 * Draws a pointer made of two rings and turns pointing and button input into touch events for a
 * TouchListener. Each onUpdate polls the Google VR controller's buttons on a throttle and smooths
 * its orientation into baseMatrix. onDraw uses that matrix to place the rings and updateRay uses
 * it to aim the ray. updateRay leaves the cursor tip in rayVector, where the next button poll
 * reads its event position. With an IRayProvider set, the provider supplies the ray and controller
 * polling is skipped. The owner reports the hit control through setFocusedControl, which drives
 * the highlight animation and a dwell timer that sends a click to that control.
 */
package com.bravebex.basevr.framework;

import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.DecelerateInterpolator;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.RingControl;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.Orientation;

import java.util.Arrays;

/**
 * Cursor control, handles controller state and turns it into interface events.
 */
class Cursor extends FrameLayout {
    /**
     * updateRay fills and returns this one Ray every frame instead of allocating a new one.
     */
    private final Ray ray = new Ray(0, 0, 0, 0, 0, 1.0d);
    /**
     * Scratch point for updateRay. After a controller-driven call it holds the cursor tip, which
     * onUpdate reads as the position of polled button events.
     */
    private final float[] rayVector = new float[4];
    private final float[] orientationQuat = new float[4];
    /**
     * Reused by onDraw and updateRay to avoid allocating each frame; their contents are only
     * meaningful within one call.
     */
    private final float[] scratchMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    /**
     * Translations by +eyeOffset and -eyeOffset along x, rebuilt when the offset changes; with the
     * starting offset of 0 both are identity.
     */
    private final float[] positiveOffsetMatrix = new float[16];
    private final float[] negativeOffsetMatrix = new float[16];
    private final DecelerateInterpolator interpolator;
    /**
     * One remembered pressed flag per button id passed to dispatchButton; with 7 slots, ids must
     * be 0..6.
     */
    private final boolean[] buttonStates;
    private RingControl progressRing = null;
    private RingControl autoClickRing = null;
    /**
     * -1 means no dwell timer is running; a positive value is the millisecond clock time at which
     * the current dwell started.
     */
    private long focusStartTime = -1;
    private Control focusedControl = null;
    private ControllerEventsManager controllerEvents = null;
    private final TouchListener touchListener;
    /**
     * 0 means no controller update has run yet, so the first update only records the time and
     * dispatches no buttons.
     */
    private long lastUpdateTime = 0;
    /**
     * Milliseconds since the last button poll. A poll runs once this passes 100, and the count
     * then restarts from 0, dropping any leftover time.
     */
    private long accumulatedTime = 0;
    /**
     * Set after each controller orientation update so baseMatrix is put back to identity once
     * after the controller goes away or a ray provider takes over.
     */
    private boolean resetRequested = false;
    private float[] baseMatrix = new float[16];
    private float[] lookAtMatrix = new float[16];
    private float eyeOffset = 0;
    private float[] idleColor = new float[]{0.5f, 0.5f, 0.5f, 0.7f};
    private float[] activeColor = new float[]{0.97f, 0.55f, 0.13f, 1.0f};
    private float idleSize = 0.1f;
    private float activeSize = 0.4f;
    /**
     * Starts at -1 so that the first setVisualProgress(0) call passes the equality check.
     */
    private float visualProgress = -1.0f;
    private boolean autoClickActive = false;
    /**
     * While true, the next orientation sample is copied rather than blended.
     */
    private boolean orientationPending = true;
    private long orientationResetTime = 0;
    private IRayProvider rayProvider = null;

    Cursor(@NonNull BravebexContext context, @NonNull TouchListener listener) {
        super(context);
        interpolator = context.getResourcesManager().getDecelerateInterpolator();
        buttonStates = new boolean[7];
        Arrays.fill(buttonStates, false);
        touchListener = listener;

        Matrix.setIdentityM(baseMatrix, 0);
        Matrix.setIdentityM(lookAtMatrix, 0);

        // Fixed view used in place of the controller when none is connected: eye at (0, 0, -1)
        // looking at the origin, with up along -y.
        Matrix.setLookAtM(lookAtMatrix, 0, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f);

        Matrix.setIdentityM(positiveOffsetMatrix, 0);
        Matrix.translateM(positiveOffsetMatrix, 0, eyeOffset, 0.0f, 0.0f);

        Matrix.setIdentityM(negativeOffsetMatrix, 0);
        Matrix.translateM(negativeOffsetMatrix, 0, -eyeOffset, 0.0f, 0.0f);
    }

    /**
     * Both offset matrices are rebuilt here; onDraw only sees a new offset through them.
     */
    public void setEyeOffset(float size) {
        eyeOffset = size;

        Matrix.setIdentityM(positiveOffsetMatrix, 0);
        Matrix.translateM(positiveOffsetMatrix, 0, eyeOffset, 0.0f, 0.0f);

        Matrix.setIdentityM(negativeOffsetMatrix, 0);
        Matrix.translateM(negativeOffsetMatrix, 0, -eyeOffset, 0.0f, 0.0f);
    }

    /**
     * Both rings are created here and later used without null checks by setVisualProgress and
     * onUpdate, so init must run before the first update. progressRing is a full ring whose color
     * and size show the focus highlight. autoClickRing starts empty and transparent and is faded
     * in during a dwell.
     */
    @Override
    public void init() {
        super.init();
        progressRing = new RingControl();
        progressRing.setPivot(0.5f, 0.5f);
        progressRing.setRingWidth(0.08f);
        progressRing.setSegments(20);
        progressRing.setProgress(1.0f);
        progressRing.setVisibilityChecking(false);
        // Applies the idle color, alpha and size.
        setVisualProgress(0.0f);
        addControl(progressRing);

        autoClickRing = new RingControl();
        autoClickRing.setSize(2.0f, 2.0f);
        autoClickRing.setPivot(0.5f, 0.5f);
        autoClickRing.setRingWidth(0.2f);
        autoClickRing.setColor(activeColor[0], activeColor[1], activeColor[2]);
        autoClickRing.setProgress(0.0f);
        autoClickRing.setAlpha(0.0f);
        autoClickRing.setVisibilityChecking(false);
        addControl(autoClickRing);
    }

    private void startFocusTimer() {
        // Each new dwell fades the ring in and empties it.
        focusStartTime = System.currentTimeMillis();
        if (autoClickRing != null) {
            autoClickRing.setTargetAlpha(1.0f);
            autoClickRing.setProgress(0.0f);
        }
    }

    private void cancelFocusTimer() {
        // Also clears autoClickActive, so onUpdate keeps cancelling instead of restarting until
        // setFocusedControl turns auto-click on again.
        focusStartTime = -1;
        autoClickActive = false;
        if (autoClickRing != null) {
            autoClickRing.setProgress(0.0f);
            autoClickRing.setTargetAlpha(0.0f);
        }
    }

    void restartAutoclickProgress() {
        // Only a running dwell is restarted: the full delay begins again from now, and the ring
        // empties while staying visible.
        if (autoClickActive
                && focusStartTime > 0) {
            focusStartTime = System.currentTimeMillis();
            if (autoClickRing != null) {
                autoClickRing.setProgress(0.0f);
            }
        }
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] parentMatrix, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        if (isControllerActive()) {
            // The left eye gets the +eyeOffset shift and every other eye gets the -eyeOffset
            // shift. The controller orientation in baseMatrix is applied after the parent
            // transform.
            Matrix.multiplyMM(tempMatrix, 0, eye == Eye.Type.LEFT ? positiveOffsetMatrix : negativeOffsetMatrix, 0, parentMatrix, 0);
            Matrix.multiplyMM(scratchMatrix, 0, tempMatrix, 0, baseMatrix, 0);
        } else {
            // With no controller, parentMatrix is ignored and the rings are placed through the
            // fixed look-at view plus the eye shift.
            Matrix.multiplyMM(scratchMatrix, 0, eye == Eye.Type.LEFT ? positiveOffsetMatrix : negativeOffsetMatrix, 0, lookAtMatrix, 0);
        }
        // The composed matrix is passed down in place of parentMatrix when the FrameLayout draws
        // its rings.
        super.onDraw(engine, scratchMatrix, headView, perspective, eye);
    }

    @Override
    public boolean isVisible() {
        // With a ray provider, the cursor is hidden whenever the provider has no ray.
        if (rayProvider != null) {
            return rayProvider.isRayAvailable() && super.isVisible();
        } else {
            return super.isVisible();
        }
    }

    @Override
    public void dismiss() {
        // Clearing focus first leaves onUpdate's dwell logic with no control to click after
        // dismissal.
        focusedControl = null;
        super.dismiss();
    }

    public Ray updateRay(float[] parentMatrix) {
        rayVector[0] = 0;
        rayVector[1] = 0;
        rayVector[2] = 1.0f;
        rayVector[3] = 1.0f;

        if (rayProvider != null) {
            // The provider fills the shared ray, or the ray is reset when no ray is available;
            // rayVector stays at (0, 0, 1, 1).
            if (rayProvider.isRayAvailable()) {
                rayProvider.getRay(ray);
            } else {
                ray.reset();
            }
        } else {
            rayVector[0] = 0;
            rayVector[1] = 0;
            rayVector[3] = 1.0f;
            // The tip (0, 0, -1) is carried through the parent transform, the controller
            // orientation and the cursor's own matrix. The resulting point stays in rayVector and
            // is written into the ray with the other three values zero.
            if (isControllerActive()) {
                rayVector[2] = -1.0f;
                Matrix.multiplyMM(tempMatrix, 0, parentMatrix, 0, baseMatrix, 0);
                Matrix.multiplyMM(scratchMatrix, 0, tempMatrix, 0, getMatrix(), 0);

                Matrix.multiplyMV(rayVector, 0, scratchMatrix, 0, rayVector, 0);

                ray.set(rayVector[0], rayVector[1], rayVector[2], 0, 0, 0);
            } else {
                // No controller: the ray gets the fixed point (0, 0, -1) and zeros.
                ray.set(0, 0, -1.0f, 0, 0, 0);
            }
        }
        return ray;
    }

    /**
     * Builds a column-major rotation matrix, the layout android.opengl.Matrix uses, from the
     * quaternion with y and z negated. A pure turn about y or z comes out reversed, a turn about x
     * is kept, and (0, 0, 0, 1) gives identity. The translation is zero.
     */
    private float[] quaternionToMatrix(float[] quat, float[] result) {
        float x = quat[0];
        float y = -quat[1];
        float z = -quat[2];
        float w = quat[3];

        float xx = x * x;
        float yy = y * y;
        float zz = z * z;
        float xw = x * w;
        float yw = y * w;
        float zw = w * z;
        float xy = x * y;
        float xz = x * z;
        float yz = y * z;

        result[0] = 1.0f - 2.0f * (yy + zz);
        result[1] = 2.0f * (xy + zw);
        result[2] = 2.0f * (xz - yw);
        result[3] = 0f;

        result[4] = 2.0f * (xy - zw);
        result[5] = 1.0f - 2.0f * (zz + xx);
        result[6] = 2.0f * (yz + xw);
        result[7] = 0f;

        result[8] = 2.0f * (xz + yw);
        result[9] = 2.0f * (yz - xw);
        result[10] = 1.0f - 2.0f * (xx + yy);
        result[11] = 0f;

        result[12] = 0f;
        result[13] = 0f;
        result[14] = 0f;
        result[15] = 1.0f;

        return result;
    }

    private float[] orientationToQuaternion(Orientation orientation) {
        // Allocates a new array on each call, which happens once per controller update.
        return new float[] {orientation.x, orientation.y, orientation.z, orientation.w};
    }

    @Override
    public void onUpdate(long elapsedTime) {
        super.onUpdate(elapsedTime);

        // Dwell timing: nothing shows for the first 500 ms, the ring then fills over 1500 ms, and
        // the click fires once 2000 ms have passed. For example, 1250 ms after the start fillTime
        // is 750 and the progress is 0.5.
        if (focusedControl != null) {
            if (autoClickActive) {
                if (focusStartTime > 0) {
                    long fillTime = System.currentTimeMillis() - focusStartTime - 500;
                    if (fillTime > 1500) {
                        triggerAutoClick();
                    } else if (fillTime > 0){
                        autoClickRing.setProgress(fillTime / 1500.0f);
                    }
                } else {
                    // Auto-click was switched on for a control that was already focused.
                    // setFocusedControl does not restart the timer for the same control, so it
                    // starts here.
                    startFocusTimer();
                }
            } else {
                // Repeats on each update while a control is focused without auto-click, keeping
                // the ring empty and fading out.
                cancelFocusTimer();
            }
        }

        // A ray provider takes precedence over a connected controller: its buttons are not polled
        // and its orientation is not used.
        if (rayProvider != null) {
            if (resetRequested) {
                resetRequested = false;
                Matrix.setIdentityM(baseMatrix, 0);
            }
        } else if (isControllerActive()) {
            long currentTime = System.currentTimeMillis();
            Controller controller = controllerEvents.getController();
            if (lastUpdateTime != 0) {
                // Buttons are polled only once more than 100 ms have built up. With 16 ms between
                // updates, that is every seventh update.
                accumulatedTime += currentTime - lastUpdateTime;
                if (accumulatedTime > 100) {
                    accumulatedTime = 0;
                    // The event position is the tip left in rayVector by the last updateRay call,
                    // so it lags if updateRay has not run since the controller moved.
                    final float posX = rayVector[0];
                    final float posY = rayVector[1];
                    final float posZ = rayVector[2];
                    dispatchButton(TouchInfo.SOURCE_CLICK, controller.clickButtonState, posX, posY, posZ, currentTime);
                    dispatchButton(TouchInfo.SOURCE_APP, controller.appButtonState, posX, posY, posZ, currentTime);
                    dispatchButton(TouchInfo.SOURCE_HOME, controller.homeButtonState, posX, posY, posZ, currentTime);
                    dispatchButton(TouchInfo.SOURCE_VOLUME_UP, controller.volumeUpButtonState, posX, posY, posZ, currentTime);
                    dispatchButton(TouchInfo.SOURCE_VOLUME_DOWN, controller.volumeDownButtonState, posX, posY, posZ, currentTime);
                    // SOURCE_TOUCH reports the touchpad: its x and y are the touch coordinates
                    // and z is 0.
                    dispatchButton(TouchInfo.SOURCE_TOUCH, controller.isTouching, controller.touch.x, controller.touch.y, 0, currentTime);
                }
            }
            updateOrientation(controller, elapsedTime);
            // The smoothed quaternion becomes baseMatrix, which onDraw and updateRay read.
            quaternionToMatrix(orientationQuat, baseMatrix);
            resetRequested = true;
            lastUpdateTime = currentTime;
        } else {
            if (resetRequested) {
                resetRequested = false;
                Matrix.setIdentityM(baseMatrix, 0);
            }
        }

        // The highlight moves by elapsedTime / 500 per update, toward 1 while a control is focused
        // and toward 0 otherwise, clamped to 0..1; an elapsedTime of 50 moves it by 0.1.
        if (visualProgress > 0 && focusedControl == null) {
            setVisualProgress(Math.max(0, visualProgress - elapsedTime / 500.0f));
        } else if (visualProgress < 1 && focusedControl != null) {
            setVisualProgress(Math.min(1, visualProgress + elapsedTime / 500.0f));
        }
    }

    private void updateOrientation(Controller controller, long elapsedTime) {
        float[] newQuat = orientationToQuaternion(controller.orientation);
        // The blend factor grows with frame time so the smoothing keeps a similar pace at any
        // frame rate: 16.6 gives 0.15 and 33.2 gives 0.3. It is not clamped.
        float factor = 0.15f * elapsedTime / 16.6f;
        long currentTime = System.currentTimeMillis();
        // After creation or markOrientationReset, and for 200 ms after a reset, the raw
        // orientation is copied, so the cursor jumps to it instead of sweeping from the old pose.
        if (orientationPending || currentTime - orientationResetTime < 200) {
            orientationPending = false;
            System.arraycopy(newQuat, 0, orientationQuat, 0, orientationQuat.length);
        } else {
            Utilities.interpolateQuaternion(orientationQuat, newQuat, factor, orientationQuat);
        }
    }

    private void dispatchButton(int button, boolean state, float x, float y, float z, long t) {
        // Sends an event on each change and also on each poll while pressed, so a held button
        // repeats ACTION_DOWN at the poll rate; a release sends one ACTION_UP.
        if (buttonStates[button] != state || state) {
            buttonStates[button] = state;
            touchListener.touchAction(button, state ? TouchInfo.ACTION_DOWN : TouchInfo.ACTION_UP, x, y, z, t, focusedControl);
        }
    }

    public void setFocusedControl(@Nullable Control control, boolean autoClickEnabled) {
        // Recomputed on every call, even for the same control; onUpdate then starts or cancels the
        // timer to match.
        autoClickActive = autoClickEnabled && control != null && control.isAutoClickAvailable();
        // A new target starts or cancels the dwell, while the same control leaves a running timer
        // alone.
        if (focusedControl != control) {
            focusedControl = control;
            if (focusedControl == null) {
                cancelFocusTimer();
            } else {
                if (autoClickActive) {
                    startFocusTimer();
                } else {
                    cancelFocusTimer();
                }
            }
        }
    }

    private void setVisualProgress(float progress) {
        if (visualProgress == progress) {
            return;
        }
        visualProgress = progress;
        // At or past either end, the exact idle or active values are applied. In between, the
        // progress goes through the decelerate interpolator, and color, alpha and size are blended
        // between the idle and active values.
        if (progress <= 0.0f) {
            progressRing.setColor(idleColor[0], idleColor[1], idleColor[2]);
            progressRing.setAlpha(idleColor[3]);
            progressRing.setSize(idleSize, idleSize);
            progressRing.setColor(idleColor[0], idleColor[1], idleColor[2]);
            return;
        } else if (progress >= 1.0f) {
            progressRing.setColor(activeColor[0], activeColor[1], activeColor[2]);
            progressRing.setAlpha(activeColor[3]);
            progressRing.setSize(activeSize, activeSize);
            return;
        }

        float interpolated = interpolator.getInterpolation(progress);

        float r = Utilities.interpolate(interpolated, 0.0f, 1.0f, idleColor[0], activeColor[0]);
        float g = Utilities.interpolate(interpolated, 0.0f, 1.0f, idleColor[1], activeColor[1]);
        float b = Utilities.interpolate(interpolated, 0.0f, 1.0f, idleColor[2], activeColor[2]);
        float a = Utilities.interpolate(interpolated, 0.0f, 1.0f, idleColor[3], activeColor[3]);
        float size;
        size = Utilities.interpolate(interpolated, 0.0f, 1.0f, idleSize, activeSize);
        progressRing.setColor(r, g, b);
        progressRing.setAlpha(a);
        progressRing.setSize(size, size);
    }

    public void clearState() {
        // Also forgets pressed buttons: one still held at the next poll sends ACTION_DOWN again,
        // and one released before then sends no ACTION_UP.
        Arrays.fill(buttonStates, false);
        focusedControl = null;
        cancelFocusTimer();
    }

    public void markOrientationReset() {
        // Takes effect at the next updateOrientation.
        orientationPending = true;
        orientationResetTime = System.currentTimeMillis();
    }

    private void triggerAutoClick() {
        // Focus is cleared before the events go out, so the control must be set again through
        // setFocusedControl before another dwell can start. The DOWN and UP pair goes to the
        // control saved beforehand.
        cancelFocusTimer();
        float[] worldPos = getWorldPosition();
        Control control = focusedControl;
        focusedControl = null;
        touchListener.touchAction(TouchInfo.SOURCE_CLICK, TouchInfo.ACTION_DOWN,
                worldPos[0], worldPos[1], worldPos[2], System.currentTimeMillis(), control);
        touchListener.touchAction(TouchInfo.SOURCE_CLICK, TouchInfo.ACTION_UP,
                worldPos[0], worldPos[1], worldPos[2], System.currentTimeMillis(), control);
    }

    private float[] getWorldPosition() {
        // The cursor's own x, y and z transformed by its matrix, returned in a new array on each
        // call.
        float[] worldPos = new float[4];
        worldPos[0] = getX();
        worldPos[1] = getY();
        worldPos[2] = getZ();
        worldPos[3] = 1.0f;
        Matrix.multiplyMV(worldPos, 0, getMatrix(), 0, worldPos, 0);
        return worldPos;
    }

    private boolean isControllerActive() {
        // False until setControllerEvents has been given a manager that reports a connected
        // controller.
        return controllerEvents != null && controllerEvents.isControllerConnected();
    }

    public void setControllerEvents(ControllerEventsManager controllerEvents) {
        this.controllerEvents = controllerEvents;
    }

    /**
     * Sends a press or release of SOURCE_CLICK at the cursor position to the focused control. A
     * release also cancels auto-click.
     */
    public void dispatchClickButton(boolean pressed) {
        float[] worldPos = getWorldPosition();
        touchListener.touchAction(TouchInfo.SOURCE_CLICK, pressed ? TouchInfo.ACTION_DOWN : TouchInfo.ACTION_UP,
                worldPos[0], worldPos[1], worldPos[2], System.currentTimeMillis(), focusedControl);
        if (!pressed) {
            cancelFocusTimer();
        }
    }

    public boolean hasRay() {
        // True without a provider, since updateRay then computes its own ray.
        return rayProvider == null || rayProvider.isRayAvailable();
    }

    public void setRayProvider(IRayProvider rayProvider) {
        // Once a provider is set, updateRay and isVisible defer to it, and onUpdate skips
        // controller polling and smoothing.
        this.rayProvider = rayProvider;
    }
}
