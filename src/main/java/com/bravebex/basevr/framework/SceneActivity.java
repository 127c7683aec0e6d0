/*
 * Hosts a Google VR stereo view and routes rendering, touch, Cardboard trigger, magnet,
 * headphone-button and controller input into a SceneManager. onCreate builds the sound, scene and
 * resource managers and the BravebexContext, then sets up a GvrView whose renderer forwards every
 * callback to the scene manager, the controller wiring, the media-button receiver and a
 * stereo/mono toggle button. The lifecycle methods pair up: onStart/onStop register with the
 * EventBus and start or stop the controller, onResume/onPause resume or pause sounds and scenes
 * and post a sticky ActivityStatusEvent, and onDestroy releases and nulls the managers. The magnet
 * sensor is started only while no controller is reported, the magnet preference is on and the
 * scene is resumed; onResume, setMagnetEnabled and the ControllerEvent handler all apply this
 * rule.
 */
package com.bravebex.basevr.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidnetworking.AndroidNetworking;
import com.bravebex.basevr.R;
import com.bravebex.basevr.events.ActivityStatusEvent;
import com.bravebex.basevr.events.ControllerEvent;
import com.bravebex.basevr.events.FinishSceneActivityEvent;
import com.bravebex.basevr.events.HeadphoneButtonEvent;
import com.bravebex.basevr.events.MagnetEnableEvent;
import com.bravebex.basevr.events.MagnetEvent;
import com.bravebex.basevr.events.SoundEvent;
import com.bravebex.basevr.receivers.OnHeadphoneReceiver;
import com.bravebex.basevr.utils.FdLog;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;

import de.greenrobot.event.EventBus;

import javax.microedition.khronos.egl.EGLConfig;

public class SceneActivity extends GvrActivity {
    private static final String TAG = "SceneActivity";

    /**
     * Shared default bus; this activity is subscribed only between onStart and onStop, so the
     * onEvent handlers below fire only while it is started.
     */
    protected EventBus eventBus = EventBus.getDefault();


    private BravebexContext bravebexContext;
    private SoundManager soundManager;
    private SceneManager sceneManager;
    private ResourcesManager resourcesManager;

    private RelativeLayout layout;
    private ControllerManager controllerManager;
    private Controller controller;
    private ControllerEventsManager controllerEventsManager;
    private ComponentName headphoneComponent;
    /**
     * Mirrors the last ControllerEvent; while true the magnet sensor is kept stopped. It starts
     * false, so magnet clicks can work until a controller reports in.
     */
    private boolean controllerAvailable;
    protected String vuforiaLicenseKey;

