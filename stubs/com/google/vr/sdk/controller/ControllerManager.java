// Stand-in for com.google.vr.sdk.controller.ControllerManager (Google VR SDK). The controller
// service is a device that is not rebuilt: start() reports the API as unavailable and the
// controller as disconnected, on the main thread.
package com.google.vr.sdk.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ControllerManager {
    public interface EventListener {
        void onApiStatusChanged(int status);

        void onRecentered();
    }

    public static class ApiStatus {
        public static final int UNAVAILABLE = 3;
    }

    private final EventListener listener;
    private final Controller controller = new Controller();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public ControllerManager(Context context, EventListener listener) {
        this.listener = listener;
    }

    public Controller getController() {
        return controller;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(() -> {
            if (!started) {
                return;
            }
            listener.onApiStatusChanged(ApiStatus.UNAVAILABLE);
            Controller.EventListener controllerListener = controller.getEventListener();
            if (controllerListener != null) {
                controllerListener.onConnectionStateChanged(controller.connectionState);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
