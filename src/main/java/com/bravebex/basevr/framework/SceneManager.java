/*
 * Runs a stack of VR scenes on the GL thread and draws them with a skybox, cursor, recenter
 * control and notifications. The show and dismiss methods only queue requests under actionLock;
 * onNewFrame applies them at the start of the next frame, and the top of the `scenes` stack
 * becomes the active scene. Each frame, onNewFrame stores the head pose, turns pending touch input
 * into cursor clicks, runs a focus search on a timer, and updates animations, overlays and the
 * scene. onDrawEye then draws everything once per eye, and onFinishFrame feeds the optional fps
 * log. setBravebexContext must come before onSurfaceCreated, which builds the overlay controls
 * that the frame code uses.
 */
package com.bravebex.basevr.framework;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.Interpolator;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.SkyboxItem;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.SkyboxControl;
import com.bravebex.basevr.controls.notification.NotificationContainer;
import com.bravebex.basevr.events.PermissionsRequestEvent;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.animation.Animator;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.basevr.utils.FreezableArrayList;
import com.bravebex.basevr.utils.VrConstants;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;

public class SceneManager {
    /**
     * Flags for show and tag-based dismiss. They choose whether the scenes above a tagged scene
     * are removed, the tagged scene with them, or the whole stack when the tag is missing.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_REPLACE = 1;
    public static final int FLAG_REPLACE_OR_CLEAR = 2;
    /**
     * Touch states are written by onClick and onTouchedScreen and read by the next onNewFrame.
     * DOWN stays set until UP replaces it; CLICK and UP are cleared once handled.
     */
    public static final int TOUCHSCREEN_NONE = 0;
    public static final int TOUCHSCREEN_DOWN = 1;
    public static final int TOUCHSCREEN_UP = 2;
    public static final int TOUCHSCREEN_CLICK = 3;
    private static final String TAG = "SceneManager";
    /**
     * actionLock guards pendingActions. sceneLock guards the scene list and is held while the
     * active scene updates and draws. Both locks are static, so every SceneManager instance shares
     * them.
     */
    private static final Object actionLock = new Object();
    private static final Object sceneLock = new Object();
    /**
     * Scene stack. The last element is on top and becomes active again when the scene above it is
     * dismissed.
     */
    private final FreezableArrayList<Scene> scenes = new FreezableArrayList<Scene>();
    /**
     * Show and dismiss requests from the public methods. They are drained in order on the GL
     * thread by onNewFrame, then cleared.
     */
    private final FreezableArrayList<ActionItem> pendingActions = new FreezableArrayList<ActionItem>();
    /**
     * headMatrix holds the last head view. combinedMatrix is scratch space that is overwritten for
     * the ray and for each eye.
     */
    private final float[] headMatrix = new float[16];
    private final float[] combinedMatrix = new float[16];
    /**
     * Look-at matrix that every view is multiplied by. It starts from eyeZ and upY and can be
     * replaced through setCamera.
     */
    private final float[] cameraMatrix = new float[16];
    /**
     * Milliseconds between focus searches. With 200 ms and 16 ms frames, a search runs about every
     * 13th frame, unless the focused control forces a search on every frame.
     */
    public long findFocusTimeout = 200L;
    private ControllerEventsManager controllerEventsManager;
    private BravebexContext bravebexContext;
    private IRayProvider rayProvider = null;
    private Animator animator = null;
    private Scene activeScene = null;
    /**
     * Countdown to the next focus search. Each frame subtracts its delta, and a search resets it
     * to findFocusTimeout.
     */
    private long focusTimeoutLeft = 0;
    /**
     * Set when the last focused control reports forced focus. The next frame then searches
     * regardless of the countdown.
     */
    private boolean focusForced = false;
    /**
     * Time of the previous resumed frame. Zero means no delta is known yet, so that frame only
     * records the time and skips input and updates.
     */
    private long lastFrameTime = 0L;
    /**
     * Copy of the latest angles. Index 1 is passed to setAxisY to align scenes with the current
     * yaw.
     */
    private float[] euler = new float[]{0f, 0f, 0f};
    private float halfInterpupillaryDistance = 0f;
    private float eyeZ = -1.0f;
    private float upY = -1.0f;
    private SkyboxEngine skyboxEngine = new SkyboxEngine();
    private Cursor cursor = null;
    private RecenterControl recenterControl = null;
    private NotificationContainer notificationContainer = null;
    private GlEngine glEngine = new GlEngine();
    private SceneManager.OnSceneListener sceneListener = null;
    /**
     * Parent given to the cursor. Animation keys get a "skybox_" prefix before they reach the
     * shared Animator, the same prefix the skybox's parent adds.
     */
    private ParentProvider parentProvider = new ParentProvider() {
        @Override
        public BravebexContext getBravebexContext() {
            return bravebexContext;
        }

        @Override
        public Animation startAnimation(Animation animation,
                                        Entity object,
                                        String key,
                                        Interpolator interpolator) {
            return SceneManager.this.startAnimation(animation, object, "skybox_" + key, interpolator);
        }

        @Override
        public void stopAnimation(final String key) {
            SceneManager.this.stopAnimation("skybox_" + key);
        }
    };
    private boolean resumed = false;
    /**
     * True for a frame that arrived while paused, so onDrawEye draws nothing. It is cleared by
     * onFinishFrame and by the next resumed frame.
     */
    private boolean skipDrawing = false;
    private int touchState = TOUCHSCREEN_NONE;
    private boolean fpsLogEnabled = false;
    private int frameCounter = 0;
    private long fpsStartTime = 0;
    /**
     * Running averages in milliseconds. Each new sample is averaged with the stored value, and
     * zero means no sample yet, so the first sample is stored as is.
     */
    private long sceneUpdateAvgTime = 0;
    private long findFocusAvgTime = 0;
    private long frameTimeAvg = 0;
    private long frameStartTime = 0;
    /**
     * Length of one fps log window in milliseconds. Zero or less turns logging off even when
     * fpsLogEnabled is set.
     */
    private long fpsInterval = 1000L;
    private final TouchManager touchManager;

