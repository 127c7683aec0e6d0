package com.bravebex.basevr.framework.animation;

import com.bravebex.basevr.controls.Entity;

/**
 * One animation run by the Animator: after getStartDelay ms, onStart, then onAnimate with the
 * interpolated completeness (0 to 1) every frame for getDuration ms, repeated getLoops times
 * (0 or less repeats until stopped), then onStop; onCancelled when stopped early.
 */
public interface Animation {
    default long getStartDelay() {
        return 0;
    }

    long getDuration();

    void onStart(Entity entity);

    void onAnimate(Entity entity, float completeness);

    void onStop(Entity entity);

    void onCancelled(Entity entity);

    default int getLoops() {
        return 1;
    }
}
