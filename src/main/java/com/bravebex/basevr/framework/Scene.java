/*
 * Runs one VR screen as a group of controls: it gets lifecycle calls from outside (onCreate, then
 * onStart and onStop, then onDestroy), draws its children only while started, picks the focused
 * control by casting a ray over its children, and routes touch, click and back input. It also
 * keeps a first-in, first-out queue of dialogue scenes. At most one of them is current; it gets
 * the forwarded update, draw, focus, touch, click, back and rotation calls, while this scene
 * animates to its inactive distance and alpha. FrameLayout children are tracked so they start and
 * stop with the scene. Per-axis ranges decide how far the content follows the head angles passed
 * to fixRotate.
 */
package com.bravebex.basevr.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ControlsGroup;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.basevr.utils.FreezableArrayList;
import com.bravebex.basevr.utils.VrConstants;

import java.util.ArrayList;

public class Scene extends ControlsGroup {

    private static final String TAG = "Scene";

    /**
     * Holds the FrameLayout children added through addControl, so they can get onStart and onStop
     * along with the scene; every change to it and every pass over it here sits between freeze()
     * and unfreeze().
     */
    private final FreezableArrayList<FrameLayout> frames = new FreezableArrayList<>();

    /**
     * Z and alpha targets: the active pair is used while no dialogue is showing, and the inactive
     * pair while this scene sits behind a dialogue.
     */
    private float activeSceneDistance = VrConstants.DEFAULT_SCENE_Z;
    private float inactiveSceneDistance = VrConstants.DEFAULT_INACTIVE_SCENE_Z;
    private float activeSceneAlpha = 1f;
    private float inactiveSceneAlpha = 0.3f;
    private boolean started = false;
    private boolean autoclickEnabled = true;
    private boolean cursorVisible = true;
    private boolean recenterVisible = true;
    private boolean disableFocusWithoutCursor = true;
    /**
     * parentScene is set by the parent's showDialogue; when it is non-null, dismiss() hands
     * control back to that parent instead of the scene manager. The dialogues queue is created on
     * first use.
     */
    private Scene parentScene = null;
    private DialogueScene currentDialogue = null;
    private ArrayList<DialogueScene> dialogues = null;
    private RecenterListener recenterListener = null;

    /**
     * Yaw drift saved by onStop and taken off axisY on the next onStart, so the scene comes back
     * at the same place relative to the head.
     */
    private float axisYDelta = 0;
    /**
     * A range of PI2 or more turns off following on that axis (updateAxes skips it), 0 locks the
     * axis to the head angle, and any value in between is passed to GLUtils.calcDelta.
     */
    private float rangeX = PI2;
    private float rangeY = PI2;
    private float rangeZ = PI2;
    private float axisX = 0;
    private float axisY = 0;
    private float axisZ = 0;
    /**
     * Degree copies of the axes, refreshed by the setters and by updateAxes when an axis changes,
     * and read by the getPreRotate overrides.
     */
    private float axisXDegrees = 0.f;
    private float axisYDegrees = 0.f;
    private float axisZDegrees = 0.f;
    private Bundle sceneDetails;

    @Nullable
    private String tag = null;

    public Scene(@NonNull BravebexContext context) {
        super(context);
    }

    public void setParentScene(final Scene parentScene) {
        this.parentScene = parentScene;
    }

    public void setActiveSceneDistance(float distance) {
        activeSceneDistance = distance;
    }

    public void setInactiveSceneDistance(float distance) {
        inactiveSceneDistance = distance;
    }

    public void setActiveSceneAlpha(float alpha) {
        activeSceneAlpha = alpha;
    }

    public void setInactiveSceneAlpha(float alpha) {
        inactiveSceneAlpha = alpha;
    }

    /**
     * Reads autoclick from the resources manager, then queues the tutorial as a dialogue when
     * isTutorialShown() is false; with the base getTutorial() returning null, nothing is queued.
     */
    public void onCreate() {
        if (FdLog.isAvailable()) {
            FdLog.d(TAG, "onCreate: " + this);
        }
        autoclickEnabled = getResourcesManager().getAutoclick();

        if (!isTutorialShown()) {
            showTutorial();
        }
    }