    public SceneManager() {
        touchManager = new TouchManager(this);

        // Default camera: eye at (0, 0, -1), looking at the origin, with the up vector along -Y.
        Matrix.setLookAtM(cameraMatrix, 0, 0.0f, 0.0f, eyeZ, 0.0f, 0.0f, 0.0f, 0.0f, upY, 0.0f);
    }

    /**
     * The stored value is also used by createCursor, so a cursor built later gets the same offset.
     */
    public void setHalfInterpupillaryDistanceDistance(float distance) {
        this.halfInterpupillaryDistance = distance;

        if (cursor != null) {
            cursor.setEyeOffset(distance);
        }
    }

    /**
     * Check if autoclick is enabled
     */
    public boolean isAutoclickEnabled() {
        // Needs an active scene and a set BravebexContext. Autoclick requires the scene flag and
        // the user setting, and is off while a controller is connected.
        boolean result = getActiveScene().isAutoclickEnabled() &&
                bravebexContext.getResourcesManager().getAutoclick();

        if (controllerEventsManager != null) {
            result = result && !controllerEventsManager.isControllerConnected();
        }

        return result;
    }

    /**
     * Called once per frame before the onDrawEye calls. headView must hold 16 floats and euler at
     * least 3.
     */
    public void onNewFrame(final float[] headView, float[] euler) {
        glEngine.onNewFrame();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Blend by source alpha
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        final boolean logFps = fpsLogEnabled && fpsInterval > 0;
        long now = 0L;

        if (logFps) {
            frameStartTime = System.currentTimeMillis();

        }

        // Store the head view matrix and euler angles.
        System.arraycopy(headView, 0, headMatrix, 0, 16);
        System.arraycopy(euler, 0, this.euler, 0, 3);

        // Holding actionLock through the loop keeps other threads from adding actions mid-drain.
        // Anything they queue waits for the next frame.
        synchronized (actionLock) {
            if (!pendingActions.isEmpty()) {
                pendingActions.freeze();

                for (int i = 0; i < pendingActions.size(); i++) {
                    final ActionItem actionItem = pendingActions.get(i);

                    switch (actionItem.action) {
                        case ActionItem.ACTION_DISMISS_SCENE:
                            dismissSceneInner(actionItem.scene, actionItem.tag, actionItem.flags);

                            break;

                        case ActionItem.ACTION_SHOW_SCENE:
                            showSceneInner(actionItem.scene, actionItem.tag, actionItem.flags);

                            break;
                    }
                }

                pendingActions.clear();
                pendingActions.unfreeze();
            }
        }

        // The new angles reach the overlays and the active scene on every frame, paused or not.
        if (recenterControl.isEnabled()) {
            recenterControl.updateOrientation(this.euler);
        }

        if (notificationContainer != null) {
            notificationContainer.fixRotate(this.euler);
        }

        if (activeScene != null) {
            activeScene.fixRotate(this.euler);
        }

        // While paused, nothing is updated and both eyes are skipped. lastFrameTime keeps its old
        // value until onResume resets it.
        if (resumed) {
            skipDrawing = false;

            if (animator != null) {
                animator.onUpdate();
            }

            now = System.currentTimeMillis();

            // The first frame after onResume only records the time. This keeps the long pause
            // interval out of every update.
            if (lastFrameTime != 0) {
                // CLICK sends a press and a release in the same frame. DOWN sends a press on every
                // frame until UP arrives. UP sends a release and clears the state.
                if (touchState != TOUCHSCREEN_NONE) {
                    if (touchState == TOUCHSCREEN_CLICK) {
                        this.cursor.dispatchClickButton(true);
                        this.cursor.dispatchClickButton(false);
                    } else {
                        this.cursor.dispatchClickButton(touchState == TOUCHSCREEN_DOWN);
                    }

                    if (touchState != TOUCHSCREEN_DOWN) {
                        touchState = TOUCHSCREEN_NONE;
                    }
                }

                final long timeDelta = now - lastFrameTime;

                if (activeScene != null) {
                    Control focusedObject;
                    long startFindFocus = 0;

                    if (logFps) {
                        startFindFocus = System.currentTimeMillis();
                    }

                    // Example with a 200 ms timeout and 16 ms frames: the countdown drops 200,
                    // 184, … 8. When 8 <= 16, a search runs and the countdown resets to 200.
                    if (focusForced || focusTimeoutLeft <= timeDelta) {
                        focusTimeoutLeft = findFocusTimeout;

                        // The focus ray uses the head view times the camera, not a per-eye view.
                        Matrix.multiplyMM(combinedMatrix, 0, headMatrix, 0, cameraMatrix, 0);

                        focusedObject = activeScene.getFocusedItem(cursor.updateRay(combinedMatrix));

                        if (logFps) {
                            long endFindFocus = System.currentTimeMillis();

                            if (findFocusAvgTime == 0) {
                                findFocusAvgTime = endFindFocus - startFindFocus;
                            } else {
                                findFocusAvgTime = ((findFocusAvgTime + (endFindFocus - startFindFocus)) / 2);
                            }
                        }

                        // When the ray hits the recenter control, it overrides the scene's focused
                        // item. FOCUS_EVENTS_MODE_ALL resends focus or unfocus on every search.
                        if (recenterControl.isEnabled() && activeScene.isRecenterVisible()) {
                            if (cursor.hasRay() && recenterControl.isLookingAtObject(combinedMatrix, cursor.updateRay(combinedMatrix))) {
                                focusedObject = recenterControl;

                                if (!recenterControl.isFocused() || recenterControl.getFocusEventsMode() == Control.FOCUS_EVENTS_MODE_ALL) {
                                    recenterControl.focus();
                                }
                            } else if (recenterControl.isFocused() || recenterControl.getFocusEventsMode() == Control.FOCUS_EVENTS_MODE_ALL) {
                                recenterControl.unfocus();
                            }
                        }

                        // The cursor gets the winning control, or null, together with the current
                        // autoclick setting.
                        cursor.setFocusedControl(focusedObject, this.isAutoclickEnabled());

                        if (focusedObject != null) {
                            // A control that asks for forced focus makes the next frame search
                            // again, skipping the timeout.
                            focusForced = focusedObject.isForcedFocus();
                        } else {
                            focusForced = false;
                        }
                    } else {
                        focusTimeoutLeft -= timeDelta;
                    }

                    // These updates run on every resumed frame with a known delta, whether or not
                    // a search ran.
                    cursor.onUpdate(timeDelta);
                    recenterControl.onUpdate(timeDelta);
                    notificationContainer.onUpdate(timeDelta);

                    startFindFocus = 0;

                    if (logFps) {
                        startFindFocus = System.currentTimeMillis();
                    }

                    // Runs under sceneLock so it cannot overlap removeAllScenes or stack changes
                    // made while the lock is held.
                    synchronized (sceneLock) {
                        activeScene.onUpdate(timeDelta);
                    }

                    if (logFps) {
                        long endFindFocus = System.currentTimeMillis();

                        if (sceneUpdateAvgTime == 0) {
                            sceneUpdateAvgTime = endFindFocus - startFindFocus;
                        } else {
                            sceneUpdateAvgTime = ((sceneUpdateAvgTime + (endFindFocus - startFindFocus)) / 2);
                        }
                    }
                } else {
                    // With no active scene, the cursor is cleared of any focused control, and
                    // autoclick is off.
                    cursor.setFocusedControl(null, false);
                }
            }

            // Set only while resumed, so the next delta measures from this frame.
            lastFrameTime = now;
        } else {
            skipDrawing = true;
        }

        GLUtils.printGlErrors("onNewFrame");
    }

