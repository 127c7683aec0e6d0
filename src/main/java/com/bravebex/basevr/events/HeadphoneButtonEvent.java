package com.bravebex.basevr.events;

/**
 * A headset button broadcast: the intent action and the key event action (KeyEvent.ACTION_*).
 */
public class HeadphoneButtonEvent {
    private final String action;
    private final int event;

    public HeadphoneButtonEvent(String action, int event) {
        this.action = action;
        this.event = event;
    }

    public String getAction() {
        return action;
    }

    public int getEvent() {
        return event;
    }
}
