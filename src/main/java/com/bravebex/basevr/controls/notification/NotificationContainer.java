/*
 * Shows queued text messages as a stack of NotificationControls. onUpdate admits at most one
 * queued message per frame, and only while fewer than five notifications are displayed. Each new
 * control is placed one itemSpacing below the previous one and then glides up; when a control
 * reports that it has faded out, it is detached and every remaining control glides up by one
 * spacing.
 */
package com.bravebex.basevr.controls.notification;

import android.support.annotation.NonNull;
import android.view.animation.Interpolator;

import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.animation.Animation;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class NotificationContainer extends FrameLayout {
    private float itemSpacing = 8f;

    private List<NotificationControl> notifications = new LinkedList<>();
    private Queue<String> pendingMessages = new LinkedList<>();

    public NotificationContainer(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    public void init() {
        super.init();
        // Animations requested by children are passed on to the scene manager, or yield null while
        // there is none.
        setParent(new ParentProvider() {
            @Override
            public Animation startAnimation(Animation animation, Entity entity, String targetProperty, Interpolator interpolator) {
                return getSceneManager() != null ? getSceneManager().startAnimation(animation, entity, targetProperty, interpolator) : null;
            }
        });
    }

    @Override
    public void onUpdate(final long deltaTime) {
        super.onUpdate(deltaTime);

        if (!pendingMessages.isEmpty() && notifications.size() < 5) {
            addNotification(pendingMessages.poll());
        }
    }

    /**
     * Expects at least three angles: X is applied as given, while Y and Z are negated, all as
     * pre-rotations of the parent.
     */
    public void fixRotate(final float[] angles) {
        parent.setPreRotateX(angles[0]);
        parent.setPreRotateY(-angles[1]);
        parent.setPreRotateZ(-angles[2]);
    }

    public void addNotificationToQueue(final String message) {
        pendingMessages.add(message);
    }

    private void addNotification(final String message) {
        // 8 / 30 * 1000 ≈ 266.7 ms is how long a full spacing takes at MOVE_UP_SPEED; show gets
        // 10% of that, about 26 ms, as its fade-in delay.
        float animationStartOffset = (itemSpacing / NotificationControl.MOVE_UP_SPEED) * 1000;
        float x = getWidth() / 2;
        // For example, a height of 20 with two notifications shown puts the new one at y = -10 + 8
        // * 2 = 6.
        float y = -getHeight() / 2 + itemSpacing * notifications.size();

        final NotificationControl control = new NotificationControl(getBravebexContext());
        ControlsBuilder.setBaseProperties(control, x, y, 0f, 0.5f, 0.5f, getWidth() * 0.9f, itemSpacing * 0.9f);
        control.setFixedSize(getWidth() * 0.9f, itemSpacing * 0.9f);
        control.setMessage(message);
        control.setListener(() -> removeNotification(control));

        addControl(control);

        control.show((int) (animationStartOffset * 0.1f));
        // Glides 0.9 * 8 = 7.2 units, which at 30 units per second takes 0.24 s.
        control.moveUp(itemSpacing * 0.9f);

        notifications.add(control);
    }

    private void removeNotification(final NotificationControl notificationControl) {
        removeControl(notificationControl);
        // The remaining notifications each move up a full spacing to close the gap.
        notifications.remove(notificationControl);
        for (NotificationControl control : notifications) {
            control.moveUp(itemSpacing);
        }
    }

}