    /**
     * Draws one eye. view is that eye's view matrix and perspective its projection. A paused frame
     * draws nothing.
     */
    public void onDrawEye(int eye, final float[] view, final float[] perspective) {
        if (skipDrawing) {
            return;
        }

        // Skybox, scene and overlays all use the eye view times the camera. The cursor then
        // overwrites this with the head view.
        Matrix.multiplyMM(combinedMatrix, 0, view, 0, cameraMatrix, 0);

        GLES20.glEnable(GLES20.GL_BLEND);

        // The skybox is always drawn. Everything else needs an active scene.
        synchronized (sceneLock) {
            skyboxEngine.draw(glEngine, combinedMatrix, headMatrix, perspective, eye);

            if (activeScene != null) {
                activeScene.onDraw(glEngine, combinedMatrix, headMatrix, perspective, eye);

                if (recenterControl.isEnabled() && activeScene.isRecenterVisible()) {
                    recenterControl.onDraw(glEngine, combinedMatrix, headMatrix, perspective, eye);
                }

                if (notificationContainer != null) {
                    notificationContainer.onDraw(glEngine, combinedMatrix, headMatrix, perspective, eye);
                }

                // The cursor follows the head view
                if (cursor != null && activeScene.isAnyCursorVisible()) {
                    Matrix.multiplyMM(combinedMatrix, 0, headMatrix, 0, cameraMatrix, 0);

                    cursor.onDraw(glEngine, combinedMatrix, headMatrix, perspective, eye);
                }
            }
        }

        // Leaves GL with no program bound and blending off after each eye.
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLUtils.printGlErrors("onDrawEye");
    }