    public void onStart() {
        // Z is set at once, without animation; a queued dialogue then animates it to the inactive
        // distance through updateDialogue.
        setZ(activeSceneDistance);
        if (axisYDelta != 0) {
            setAxisY(getAxisY() - axisYDelta);
        }

        // started must be true before updateDialogue, since that method does nothing otherwise; a
        // dialogue queued before the start gets its onStart here.
        started = true;
        autoclickEnabled = getResourcesManager().getAutoclick();

        updateDialogue();

        if (frames.size() > 0) {
            frames.freeze();
            for (int i = 0, size = frames.size(); i < size; i++) {
                frames.get(i).onStart();
            }
            frames.unfreeze();
        }
    }

    /**
     * Starts the current dialogue and pushes this scene back. When called from showNextDialogue
     * before onStart, nothing happens, and onStart calls it again later.
     */
    private void updateDialogue() {
        if (currentDialogue != null && started) {
            currentDialogue.scene.onStart();
            animateDistance(inactiveSceneDistance, inactiveSceneAlpha);
        }
    }

    @Override
    public void onUpdate(long timeDelta) {
        super.onUpdate(timeDelta);

        // The dialogue is updated after this scene's own children, whether or not the scene is
        // started.
        if (currentDialogue != null) {
            currentDialogue.scene.onUpdate(timeDelta);
        }
    }

    /**
     * Returns null unless the scene is started and has a view cache. While a dialogue is current,
     * the dialogue alone picks focus, and this scene's children are neither focused nor unfocused.
     * With the cursor hidden and focus disabled without a cursor, nothing happens and children
     * keep their focus state.
     */
    protected Control getFocusedItem(@NonNull final Ray ray) {
        Control newFocus = null;
        float[] viewCache;
        if (isStarted() && (viewCache = getViewCache()) != null) {
            if (currentDialogue != null) {
                newFocus = currentDialogue.scene.getFocusedItem(ray);
            } else {
                if (isCursorVisible() || !isDisableFocusWithoutCursor()) {
                    final boolean isRayZero = ray.isZero();
                    final int size = getChildrenCount();
                    Control child;
                    // Children are walked from last to first, so the last-added child that the ray
                    // hits sets the result; the result is that child's getFocus(), which need not
                    // be the child itself. A zero ray sends every child down the unfocus branch.
                    for (int i = 0; i < size; i++) {
                        child = getControl(size - i - 1);

                        if (!isRayZero && child.isInViewBounds() && child.isLookingAtObject(viewCache, ray)) {
                            if (newFocus == null) {
                                newFocus = child.getFocus();
                            }

                            // FOCUS_EVENTS_MODE_ALL re-sends focus on every pass while the ray
                            // stays on the child, and likewise re-sends unfocus while it stays off.
                            // In other modes, focus and unfocus are sent only when the state
                            // changes.
                            if (!child.isFocused() || child.getFocusEventsMode() == Control.FOCUS_EVENTS_MODE_ALL) {
                                child.focus();
                            }
                        } else {
                            if (child.isFocused() || child.getFocusEventsMode() == Control.FOCUS_EVENTS_MODE_ALL) {
                                child.unfocus();
                            }
                        }
                    }
                }
            }
        }

        return newFocus;
    }

    public void onStop() {
        // Frames stop first, then the dialogue, and only then is started cleared. axisYDelta
        // records how far the yaw has drifted from axisY, for onStart to take off.
        setFramesStarted(false);
        if (currentDialogue != null) {
            currentDialogue.scene.onStop();
        }

        started = false;

        final float[] euler = getEuler();
        if (euler != null) {
            axisYDelta = GLUtils.calcDelta(axisY, euler[1]);
        }
    }

    /**
     * Starts or stops every tracked frame, using the frame count taken when the loop begins.
     */
    private void setFramesStarted(final boolean start) {
        if (frames.size() > 0) {
            frames.freeze();
            for (int i = 0, size = frames.size(); i < size; i++) {
                if (start) {
                    frames.get(i).onStart();
                } else {
                    frames.get(i).onStop();
                }
            }
            frames.unfreeze();
        }
    }

    public void onDestroy() {
        if (FdLog.isAvailable()) {
            FdLog.d(TAG, "onDestroy");
        }
        // removeAllControls runs while started may still be true, which stops the frames.
        // dismissDialogue stops and destroys only the current dialogue; queued ones never got
        // onCreate and are just dropped with the list.
        removeAllControls();
        dismissDialogue();
        if (dialogues != null) {
            dialogues = null;
        }
    }

