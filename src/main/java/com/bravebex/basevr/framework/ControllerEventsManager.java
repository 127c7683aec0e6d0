/*
 * Relays controller callbacks to the app. Connection state is published as a sticky
 * ControllerEvent on the default EventBus. Recentering is forwarded to the scene manager and then
 * the head tracker, and each update polls the controller. The constructor posts a disconnected
 * event first, so subscribers see a state before any callback arrives.
 */
package com.bravebex.basevr.framework;

import com.bravebex.basevr.events.ControllerEvent;
import com.bravebex.basevr.utils.FdLog;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;

import de.greenrobot.event.EventBus;

/**
 * ControllerEventsManager handles events from controller.
 */
class ControllerEventsManager extends Controller.EventListener implements ControllerManager.EventListener {
    private static final String TAG = "ControllerEventsManager";

    private final SceneManager sceneManager;
    private final GvrView gvrView;
    private EventBus eventBus = EventBus.getDefault();
    private boolean controllerConnected = false;
    private Controller controller = null;

    ControllerEventsManager(final SceneManager sceneManager, final GvrView gvrView) {
        this.sceneManager = sceneManager;
        this.gvrView = gvrView;
        final ControllerEvent stickyEvent = new ControllerEvent(false);
        eventBus.postSticky(stickyEvent);
    }

    @Override
    public void onConnectionStateChanged(int state) {
        if(sceneManager != null) {
            final boolean connected = state == Controller.ConnectionStates.CONNECTED;
            // An event is posted only when the state changes. Every state other than CONNECTED
            // counts as disconnected.
            if(controllerConnected != connected) {
                controllerConnected = connected;
                final ControllerEvent stickyEvent = new ControllerEvent(controllerConnected);
                eventBus.postSticky(stickyEvent);
                FdLog.d(TAG, "onConnectionStateChanged: " + Controller.ConnectionStates.toString(state));
            }
        }
    }

    @Override
    public void onApiStatusChanged(int state) {
    }

    public boolean isControllerConnected() {
        return controllerConnected;
    }

    @Override
    public void onRecentered() {
        if(sceneManager != null) {
            FdLog.d(TAG, "onRecentered");
            // The scene manager is told first, then the head tracker is recentered.
            sceneManager.onRecentered();
            gvrView.recenterHeadTracker();
        }
    }

    @Override
    public void onUpdate() {
        // The controller stays null until setController is called, and updates are skipped until
        // then.
        if(controller != null) {
            controller.update();
        }
    }

    public Controller getController() {
        return controller;
    }

    void setController(Controller controller) {
        this.controller = controller;
    }
}