    /**
     * Everything starts null and is built in onCreate, so the getters return null before onCreate
     * and again after onDestroy.
     */
    public SceneActivity() {
        super();
        bravebexContext = null;
        vuforiaLicenseKey = null;
        soundManager = null;
        sceneManager = null;
        resourcesManager = null;
        layout = null;
        controllerManager = null;
        controller = null;
        controllerEventsManager = null;
        headphoneComponent = null;
        controllerAvailable = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidNetworking.initialize(getApplicationContext());


        soundManager = new SoundManager();
        sceneManager = new SceneManager();
        resourcesManager = new ResourcesManager(getApplicationContext());

        // The context needs the scene manager, and the scene manager then receives the context, so
        // the two are linked in two steps.
        bravebexContext = new BravebexContext(sceneManager, resourcesManager, eventBus);
        sceneManager.setBravebexContext(bravebexContext);

        layout = new RelativeLayout(this);
        layout.setKeepScreenOn(true);
        final GvrView view = new GvrView(this);
        view.setRenderer(new GvrView.StereoRenderer() {
            // A 4x4 head matrix (16 floats) and yaw/pitch/roll angles, reused every frame and
            // filled from offset 0 rather than allocated per frame.
            private final float[] headView = new float[16];
            private float[] eulerAngles = new float[3];

            @Override
            public void onNewFrame(HeadTransform headTransform) {
                headTransform.getHeadView(headView, 0);
                headTransform.getEulerAngles(eulerAngles, 0);
                // These renderer callbacks check for null because onDestroy sets sceneManager to
                // null and frames may still arrive afterwards.
                if (sceneManager != null) {
                    sceneManager.onNewFrame(headView, eulerAngles);
                }
            }

            @Override
            public void onDrawEye(Eye eye) {
                if (sceneManager != null) {
                    // Each eye gets a projection with near plane 0.1 and far plane 300; geometry
                    // outside that depth range is clipped.
                    sceneManager.onDrawEye(eye.getType(), eye.getEyeView(), eye.getPerspective(0.1f, 300f));
                }
            }

            @Override
            public void onFinishFrame(Viewport viewport) {
                if (sceneManager != null) {
                    sceneManager.onFinishFrame();
                }
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                if (sceneManager != null) {
                    sceneManager.onSurfaceChanged(width, height);
                }
            }

            @Override
            public void onSurfaceCreated(EGLConfig eglConfig) {
                if (sceneManager != null) {
                    sceneManager.onSurfaceCreated(eglConfig);
                }
            }

            @Override
            public void onRendererShutdown() {
                if (sceneManager != null) {
                    sceneManager.onRendererShutdown();
                }
            }
        });
        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (view.setAsyncReprojectionEnabled(true)) {
            // Sustained performance mode is only enabled when async reprojection is available.
            AndroidCompat.setSustainedPerformanceMode(this, true);
        }

        setGvrView(view, false);

        view.setOnCloseButtonListener(() -> onCloseButtonClicked());
        view.setOnTouchListener((touchedView, motionEvent) -> onTouch(touchedView, motionEvent));
        // The scene manager receives half the interpupillary distance, e.g. 0.064 becomes 0.032,
        // which is the offset of each eye from the head centre.
        sceneManager.setHalfInterpupillaryDistanceDistance(view.getInterpupillaryDistance() / 2f);

        // The wiring is circular: the events manager needs the scene manager and view, the
        // ControllerManager and Controller both report to it, and only then is the controller
        // handed back to it.
        controllerEventsManager = new ControllerEventsManager(sceneManager, view);
        controllerManager = new ControllerManager(this, controllerEventsManager);
        controller = controllerManager.getController();
        controller.setEventListener(controllerEventsManager);
        controllerEventsManager.setController(controller);
        sceneManager.setControllerEventsManager(controllerEventsManager);

        // The same component is unregistered in onDestroy; headphone button presses reach
        // OnHeadphoneReceiver through it.
        headphoneComponent = new ComponentName(this, OnHeadphoneReceiver.class);

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (audio != null) {
            audio.registerMediaButtonEventReceiver(headphoneComponent);
        }
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setImageResource(R.drawable.icon_stereo_mono_switch);
        imageView.setOnClickListener(clickedView -> {
            toggleStereoMode(view, clickedView);
        });
        // getDimension returns pixels as a float; rounding gives whole pixel sizes for the
        // button's square bounds and margins.
        final int dimSize = Math.round(getResources().getDimension(R.dimen.scene_activity_button_size));
        final int margins = Math.round(getResources().getDimension(R.dimen.scene_activity_button_margins));

        // The first child of the content frame is cast to RelativeLayout, so the stereo toggle
        // requires that root type; it is pinned bottom-left with left and bottom margins.
        final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        final RelativeLayout rl = (RelativeLayout) content.getChildAt(0);
        final RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(dimSize, dimSize);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.setMargins(margins, 0, 0, margins);
        rl.addView(imageView, rllp);
    }

    protected void onInitVuforiaSuccess() {

    }

    protected void onInitVuforiaFailed(Exception ex) {

    }



    private void onCloseButtonClicked() {
        actionCloseApp();
    }

    /**
     * ACTION_UP counts as a click, while ACTION_CANCEL does not, so an aborted gesture never
     * clicks. Returning true consumes every touch event so the view keeps receiving the whole
     * gesture.
     */
    private boolean onTouch(View view, MotionEvent motionEvent) {
        if (sceneManager != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    sceneManager.onClick();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
        }
        return true;
    }