    @Override
    public void onDraw(GlEngine glEngine, @NonNull float[] view, @NonNull float[] headView, @NonNull float[] perspective, int eye) {
        // Nothing is drawn until onStart. A dialogue with hideParent hides this scene's children,
        // and the dialogue is drawn after them.
        if (started) {
            if (currentDialogue == null || !currentDialogue.hideParent) {
                super.onDraw(glEngine, view, headView, perspective, eye);
            }

            if (currentDialogue != null) {
                currentDialogue.scene.onDraw(glEngine, view, headView, perspective, eye);
            }
        }
    }

    /**
     * The dialogue is rotated first, so its axes are already updated when updateAxes copies them
     * into this scene.
     */
    protected void fixRotate(final float[] fixedAngles) {
        setEuler(fixedAngles);
        if (currentDialogue != null) {
            currentDialogue.scene.fixRotate(fixedAngles);
            updateAxes(fixedAngles, currentDialogue.scene);
        } else {
            updateAxes(fixedAngles, null);
        }
    }

    /**
     * While a dialogue is current, it handles the event. Otherwise a focused control must be
     * present, but the event goes to the initial control stored in info, which can differ from the
     * focused one.
     */
    public boolean onTouchEvent(@NonNull final TouchInfo info,
                                @Nullable final Control focusedControl) {
        if (currentDialogue != null) {
            return currentDialogue.scene.onTouchEvent(info, focusedControl);
        } else if (focusedControl != null) {
            final Control initialControl = info.getInitialControl();
            if (initialControl != null && initialControl.onTouchEvent(info, focusedControl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The dialogue handles the click if present; otherwise only a clickable focused control is
     * clicked, and true means the click was used.
     */
    public boolean onClick(@Nullable final Control controlFocused) {
        if (currentDialogue != null) {
            return currentDialogue.scene.onClick(controlFocused);
        } else if (controlFocused != null && controlFocused.isClickable()) {
            controlFocused.click();
            return true;
        }
        return false;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public void setTag(@Nullable final String tag) {
        this.tag = tag;
    }

    /**
     * Does nothing when the alpha already matches the target. The duration is 400 per unit of
     * alpha change, taken when the animation starts: from 1 to 0.3 gives (long)(400 * 0.7) = 280.
     * Fading down uses the decelerate interpolator and fading up the accelerate one.
     */
    public void setTargetAlpha(final float targetAlpha) {
        if (targetAlpha != getAlpha()) {
            final ResourcesManager resourcesManager = getResourcesManager();

            getSceneManager().startAnimation(
                    new Animation() {
                        private long duration;
                        float startAlpha = 0.0f;

                        @Override
                        public long getDuration() {
                            return duration;
                        }

                        @Override
                        public void onStart(Entity entity) {
                            startAlpha = entity.getFloatValue("alpha");
                            duration = (long) (400 * Math.abs(startAlpha - targetAlpha));
                        }

                        @Override
                        public void onAnimate(Entity entity, float value) {
                            entity.setFloatValue("alpha", Utilities.interpolate(value, 0, 1, startAlpha, targetAlpha));
                        }

                        @Override
                        public int getLoops() {
                            return 1;
                        }

                        @Override
                        public long getStartDelay() {
                            return 0;
                        }

                        @Override
                        public void onCancelled(Entity entity) {
                        }

                        @Override
                        public void onStop(Entity entity) {
                        }
                    },
                    this,
                    "alpha" + hashCode(),
                    getAlpha() > targetAlpha ? resourcesManager.getDecelerateInterpolator() : resourcesManager.getAccelerateInterpolator()
            );
        }
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    /**
     * Looks only at the current dialogue's own flag, not at any dialogue nested inside it.
     */
    boolean isAnyCursorVisible() {
        return isCursorVisible() || currentDialogue != null && currentDialogue.scene.isCursorVisible();
    }

    public void setCursorVisible(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
    }

    public boolean isDisableFocusWithoutCursor() {
        return disableFocusWithoutCursor;
    }

    public void setDisableFocusWithoutCursor(boolean disableFocusWithoutCursor) {
        this.disableFocusWithoutCursor = disableFocusWithoutCursor;
    }

    public void setRecenterVisible(boolean recenterVisible) {
        this.recenterVisible = recenterVisible;
    }

    public boolean isRecenterVisible() {
        return recenterVisible;
    }

    /**
     * The tutorial is queued with hideParent false, so this scene stays drawn behind it.
     */
    public void showTutorial() {
        Scene scene = getTutorial();
        if (scene != null) {
            showDialogue(scene, false);
        }
    }

    public void show(@NonNull final Scene scene) {
        getSceneManager().show(scene);
    }

    /**
     * A null scene is ignored. The dialogue is appended to the queue and shown at once only when
     * no dialogue is current; otherwise it waits until hideDialogue moves on to it.
     */
    public void showDialogue(final Scene scene, final boolean hideParent) {
        if (scene == null) {
            return;
        }

        if (dialogues == null) {
            dialogues = new ArrayList<>();
        }
        scene.setParentScene(this);
        dialogues.add(new DialogueScene(scene, hideParent));

        if (currentDialogue == null) {
            showNextDialogue();
        }
    }

    /**
     * Takes the oldest queued dialogue, creates it, and sets its yaw to this scene's head angles,
     * or to the scene manager's when this scene has none yet, so it opens where the user is
     * looking. Returns true only when a dialogue became current.
     */
    private boolean showNextDialogue() {
        if (currentDialogue == null && dialogues != null && !dialogues.isEmpty()) {
            currentDialogue = dialogues.remove(0);
            currentDialogue.scene.onCreate();
            float[] euler = getEuler();
            if (euler == null) {
                euler = getSceneManager().getEuler();
            }
            if (euler != null) {
                currentDialogue.scene.setAxisY(euler[1]);
            }
            updateDialogue();

            return true;
        }

        return false;
    }

    /**
     * The scene animates back to its active distance and alpha only when no other dialogue is
     * waiting; a next dialogue keeps it at the inactive values.
     */
    protected void hideDialogue() {
        dismissDialogue();
        if (!showNextDialogue()) {
            animateDistance(activeSceneDistance, activeSceneAlpha);
        }
    }

    /**
     * A FrameLayout added while the scene runs is started at once, so late additions match the
     * scene's state.
     */
    @Override
    public void addControl(final Control control) {
        super.addControl(control);
        if (control instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) control;
            frames.freeze();
            frames.add(frameLayout);
            frames.unfreeze();
            if (started) {
                frameLayout.onStart();
            }
        }
    }

    /**
     * A removed FrameLayout is stopped if the scene is running, which pairs with the start it got
     * on adding or in onStart.
     */
    @Override
    public void removeControl(final Control control) {
        super.removeControl(control);
        if (control instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) control;
            frames.freeze();
            frames.remove(frameLayout);
            frames.unfreeze();
            if (started) {
                frameLayout.onStop();
            }
        }
    }

    /**
     * Frames are stopped before the list is cleared, because afterwards they can no longer be
     * reached.
     */
    @Override
    public void removeAllControls() {
        super.removeAllControls();
        if (started) {
            setFramesStarted(false);
        }
        frames.freeze();
        frames.clear();
        frames.unfreeze();
    }

    /**
     * Animates z and alpha together, with a duration of 20 per unit of z change: from z 5 to 8
     * gives 60. The choice only checks z, so when z already matches, the running distance
     * animation is stopped and alpha is left as it is.
     */
    private void animateDistance(final float targetDistance, final float targetAlpha) {
        final SceneManager sceneManager = getSceneManager();
        if (getZ() != targetDistance) {
            final ResourcesManager resourcesManager = getResourcesManager();

            sceneManager.startAnimation(
                    new Animation() {
                        private long duration;
                        float startDistance = 0;
                        float startAlpha = 0.0f;

                        @Override
                        public long getDuration() {
                            return duration;
                        }

                        @Override
                        public void onStart(Entity entity) {
                            startDistance = entity.getFloatValue("z");
                            startAlpha = entity.getFloatValue("alpha");
                            duration = (long) (20 * Math.abs(startDistance - targetDistance));
                        }

                        @Override
                        public void onAnimate(Entity entity, float value) {
                            entity.setFloatValue("z", Utilities.interpolate(value, 0, 1, startDistance, targetDistance));
                            entity.setFloatValue("alpha", Utilities.interpolate(value, 0, 1, startAlpha, targetAlpha));
                        }

                        @Override
                        public int getLoops() {
                            return 1;
                        }

                        @Override
                        public long getStartDelay() {
                            return 0;
                        }

                        @Override
                        public void onCancelled(Entity entity) {
                        }

                        @Override
                        public void onStop(Entity entity) {
                        }
                    },
                    this,
                    "distance" + hashCode(),
                    getZ() > targetDistance ? resourcesManager.getDecelerateInterpolator() : resourcesManager.getAccelerateInterpolator()
            );
        } else {
            sceneManager.stopAnimation("distance" + hashCode());
        }
    }

    /**
     * Stops and destroys the current dialogue only; it neither moves on to the queue nor restores
     * this scene, which hideDialogue does.
     */
    protected void dismissDialogue() {
        if (currentDialogue != null) {
            currentDialogue.scene.onStop();
            currentDialogue.scene.onDestroy();
            currentDialogue = null;
        }
    }

    /**
     * A scene shown as a dialogue asks its parent to hide it; a top-level scene asks the scene
     * manager to dismiss it.
     */
    public void dismiss() {
        if (parentScene != null) {
            parentScene.hideDialogue();
        } else {
            getSceneManager().dismissScene(this);
        }
    }

    /**
     * Back goes down the chain of dialogues; the deepest scene dismisses itself, which reaches its
     * parent's hideDialogue.
     */
    public void onBack() {
        if (currentDialogue != null) {
            currentDialogue.onBack();
        } else {
            dismiss();
        }
    }

    /**
     * X degrees are added, while Y and Z degrees are subtracted in the two overrides below.
     */
    @Override
    public float getPreRotateX() {
        return super.getPreRotateX() + axisXDegrees;
    }

    @Override
    public float getPreRotateY() {
        return super.getPreRotateY() - axisYDegrees;
    }

    @Override
    public float getPreRotateZ() {
        return super.getPreRotateZ() - axisZDegrees;
    }

    public float getAxisY() {
        return axisY;
    }

    public float getAxisX() {
        return axisX;
    }

    public float getAxisZ() {
        return axisZ;
    }

    /**
     * With a dialogue, its axes are copied as they stand, with no range logic and no over-range
     * callbacks. Otherwise each axis with a range below PI2 follows the head and is wrapped into
     * [0, PI2): with rangeY 0 and a head yaw of 1.2, axisY becomes 1.2.
     */
    private void updateAxes(final float[] fixedAngles, final Scene dialogue) {
        setEuler(fixedAngles);
        final float oldAxisX = axisX;
        final float oldAxisY = axisY;
        final float oldAxisZ = axisZ;

        if (dialogue != null) {
            axisX = dialogue.getAxisX();
            axisY = dialogue.getAxisY();
            axisZ = dialogue.getAxisZ();
        } else {
            if (rangeX < PI2) {
                axisX = rangeX == 0 ? fixedAngles[0] : axisX + GLUtils.calcDelta(axisX, fixedAngles[0], rangeX);
                while (axisX >= PI2) {
                    axisX -= PI2;
                }
                while (axisX < 0) {
                    axisX += PI2;
                }
            }
            if (rangeY < PI2) {
                axisY = rangeY == 0 ? fixedAngles[1] : axisY + GLUtils.calcDelta(axisY, fixedAngles[1], rangeY);
                while (axisY >= PI2) {
                    axisY -= PI2;
                }
                while (axisY < 0) {
                    axisY += PI2;
                }
            }
            if (rangeZ < PI2) {
                axisZ = rangeZ == 0 ? fixedAngles[2] : axisZ + GLUtils.calcDelta(axisZ, fixedAngles[2], rangeZ);
                while (axisZ >= PI2) {
                    axisZ -= PI2;
                }
                while (axisZ < 0) {
                    axisZ += PI2;
                }
            }
        }

        // Degrees are recomputed and the scene marked changed only when an axis moved, so a still
        // head causes no redraw from here.
        if (oldAxisX != axisX || oldAxisY != axisY || oldAxisZ != axisZ) {
            axisXDegrees = (float) Math.toDegrees(axisX);
            axisYDegrees = (float) Math.toDegrees(axisY);
            axisZDegrees = (float) Math.toDegrees(axisZ);
            setChanged(true);
        }
        // The hooks get Utilities.getDifferenceAngle(new, old), in the order Y, X, Z.
        if (dialogue == null) {
            if (oldAxisY != axisY) {
                onOverRangeY(Utilities.getDifferenceAngle(axisY, oldAxisY));
            }
            if (oldAxisX != axisX) {
                onOverRangeX(Utilities.getDifferenceAngle(axisX, oldAxisX));
            }
            if (oldAxisZ != axisZ) {
                onOverRangeZ(Utilities.getDifferenceAngle(axisZ, oldAxisZ));
            }
        }
    }

    /**
     * Sets the axis directly: no range check, no wrapping and no over-range callback.
     */
    public void setAxisX(float axisX) {
        this.axisX = axisX;
        this.axisXDegrees = (float) Math.toDegrees(this.axisX);
        setChanged(true);
    }

    public void setAxisY(float axisY) {
        this.axisY = axisY;
        this.axisYDegrees = (float) Math.toDegrees(this.axisY);
        setChanged(true);
    }

    public void setAxisZ(float axisZ) {
        this.axisZ = axisZ;
        this.axisZDegrees = (float) Math.toDegrees(this.axisZ);
        setChanged(true);
    }

    public float getRangeX() {
        return rangeX;
    }

    public void setRangeX(float rangeX) {
        this.rangeX = rangeX;
    }

    public float getRangeY() {
        return rangeY;
    }

    public void setRangeY(float rangeY) {
        this.rangeY = rangeY;
    }

    public float getRangeZ() {
        return rangeZ;
    }

    public void setRangeZ(float rangeZ) {
        this.rangeZ = rangeZ;
    }

    /**
     * Leaves rangeZ unchanged.
     */
    public void setRanges(float rangeX, float rangeY) {
        this.rangeX = rangeX;
        this.rangeY = rangeY;
    }

    public void setRanges(float rangeX, float rangeY, float rangeZ) {
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        this.rangeZ = rangeZ;
    }

    public void resetRanges() {
        this.rangeX = PI2;
        this.rangeY = PI2;
        this.rangeZ = PI2;
    }

    /**
     * Empty hooks for subclasses; updateAxes calls them only when no dialogue is current and that
     * axis moved.
     */
    protected void onOverRangeX(float overX) {
    }

    protected void onOverRangeY(float overY) {
    }

    protected void onOverRangeZ(float overZ) {
    }

    public float getActiveSceneDistance() {
        return activeSceneDistance;
    }

    public float getInactiveSceneDistance() {
        return inactiveSceneDistance;
    }

    public float getActiveSceneAlpha() {
        return activeSceneAlpha;
    }

    public float getInactiveSceneAlpha() {
        return inactiveSceneAlpha;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks the current dialogue, which may in turn ask its own dialogue. The setter below changes
     * only this scene's flag, and onCreate and onStart overwrite it from the resources manager.
     */
    public boolean isAutoclickEnabled() {
        return currentDialogue != null ? currentDialogue.scene.isAutoclickEnabled() : autoclickEnabled;
    }

    public void setAutoclickEnabled(boolean autoclickEnabled) {
        this.autoclickEnabled = autoclickEnabled;
    }

    public Scene getParentScene() {
        return parentScene;
    }

    public DialogueScene getCurrentDialogue() {
        return currentDialogue;
    }

    public boolean hasCurrentDialogue() {
        return currentDialogue != null;
    }

    /**
     * Sets the dialogue directly, with no lifecycle calls and no queue change; showNextDialogue
     * only takes from the queue while this is null.
     */
    public void setCurrentDialogue(DialogueScene currentDialogue) {
        this.currentDialogue = currentDialogue;
    }

    /**
     * Built once, holding "SceneId" set to the class's simple name; later calls return the same
     * Bundle, so changes made by callers stay.
     */
    public Bundle getSceneDetails() {
        if (sceneDetails == null) {
            sceneDetails = new Bundle();
            sceneDetails.putString("SceneId", getClass().getSimpleName());
        }

        return sceneDetails;
    }

    public void setRecenterListener(RecenterListener listener) {
        this.recenterListener = listener;
    }

    public RecenterListener getRecenterListener() {
        return recenterListener;
    }

    /**
     * The default gives no tutorial; onCreate uses this together with isTutorialShown.
     */
    public Scene getTutorial() {
        return null;
    }

    public boolean isTutorialShown() {
        return false;
    }

    /**
     * Pairs a dialogue scene with whether the parent's children stay hidden while it shows; the
     * package-private constructor leaves creation to this package.
     */
    public static class DialogueScene {
        private final Scene scene;
        private final boolean hideParent;

        DialogueScene(final Scene scene, final boolean hideParent) {
            this.scene = scene;
            this.hideParent = hideParent;
        }

        public Scene getScene() {
            return scene;
        }

        public boolean isHideParent() {
            return hideParent;
        }

        /**
         * Passes back to the wrapped scene, which passes it down or dismisses itself.
         */
        public void onBack() {
            if (scene != null) {
                scene.onBack();
            }
        }
    }

    /**
     * Set and read through this scene's recenter listener setter and getter.
     */
    public interface RecenterListener {
        void onRecenter();
    }
}
