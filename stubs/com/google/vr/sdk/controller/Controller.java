// Stand-in for com.google.vr.sdk.controller.Controller (Google VR SDK): the state of a handheld VR
// controller. The controller is a device that is not rebuilt: it stays disconnected, with no
// button pressed and the identity orientation.
package com.google.vr.sdk.controller;

import android.graphics.PointF;

public class Controller {
    public static class ConnectionStates {
        public static final int DISCONNECTED = 0;
        public static final int SCANNING = 1;
        public static final int CONNECTING = 2;
        public static final int CONNECTED = 3;

        public static String toString(int state) {
            switch (state) {
                case DISCONNECTED: return "DISCONNECTED";
                case SCANNING: return "SCANNING";
                case CONNECTING: return "CONNECTING";
                case CONNECTED: return "CONNECTED";
                default: return "[Unknown ConnectionState " + state + "]";
            }
        }
    }

    /** Receives connection changes and a call whenever new controller data is available. */
    public static class EventListener {
        public void onConnectionStateChanged(int state) {
        }

        public void onUpdate() {
        }
    }

    public int connectionState = ConnectionStates.DISCONNECTED;
    public final Orientation orientation = new Orientation();
    public final PointF touch = new PointF();
    public boolean isTouching;
    public boolean clickButtonState;
    public boolean appButtonState;
    public boolean homeButtonState;
    public boolean volumeUpButtonState;
    public boolean volumeDownButtonState;

    private EventListener eventListener;

    Controller() {
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    EventListener getEventListener() {
        return eventListener;
    }

    /** Copies the latest controller data into the public fields; with no controller nothing changes. */
    public void update() {
    }
}
