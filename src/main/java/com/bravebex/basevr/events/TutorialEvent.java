package com.bravebex.basevr.events;

import android.os.Bundle;

/**
 * Tutorial progress for the action tracker: type 0 start, 1 action, 2 complete.
 */
public class TutorialEvent {
    public final int type;
    public final Bundle data;

    public TutorialEvent(int type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