    /**
     * Frame time runs from the frameStartTime set in onNewFrame. Frames are counted until
     * fpsInterval has passed, then one log line is written.
     */
    public void onFinishFrame() {
        final boolean logFps = fpsLogEnabled && fpsInterval > 0;

        long now = System.currentTimeMillis();

        if (logFps) {
            if (frameTimeAvg == 0) {
                frameTimeAvg = now - frameStartTime;
            } else {
                frameTimeAvg = ((frameTimeAvg + (now - frameStartTime)) / 2);
            }

            // The first logged frame only opens the window and is not counted.
            if (fpsStartTime == 0) {
                fpsStartTime = now;
                frameCounter = 0;
            } else {
                frameCounter++;

                if (now - fpsStartTime >= fpsInterval) {
                    // Example: 59 frames counted over 1000 ms gives 59 * 1000 / 1000 = 59.0 fps.
                    float fps = (float) (frameCounter * 1000) / (float) (now - fpsStartTime);

                    FdLog.d(TAG, String.format(Locale.ENGLISH, "fps: %f, avg. frame time: %d, avg. find focus: %d, avg. scene onUpdate: %d", fps, frameTimeAvg, findFocusAvgTime, sceneUpdateAvgTime));

                    // Only the frame-time average and the counter restart. The find-focus and
                    // scene-update averages carry over.
                    frameTimeAvg = 0;
                    frameCounter = 0;
                    fpsStartTime = now;
                }
            }
        }

        glEngine.onFinishFrame();

        skipDrawing = false;

        GLUtils.printGlErrors("onFinishFrame");
    }

    /**
     * Builds the GL engine and then the overlay controls. Each control is built only while its
     * field is null, and onRendererShutdown nulls them, so a new surface gets fresh controls. The
     * active scene is restarted here after the stop in onRendererShutdown.
     */
    public void onSurfaceCreated(EGLConfig eglConfig) {
        FdLog.d(TAG, "onSurfaceCreated");

        glEngine.create();

        // Disable depth testing
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Set the background clear color
        GLES20.glClearColor(0f, 0f, 0f, 1.0f);
        // Use culling to remove back faces

        GLES20.glFrontFace(GLES20.GL_CCW);
        // Front faces are counter-clockwise, and back faces are culled.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        initSkybox();
        createCursor();
        createRecenterControl();
        createNotificationContainer();

        if (activeScene != null) {
            activeScene.onStart();
        }

        GLUtils.printGlErrors("onSurfaceCreated");
    }

    public void updateRecenterControlZPosition() {
        // Same Z that createRecenterControl sets: two units past the default scene Z.
        this.recenterControl.setZ(VrConstants.DEFAULT_SCENE_Z + 2.0f);
    }

    /**
     * The skybox gets its own parent with the same "skybox_" key prefix and the same context.
     */
    private void initSkybox() {
        skyboxEngine.setBravebexContext(bravebexContext);
        skyboxEngine.setParentProvider(new ParentProvider() {
            @Override
            public BravebexContext getBravebexContext() {
                return bravebexContext;
            }

            @Override
            public Animation startAnimation(Animation animation,
                                            Entity object,
                                            String key,
                                            Interpolator interpolator) {
                return SceneManager.this.startAnimation(animation, object, "skybox_" + key, interpolator);
            }

            @Override
            public void stopAnimation(final String key) {
                SceneManager.this.stopAnimation("skybox_" + key);
            }
        });

        skyboxEngine.ensureControl();
    }

