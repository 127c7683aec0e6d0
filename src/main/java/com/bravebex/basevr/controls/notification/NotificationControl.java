/*
 * Displays one message that fades in after a delay, stays for a set lifetime, fades out and then
 * calls its listener; meanwhile it glides upward by the accumulated moveUp amounts. Nothing
 * happens until show is called, and the listener must be set before the fade-out completes. The
 * message is written into the inflated layout, so setMessage has to come first.
 */
package com.bravebex.basevr.controls.notification;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.BravebexContext;

public class NotificationControl extends ViewControl {
    /**
     * Units per second; onUpdate converts deltaTime from milliseconds before applying it.
     */
    public static final float MOVE_UP_SPEED = 30f;

    private String message;
    private RemoveListener listener;

    private boolean shown = false;
    private boolean fadingIn = true;
    private long delay = 0;
    private long lifetime = 0;
    private float pendingMoveUp = 0;

    public NotificationControl(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    public void onUpdate(final long deltaTime) {
        super.onUpdate(deltaTime);

        if (!shown) {
            return;
        }

        // The delay counts down first, and the target alpha of 1 is then set just once.
        if (fadingIn) {
            if (delay > 0) {
                delay -= deltaTime;
            } else {
                setTargetAlpha(1f);
                fadingIn = false;
            }
        } else {
            float currentAlpha = getAlpha();
            // After the 5000 ms lifetime runs out, alpha drops by deltaTime / 1000 per frame, so a
            // fully opaque control fades in about one second before the listener is called.
            if (lifetime < 0) {
                if (currentAlpha > 0f) {
                    setAlpha(currentAlpha - Math.min(currentAlpha, deltaTime * 0.001f));
                } else {
                    listener.onRemoved();
                }
            } else {
                lifetime -= deltaTime;
            }
            // Upward movement runs only after the fade-in has started; a 60 ms frame moves 60 /
            // 1000 * 30 = 1.8 units.
            if (pendingMoveUp > 0f) {
                float distance = Math.min(pendingMoveUp, (deltaTime / 1000f) * MOVE_UP_SPEED);
                setY(getY() - distance);
                pendingMoveUp -= distance;
            }
        }
    }

    @Override
    public void init() {
        super.init();
        setLayoutId(R.layout.notification);
        // The text is applied when the layout inflates.
        setOnInflateListener(this::bindMessageView);
        setAlpha(0f);
        shown = false;
        fadingIn = true;
    }

    private void bindMessageView(final View view) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    public void setListener(RemoveListener listener) {
        this.listener = listener;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Starts the sequence and resets the lifetime to 5000 ms.
     */
    public void show(final long delay) {
        shown = true;
        this.delay = delay;
        this.lifetime = 5000;
    }

    public void moveUp(final float height) {
        // Amounts accumulate, so repeated calls while the control is still moving add to the
        // remaining distance.
        pendingMoveUp += height;
    }

    interface RemoveListener {
        void onRemoved();
    }
}
