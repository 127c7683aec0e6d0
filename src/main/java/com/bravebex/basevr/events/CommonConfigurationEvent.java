/*
 * Event that carries an integer viewer type, which defaults to 0 when built without an argument.
 */
package com.bravebex.basevr.events;

public class CommonConfigurationEvent {
    private int viewerType;

    public CommonConfigurationEvent() {
        this(0);
    }

    public CommonConfigurationEvent(int viewerType) {
        this.viewerType = viewerType;
    }

    public int getViewerType() {
        return viewerType;
    }
}