    /**
     * Dismisses the overlays and nulls their fields, so the next onSurfaceCreated builds new ones.
     */
    private void dismissControls() {
        if (cursor != null) {
            cursor.dismiss();
        }

        cursor = null;

        if (recenterControl != null) {
            recenterControl.dismiss();
        }

        recenterControl = null;

        if (notificationContainer != null) {
            notificationContainer.dismiss();
        }

        notificationContainer = null;
    }

    /**
     * The cursor takes the current eye offset, ray provider and controller manager. The later
     * setters for these also push to an existing cursor.
     */
    private void createCursor() {
        if (cursor == null) {
            cursor = new Cursor(bravebexContext, touchManager);
            cursor.setEyeOffset(halfInterpupillaryDistance);
            cursor.setParent(parentProvider);
            cursor.setZ(14.8f);
            cursor.setVisibilityChecking(false);
            cursor.setRayProvider(rayProvider);
            cursor.init();
            cursor.setControllerEvents(controllerEventsManager);
        }
    }

    /**
     * Whether the control is enabled is decided per scene in showSceneInner and dismissSceneInner,
     * not here.
     */
    private void createRecenterControl() {
        if (recenterControl == null) {
            recenterControl = new RecenterControl(bravebexContext);

            ControlsBuilder.setBaseProperties(recenterControl, 0.0f, 0.0f, VrConstants.DEFAULT_SCENE_Z + 2.0f,
                    0.5f, 0.5f, 2.5f, 3.5f);
            recenterControl.setImageSize(2.5f, 2.5f);
            recenterControl.setPreRotateX(-45.0f);
            // The label text is read from resources, so bravebexContext must already be set.
            recenterControl.setText(bravebexContext.getResourcesManager().getString(R.string.common_actionbar_recenter));
            recenterControl.setTextPadding(0.4f);
            recenterControl.setTextSize(2.5f, 0.6f);
            recenterControl.setVisibilityChecking(false);
            recenterControl.init();
        }
    }

    private void createNotificationContainer() {
        if (notificationContainer == null) {
            notificationContainer = new NotificationContainer(bravebexContext);
            ControlsBuilder.setBaseProperties(notificationContainer, 15.0f, 45.0f, 60.0f, 0.5f, 0.5f, 40.0f, 60.0f);
            notificationContainer.setPostRotateY(10.0f);
            notificationContainer.setPostRotateX(5.0f);
            notificationContainer.setVisibilityChecking(false);
            notificationContainer.init();
        }
    }

    public Scene getActiveScene() {
        return activeScene;
    }

    public void onSurfaceChanged(int width, int height) {
        FdLog.d(TAG, "onSurfaceChanged");

        GLUtils.printGlErrors("onSurfaceChanged");
    }

    /**
     * The active scene is stopped but stays on the stack, so onSurfaceCreated can start it again.
     */
    public void onRendererShutdown() {
        FdLog.d(TAG, "onRendererShutdown");

        if (activeScene != null) {
            activeScene.onStop();
        }

        if (cursor != null) {
            cursor.clearState();
        }

        touchManager.reset();

        dismissControls();

        glEngine.destroy();

        GLUtils.printGlErrors("onRendererShutdown");
    }

    /**
     * Stores a click for the next frame. Returns false and stores nothing when paused or when
     * there is no started active scene.
     */
    public boolean onClick() {
        if (resumed && activeScene != null && activeScene.isStarted()) {
            touchState = TOUCHSCREEN_CLICK;

            return true;
        }

        return false;
    }

    /**
     * Hands the dialogue to the active scene. Returns false when there is none.
     */
    public boolean showDialogue(@NonNull Scene dialogue, boolean hideParent) {
        if (activeScene == null) {
            return false;
        }

        activeScene.showDialogue(dialogue, hideParent);

        return true;
    }

    public void show(@NonNull Scene scene, @Nullable String sceneTag, @Nullable String parentTag) {
        show(scene, sceneTag, parentTag, FLAG_NONE);
    }

    /**
     * The tag is set at once, but the scene joins the stack only when the next frame drains the
     * queue. parentTag chooses which scenes are removed first.
     */
    public void show(@NonNull Scene scene, @Nullable String sceneTag, @Nullable String parentTag, int flags) {
        synchronized (actionLock) {
            FdLog.d(TAG, "show: " + scene);
            scene.setTag(sceneTag);
            pendingActions.add(new ActionItem(ActionItem.ACTION_SHOW_SCENE, scene, parentTag, flags));
        }
    }

    public void show(@NonNull Scene scene, @Nullable String sceneTag) {
        show(scene, sceneTag, null, FLAG_NONE);
    }

    public void show(@NonNull Scene scene) {
        show(scene, null, null, FLAG_NONE);
    }

