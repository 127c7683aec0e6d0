/*
 * Keeps named animations in a map and advances them from onUpdate, which is meant to be called
 * once a frame. Each AnimationItem holds its own timing state (creation time, start flag, loop
 * count and loop start) and makes the Animation callbacks. An item leaves the map in one of two
 * ways: when it is replaced or stopped by name, after onCancelled, or when onUpdate sees it
 * finish, after onStop.
 */
package com.bravebex.basevr.framework.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.bravebex.basevr.controls.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs named animations, advanced by onUpdate once a frame. Starting an animation under a name in
 * use cancels the running one.
 */
public class Animator {
    private final HashMap<String, AnimationItem> animations = new HashMap<>();

    /**
     * A null interpolator animates linearly. Returns the animation.
     */
    public Animation startAnimation(Animation animation, Entity entity, String name, Interpolator interpolator) {
        // The old item leaves the map before it is cancelled, so the name is already free when its
        // onCancelled runs; the new item's start delay counts from this call.
        final AnimationItem previous = animations.remove(name);
        if (previous != null) {
            previous.cancel();
        }
        animations.put(name, new AnimationItem(animation, entity, interpolator, SystemClock.uptimeMillis()));
        return animation;
    }

    public void stopAnimation(String name) {
        final AnimationItem item = animations.remove(name);
        if (item != null) {
            item.cancel();
        }
    }

    /**
     * Null when nothing runs under name; a finished item stays reachable until the next onUpdate
     * removes it.
     */
    public AnimationItem getAnimation(String name) {
        return animations.get(name);
    }

    public void onUpdate() {
        final long now = SystemClock.uptimeMillis();
        // Callbacks may start or stop animations, so a copy is walked.
        for (Map.Entry<String, AnimationItem> entry : new ArrayList<>(animations.entrySet())) {
            final AnimationItem item = entry.getValue();
            item.update(now);
            // A callback may have put a new animation under the same key during this walk; only
            // the item that finished is removed, never the one that replaced it.
            if (item.isStopped() && animations.get(entry.getKey()) == item) {
                animations.remove(entry.getKey());
            }
        }
    }

    public static class AnimationItem {
        private final Animation animation;
        private final Entity entity;
        private final Interpolator interpolator;
        private final long createdAt;
        private boolean started;
        private boolean stopped;
        private int loop;
        private long loopStart;

        AnimationItem(Animation animation, Entity entity, Interpolator interpolator, long createdAt) {
            this.animation = animation;
            this.entity = entity;
            this.interpolator = interpolator;
            this.createdAt = createdAt;
        }

        public Animation getAnimation() {
            return animation;
        }

        public boolean isStopped() {
            return stopped;
        }

        void update(long now) {
            // The delay counts from startAnimation, not from the first update, so an update that
            // comes late may skip part of it.
            if (stopped || now < createdAt + animation.getStartDelay()) {
                return;
            }
            if (!started) {
                started = true;
                // onStart and the first onAnimate run in the same frame; that first call gets
                // completeness 0 unless the duration is 0 or less.
                loopStart = now;
                animation.onStart(entity);
            }
            final long duration = animation.getDuration();
            // A duration of 0 or less completes in its first frame. Example: duration 500,
            // loopStart 1000 and now 1250 give 0.5; later frames are capped at 1.
            float completeness = duration <= 0 ? 1f : Math.min(1f, (now - loopStart) / (float) duration);
            animation.onAnimate(entity, interpolator != null ? interpolator.getInterpolation(completeness) : completeness);
            // The raw completeness decides where a loop ends, whatever the interpolator returns.
            // Example: with getLoops 2, the first end sets loop to 1 and restarts, and the second
            // stops; 0 never stops.
            if (completeness >= 1f) {
                loop++;
                final int loops = animation.getLoops();
                if (loops > 0 && loop >= loops) {
                    stopped = true;
                    animation.onStop(entity);
                } else {
                    // Time past the end of the loop is dropped, because the next loop counts from
                    // this frame.
                    loopStart = now;
                }
            }
        }

        void cancel() {
            // A finished item gets no onCancelled, and an item still in its delay gets onCancelled
            // without ever having had onStart.
            if (!stopped) {
                stopped = true;
                animation.onCancelled(entity);
            }
        }
    }
}