    /**
     * Flips the GvrView between side-by-side stereo and single-view mono.
     */
    private static void toggleStereoMode(GvrView view, View button) {
        view.setStereoModeEnabled(!view.getStereoModeEnabled());
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public SceneManager getSceneManager() {
        return sceneManager;
    }

    public ResourcesManager getResourcesManager() {
        return resourcesManager;
    }

    public BravebexContext getBravebexContext() {
        return bravebexContext;
    }

    @Override
    protected void onResume() {
        super.onResume();

        soundManager.resumeSounds();
        // Sticky, so subscribers that register later still get the latest running state.
        eventBus.postSticky(new ActivityStatusEvent(true));

        // Each lookup may return null, so each step is guarded. The settings button holder is
        // moved to the bottom edge, its button to the bottom-right, and the alignment marker is
        // hidden.
        View buttonsHolder = findViewById(R.id.ui_settings_button_holder);
        if (buttonsHolder != null) {
            RelativeLayout.LayoutParams holderParams = (RelativeLayout.LayoutParams) buttonsHolder.getLayoutParams();
            holderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            holderParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

            View settingsButton = buttonsHolder.findViewById(R.id.ui_settings_button);
            if (settingsButton != null) {
                FrameLayout.LayoutParams settingsButtonParams = (FrameLayout.LayoutParams) settingsButton.getLayoutParams();
                settingsButtonParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            }

        }
        View alignmentMarker = findViewById(R.id.ui_alignment_marker);
        if (alignmentMarker != null) {
            alignmentMarker.setVisibility(View.GONE);
        }

        sceneManager.onResume();

        // Magnet clicks are used only when no controller is present and the preference is on.
        if (!controllerAvailable && isMagnetEnabled()) {
            MagnetSensorFactory.start(this);
        }
    }

    @Override
    protected void onPause() {
        // Stopped unconditionally, whether or not it was started in onResume.
        MagnetSensorFactory.stop();
        eventBus.postSticky(new ActivityStatusEvent(false));
        sceneManager.onPause();
        soundManager.pauseAllSounds();
        // An exception from the superclass pause is printed and swallowed, so the steps above
        // still count as the completed pause.
        try {

            super.onPause();

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // After this, the getters return null and the renderer callbacks skip work through their
        // null checks.
        resourcesManager.dismiss();
        resourcesManager = null;
        soundManager.dismiss();
        soundManager = null;
        sceneManager.removeAllScenes();
        sceneManager = null;
        bravebexContext = null;
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.unregisterMediaButtonEventReceiver(headphoneComponent);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The check avoids registering twice, which EventBus rejects with an exception.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FdLog.e(TAG, ex.toString());
        }
        FdLog.d(TAG, "onStart");
        // Controller start/stop is paired with onStart/onStop.
        controllerManager.start();
    }

    @Override
    protected void onStop() {
        FdLog.d(TAG, "onStop");
        controllerManager.stop();
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FdLog.e(TAG, ex.toString());
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        actionCloseApp();
    }

    /**
     * Sends the user to the home screen and then finishes. Each step has its own try block, so a
     * failure launching home still lets finish run.
     */
    protected void actionCloseApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        try {
            finish();
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    @Override
    public void onCardboardTrigger() {
        super.onCardboardTrigger();
        // The headphone-button handler also calls this, so both inputs produce the same scene
        // click.
        sceneManager.onClick();
    }

    public boolean isMagnetEnabled() {
        // Stored under a fixed preference key, defaulting to false when unset.
        return resourcesManager.getProperty("PREFERENCE_MAGNET_CLICK", false);
    }

    /**
     * Acts only on an actual change. Enabling starts the sensor only with no controller and a
     * resumed scene, while disabling always stops it. Example: with a controller connected,
     * enabling stores true but leaves the sensor off until a ControllerEvent reports it gone.
     */
    public void setMagnetEnabled(boolean enabled) {
        if (isMagnetEnabled() != enabled) {
            resourcesManager.setProperty("PREFERENCE_MAGNET_CLICK", enabled);
            if (!controllerAvailable && enabled && sceneManager.isResumed()) {
                MagnetSensorFactory.start(this);
            } else if (!enabled) {
                MagnetSensorFactory.stop();
            }
        }
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    /**
     * A magnet pull is treated as the same click as a screen tap.
     */
    public void onEvent(MagnetEvent event) {
        sceneManager.onClick();
    }

    public void onEvent(SoundEvent event) {
        soundManager.playSound(event.getSoundId());
    }

    public void onEvent(MagnetEnableEvent event) {
        setMagnetEnabled(event.isEnabled());
    }

    /**
     * Acts only on a change. Losing the controller restarts the magnet sensor if the preference is
     * on and the scene is resumed, and gaining one stops it.
     */
    public void onEvent(ControllerEvent event) {
        boolean available = event.isAvailable();
        if (controllerAvailable != available) {
            controllerAvailable = available;
            if (!available && isMagnetEnabled() && sceneManager.isResumed()) {
                MagnetSensorFactory.start(this);
            } else if (available) {
                MagnetSensorFactory.stop();
            }
        }
    }

    /**
     * Only the ACTION_DOWN half of a media-button press triggers, so one press and release gives
     * one trigger.
     */
    public void onEvent(HeadphoneButtonEvent event) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(event.getAction()) && event.getEvent() == KeyEvent.ACTION_DOWN) {
            onCardboardTrigger();
        }
    }

    /**
     * Lets any code posting this event close the activity without holding a reference to it.
     */
    public void onEvent(FinishSceneActivityEvent event) {
        finish();
    }
}