    /**
     * A request with neither scene nor tag dismisses whichever scene is active when the frame
     * applies it.
     */
    public void dismissScene() {
        synchronized (actionLock) {
            pendingActions.add(new ActionItem(ActionItem.ACTION_DISMISS_SCENE));
        }
    }

    public void dismissScene(Scene scene) {
        synchronized (actionLock) {
            pendingActions.add(new ActionItem(ActionItem.ACTION_DISMISS_SCENE, scene, null, FLAG_NONE));
        }
    }

    public void dismissScene(@NonNull String tag) {
        dismissScene(tag, FLAG_NONE);
    }

    /**
     * flags choose the removal range, as described in dismissSceneInner.
     */
    public void dismissScene(@NonNull String tag, int flags) {
        synchronized (actionLock) {
            pendingActions.add(new ActionItem(ActionItem.ACTION_DISMISS_SCENE, null, tag, flags));
        }
    }

    /**
     * With a tag, the top-most match is found first. Example with stack [A("home"), B, C] and
     * parent "home": FLAG_NONE removes C and B and then pushes, giving [A, D]; FLAG_REPLACE gives
     * [D]. A missing tag removes nothing, except with FLAG_REPLACE_OR_CLEAR, which clears the
     * stack.
     */
    private void showSceneInner(@Nullable Scene scene, @Nullable String tag, int flags) {
        FdLog.d(TAG, "showInner: " + scene);

        if (scene == null) {
            return;
        }

        if (!TextUtils.isEmpty(tag)) {
            synchronized (sceneLock) {
                int replaceIndex = findSceneIndexByTag(tag);

                if (flags == FLAG_NONE && replaceIndex >= 0) {
                    replaceIndex++;
                } else if (flags == FLAG_REPLACE_OR_CLEAR && replaceIndex < 0) {
                    replaceIndex = 0;
                }

                // When the range is empty, for example the tagged scene already on top with
                // FLAG_NONE, nothing is removed and the current scene is only stopped below.
                if (replaceIndex >= 0 && replaceIndex < scenes.size()) {
                    for (int i = scenes.size() - 1; i >= replaceIndex; i--) {
                        final Scene sceneToRemove = scenes.get(i);

                        scenes.remove(sceneToRemove);

                        if (sceneToRemove.isStarted()) {
                            sceneToRemove.onStop();
                        }

                        sceneToRemove.onDestroy();
                    }

                    // Removed scenes were already stopped, so clearing activeScene keeps the step
                    // below from stopping them a second time.
                    activeScene = null;
                }
            }
        }

        // The previous scene is stopped but stays on the stack under the new one.
        if (activeScene != null) {
            activeScene.onStop();
        }

        if (cursor != null) {
            cursor.clearState();
        }

        if (recenterControl != null) {
            // On only when the resources enable the button and the new scene shows recenter.
            recenterControl.setEnabled(
                    bravebexContext.getResourcesManager().hasRecenterButton() &&
                            scene.isRecenterVisible()
            );
        }

        touchManager.reset();

        activeScene = scene;
        activeScene.onCreate();
        // Aligns the new scene with the current yaw before it starts.
        activeScene.setAxisY(euler[1]);

        synchronized (sceneLock) {
            scenes.add(scene);
        }

        activeScene.onStart();

        if (sceneListener != null) {
            sceneListener.onSceneShown(activeScene);
        }
    }

    /**
     * A scene, or the active one when scene and tag are both null, is stopped, destroyed and
     * removed. The listener is told first. If that scene was active, the new top scene is started.
     * A tag uses the same ranges as showSceneInner: [A("home"), B, C] with FLAG_NONE leaves [A],
     * with A started.
     */
    private void dismissSceneInner(@Nullable Scene scene, @Nullable String tag, int flags) {
        FdLog.d(TAG, "dismissSceneInner: " + scene);

        if (scene == null && tag == null) {
            scene = activeScene;
        }

        if (scene != null) {
            if (sceneListener != null) {
                sceneListener.onSceneDismissed(scene);
            }

            synchronized (sceneLock) {
                if (scene.isStarted()) {
                    scene.onStop();
                }

                scene.onDestroy();
                scenes.remove(scene);

                // Removing a scene that is not active leaves the active scene unchanged.
                if (activeScene == scene) {
                    if (cursor != null) {
                        cursor.clearState();
                    }

                    if (recenterControl != null) {
                        // Follows the scene that will be on top, and stays off once the stack is
                        // empty.
                        recenterControl.setEnabled(
                                bravebexContext.getResourcesManager().hasRecenterButton() &&
                                        !scenes.isEmpty() &&
                                        scenes.get(scenes.size() - 1).isRecenterVisible()
                        );
                    }

                    touchManager.reset();

                    final int size = scenes.size();

                    if (size > 0) {
                        activeScene = scenes.get(size - 1);
                        activeScene.setAxisY(euler[1]);
                        activeScene.onStart();
                    } else {
                        activeScene = null;
                    }
                }
            }
        } else if (!TextUtils.isEmpty(tag)) {
            synchronized (sceneLock) {
                int removeIndex = findSceneIndexByTag(tag);

                if (flags == FLAG_NONE && removeIndex >= 0) {
                    removeIndex++;
                } else if (flags == FLAG_REPLACE_OR_CLEAR && removeIndex < 0) {
                    removeIndex = 0;
                }

                if (removeIndex >= 0 && removeIndex < scenes.size()) {
                    for (int i = scenes.size() - 1; i >= removeIndex; i--) {
                        final Scene sceneToRemove = scenes.get(i);

                        scenes.remove(sceneToRemove);

                        if (sceneToRemove.isStarted()) {
                            sceneToRemove.onStop();
                        }

                        sceneToRemove.onDestroy();
                    }

                    if (cursor != null) {
                        cursor.clearState();
                    }

                    touchManager.reset();

                    final int size = scenes.size();

                    if (size > 0) {
                        activeScene = scenes.get(size - 1);
                        activeScene.setAxisY(euler[1]);
                        activeScene.onStart();
                    } else {
                        activeScene = null;
                    }

                    if (recenterControl != null) {
                        recenterControl.setEnabled(
                                bravebexContext.getResourcesManager().hasRecenterButton() &&
                                        !scenes.isEmpty() &&
                                        scenes.get(scenes.size() - 1).isRecenterVisible()
                        );
                    }
                }
            }
        }
    }

    /**
     * Searches from the top, so duplicate tags resolve to the most recent scene. Returns -1 when
     * no scene has the tag.
     */
    private int findSceneIndexByTag(@NonNull String tag) {
        for (int i = scenes.size() - 1; i >= 0; i--) {
            if (tag.equals(scenes.get(i).getTag())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Runs at once instead of being queued. Every scene is stopped if started and destroyed, from
     * the top down, without notifying the listener.
     */
    public void removeAllScenes() {
        FdLog.d(TAG, "removeAllScenes: " + this);

        synchronized (sceneLock) {
            Scene scene;

            for (int i = scenes.size() - 1; i >= 0; i--) {
                scene = scenes.get(i);

                if (scene.isStarted()) {
                    scene.onStop();
                }

                scene.onDestroy();
            }

            scenes.clear();
        }

        activeScene = null;
    }

    @SuppressWarnings("unused")
    public Animation startAnimation(Animation animation,
                                    Entity object,
                                    String key,
                                    Interpolator interpolator) {
        // Created on first use and shared by scene animations and by the "skybox_"-prefixed
        // overlay animations.
        if (animator == null) {
            animator = new Animator();
        }

        return animator.startAnimation(animation, object, key, interpolator);
    }

    public void stopAnimation(final String key) {
        if (animator != null) {
            animator.stopAnimation(key);
        }
    }

    @SuppressWarnings("unused")
    public void clearAnimations() {
        // Drops the animator together with its running animations. The next startAnimation creates
        // a new one.
        animator = null;
    }

    /**
     * Returns the internal array, which onNewFrame overwrites on every frame.
     */
    public float[] getEuler() {
        return euler;
    }

    public void setSkybox(@Nullable SkyboxItem item) {
        skyboxEngine.showSkybox(item);
    }

    @Nullable
    public SkyboxItem getSkybox() {
        return skyboxEngine.getCurrentItem();
    }

    public void refreshCurrentSkybox() {
        skyboxEngine.refreshCurrentSkybox();
    }

    public boolean hasSkybox() {
        return skyboxEngine.getCurrentItem() != null;
    }

    public float getSkyboxTargetAlpha() {
        return skyboxEngine.getTargetAlpha();
    }

    public void setSkyboxTargetAlpha(float targetAlpha) {
        skyboxEngine.setTargetAlpha(targetAlpha);
    }

    public void setBravebexContext(@NonNull BravebexContext bravebexContext) {
        this.bravebexContext = bravebexContext;
    }

    public void restartAutoclickProgress() {
        if (cursor != null) {
            cursor.restartAutoclickProgress();
        }
    }

    public void onPause() {
        // Later frames skip updates and leave drawing out.
        resumed = false;
    }

    public void onResume() {
        resumed = true;
        // Zero makes the first frame after resume record the time without computing a delta.
        lastFrameTime = 0L;
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * Re-aligns the active scene and its open dialogue to the current yaw, then notifies the
     * scene's recenter listener.
     */
    public void onRecentered() {
        if (activeScene != null) {
            activeScene.setAxisY(euler[1]);

            Scene.DialogueScene currentDialogue = activeScene.getCurrentDialogue();

            if (currentDialogue != null) {
                currentDialogue.getScene().setAxisY(euler[1]);
            }

            Scene.RecenterListener recenterListener = activeScene.getRecenterListener();

            if (recenterListener != null) {
                recenterListener.onRecenter();
            }
        }

        cursor.markOrientationReset();
    }

    public void addNotification(String messageText) {
        if (notificationContainer != null) {
            notificationContainer.addNotificationToQueue(messageText);
        }
    }

    /**
     * Confirming posts a PermissionsRequestEvent on the default EventBus, and cancelling does
     * nothing. A null owner shows the dialogue on the active scene, and nothing is shown if there
     * is none.
     */
    public void showPermissionDialog(Scene dialogOwner) {
        ResourcesManager resourcesManager = bravebexContext.getResourcesManager();
        AlertDialogueScene permissionDialog = new AlertDialogueScene(bravebexContext);

        permissionDialog.setMessage(resourcesManager.getString(R.string.common_permission_dialog_text));
        permissionDialog.setConfirmation(true);
        permissionDialog.setConfirmButtonText(resourcesManager.getString(R.string.common_actionbar_allow));
        permissionDialog.setCloseButtonText(resourcesManager.getString(R.string.common_actionbar_cancel));
        permissionDialog.setResultListener(new AlertDialogueScene.OnAlertResultListener() {
            @Override
            public void confirm() {
                EventBus.getDefault().post(new PermissionsRequestEvent());
            }

            @Override
            public void cancel() {
                // nothing to do
            }
        });

        if (dialogOwner == null) {
            showDialogue(permissionDialog, false);
        } else {
            dialogOwner.showDialogue(permissionDialog, false);
        }
    }

    public void showPermissionDialog() {
        showPermissionDialog(null);
    }

    public void setCamera(float[] mat) {
        // Copies 16 floats. The ray and the draws use the new camera from the next frame on.
        System.arraycopy(mat, 0, cameraMatrix, 0, 16);
    }

    public void setControllerEventsManager(ControllerEventsManager eventsManager) {
        this.controllerEventsManager = eventsManager;

        if (this.cursor != null) {
            this.cursor.setControllerEvents(this.controllerEventsManager);
        }
    }

    public void onTouchedScreen(boolean started) {
        if (resumed && activeScene != null && activeScene.isStarted()) {
            // true holds DOWN, which repeats a press on every frame. false sets UP, which sends
            // one release.
            touchState = started ? TOUCHSCREEN_DOWN : TOUCHSCREEN_UP;
        }
    }

    public SkyboxControl getSkyboxControl() {
        return skyboxEngine.getSkyboxControl();
    }

    public void setFpsToLog(boolean enable) {
        // Restarts the window so the next logged frame opens a new count.
        fpsLogEnabled = enable;
        frameCounter = 0;
        fpsStartTime = 0;
        frameTimeAvg = 0;
    }

    public void setSceneListener(OnSceneListener sceneListener) {
        this.sceneListener = sceneListener;
    }

    public long getFindFocusTimeout() {
        return findFocusTimeout;
    }

    public void setFindFocusTimeout(long findFocusTimeout) {
        // An existing countdown keeps running; the new value applies after the next search.
        this.findFocusTimeout = findFocusTimeout;
    }

    /**
     * Get fps log interval.
     */
    public long getFpsInterval() {
        return fpsInterval;
    }

    /**
     * Set fps log interval in milliseconds.
     */
    public void setFpsInterval(long interval) {
        fpsInterval = interval;
    }

    /**
     * Set rayProvider to get ray per frame.
     */
    public void setRayProvider(IRayProvider rayProvider) {
        this.rayProvider = rayProvider;

        if (cursor != null) {
            cursor.setRayProvider(rayProvider);
        }
    }

    public interface OnSceneListener {
        void onSceneShown(@NonNull Scene scene);

        void onSceneDismissed(@NonNull Scene scene);
    }

    /**
     * Queued request. tag is the parent tag for a show and the target tag for a dismiss.
     */
    private static class ActionItem {
        static final int ACTION_SHOW_SCENE = 0;
        static final int ACTION_DISMISS_SCENE = 1;

        final int action;
        final int flags;
        final Scene scene;
        final String tag;

        ActionItem(int action, @Nullable Scene scene, @Nullable String key, int flags) {
            this.action = action;
            this.scene = scene;
            tag = key;
            this.flags = flags;
        }

        /**
         * Request with no scene and no tag, which dismisses the active scene.
         */
        ActionItem(int action) {
            this.action = action;
            scene = null;
            tag = null;
            flags = FLAG_NONE;
        }
    }
}
